/*
 * Lists the attachments of a policy item or a meeting summary. The host activity's intent supplies
 * "type" and "id": type "condition" selects the policy title and endpoint, and any other value
 * selects the meeting-summary ones. onActivityCreated resolves the download directory, binds the
 * list and adapter, sets listeners and sends the first request. FileListRequest callbacks then
 * replace the adapter contents and attach to each entry its already-downloaded local file, if one
 * exists. Pull-to-refresh, resume and a matching activity result all request the same list again;
 * load-more stays disabled.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.FileEntry;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.MeetingEnclosureAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MeetingSummaryEnclosureListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener{
    
    private XListView listView;
    private MeetingEnclosureAdapter adapter;
    private LinearLayout noDataLayout;
    /**
     * Never sent with the request; it only decides whether the callbacks clear the adapter first,
     * which happens when it is 1.
     */
    private int pageIndex = 1;
    private List<FileEntry> enclosures;
    private String type,id;

    /**
     * Stays null until initFile runs, and fileIsExists resolves every name against it.
     */
    private File downloadDir = null;
    public MeetingSummaryEnclosureListFragment(){}
    
    public MeetingSummaryEnclosureListFragment(Activity activity){
    	this.activity = activity;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		return inflater.inflate(R.layout.meeting_summary_enclosure_list_layout, null);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// A missing extra leaves type null, and "condition".equals(null) is false, so that case
		// takes the meeting-summary title and endpoint.
		type = activity.getIntent().getStringExtra("type");
		id = activity.getIntent().getStringExtra("id");
		if("condition".equals(type)) {
		    setTitle("政策法规附件");
		}else {
		    setTitle("会议纪要附件");		    
		}
		setLeftBtnVisible();
		// initFile must come before initList because the success callback calls fileIsExists, and
		// initView must come before setListener because that method uses listView.
		initFile();
		initView();
		setListener();
		initList(true);
    }

    public void initFile(){
	// When external storage is mounted the folder goes under its root; otherwise the same relative
	// folder goes under the app's private files directory.
	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadDir = new File(Environment.getExternalStorageDirectory(),"erdaopm/Download/");
        }else {
            downloadDir = new File(activity.getFilesDir().getAbsolutePath(),"erdaopm/Download/");
        }
    }
    /**
     * 初始控件
     */
    public void initView(){
        // getView returns the layout inflated in onCreateView, which is already in place by the
        // time onActivityCreated runs.
        View v = getView();
        noDataLayout = (LinearLayout)v.findViewById(R.id.meeting_summary_enclosure_list_layout_no_data);
        listView = (XListView)v.findViewById(R.id.meeting_summary_enclosure_list_layout_list);
        adapter = new MeetingEnclosureAdapter(activity);
        listView.setAdapter(adapter);
    }
    
    /**
     * 设置监听
     */
    public void setListener(){
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
    }

    /**
     * 获取列表数据
     */
    public void initList(boolean progress) {
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("user_id", getUser(activity).getUserId());
        param.put("id", id);
	// The request caches and shows the wait message only when progress is true; the fragment sends
	// only the user id and item id.
	FileListRequest request = new FileListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, progress);
	if("condition".equals(type)) {
	    request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Policy/file_lists", param);
	}else {
	    request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DateInfo/file_lists", param);	    
	}
    }

    private void refreshAdapter(){
        adapter.setList(enclosures);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    	// Only request code 1 with RESULT_OK reloads, and it does so without a progress dialog.
    	if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
        	initList(false);
    	}
    }
    
    //停止加载。
    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }
    
    @Override
    public void onRefresh() {
       // Resetting to 1 makes the callbacks clear the adapter before they show the reply.
       pageIndex = 1;
       initList(false);
    }
    @Override
    public void onLoadMore() {
       pageIndex++;
       initList(false);
    }

    private class FileListRequest extends ApiRequest<List<FileEntry>>{
	public FileListRequest(Activity activity, String waitMessage,
			boolean shouldCache, boolean progressShow) {
		super(activity, waitMessage, shouldCache, progressShow);
	}
	@Override
	public List<FileEntry> parJson(JSONObject jsonObject) {
		try {
		    // Reads the "data" field as an array of FileEntry. A missing key throws JSONException,
		    // which is recorded in lastError and yields null, so onSuccess skips the list update.
		    return JSON.parseArray(jsonObject.getString("data"), FileEntry.class);
		} catch (JSONException e) {
			e.printStackTrace();
			lastError = new VolleyError("JSON解析错误");
		}
		return null;
	}
	@Override
	public void onSuccess(List<FileEntry> entrys) {
	    stopLoading();
	    // On page 1 the old rows are cleared first, so a reply with a parse error leaves the list
	    // empty rather than stale.
	    if(pageIndex==1) {
		adapter.clear();
		enclosures = null;
	    }
	    if(lastError==null) {
		if(entrys != null){
		    listView.setVisibility(View.VISIBLE);
		    noDataLayout.setVisibility(View.GONE);
		    listView.setPullLoadEnable(false);
		    // The reply replaces the held list outright; nothing is appended.
		    enclosures = entrys;
		    for(int i=0;i<enclosures.size();i++){
			// Each entry gets its local file when one exists under downloadDir, or null otherwise.
			enclosures.get(i).setFilePath(fileIsExists(enclosures.get(i).getName()));
		    }
		    refreshAdapter();
		}else{
		    listView.setPullLoadEnable(false);
		}
	    }
	}
	@Override
	public void onFailed(VolleyError error) {
	    stopLoading();
	    if(pageIndex==1) {
		adapter.clear();
		enclosures = null;
	    }
	    listView.setPullLoadEnable(false);
	    // On page 1 the list was just nulled, so a failure there always shows the empty view and
	    // keeps pull-to-refresh available.
	    if(enclosures == null || enclosures.size()<1){
		noDataLayout.setVisibility(View.VISIBLE);
		listView.setPullRefreshEnable(true);
	    }
	}
    }
    
    /**
     * Joins the name to downloadDir and compares canonical paths, so a name that escapes the
     * folder returns null. For example, "../a.pdf" under .../erdaopm/Download resolves to
     * .../erdaopm/a.pdf, which fails the prefix test. The trailing separator in basePath stops a
     * sibling such as "DownloadX" from matching. An existing file is returned; a missing file, a
     * null name or directory, or any I/O error gives null.
     */
    public File  fileIsExists(String fileName){
	try {
	    File f=new File(downloadDir.getPath(), fileName);
	    String basePath = downloadDir.getCanonicalPath() + File.separator;
	    if(!f.getCanonicalPath().startsWith(basePath))
		return null;
	    if(f.exists())
		return f;
	}
	catch (Exception e) { 
	}
	return null;
    }

    @Override
    public void onResume() {
	super.onResume();
	// onResume also runs after onActivityCreated on first display, so the list is requested again
	// each time the screen becomes visible, without a progress dialog.
	initList(false);
    }
}
