/*
 * Shows the area summaries of one project as a pull-to-refresh list, using the project id and name
 * read from the host activity's intent. onActivityCreated sets up the title bar, views and
 * listeners, then starts the list request and a separate permission request. The list is requested
 * again on resume, on pull-to-refresh, on load-more and when request code 1 returns RESULT_OK. The
 * LevyCountTask callbacks share the page counter and details field with the fragment: page 1
 * clears the adapter first, and they switch between the list and the empty view. The permission
 * task stores "1" or "0" through saveDataChangeStatus.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.AreaSummary;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ExpropriateDetailAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 征收详情点面
 *
 */
@SuppressLint("ValidFragment")
public class ExpropriationDetailsFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener {

	private XListView listView;
	private ExpropriateDetailAdapter adapter;
	private LinearLayout noDataView;
	/**
	 * Last list parsed from the server; it is null before the first load and after a page-1 reset,
	 * and onFailed checks it to decide whether to show the empty view.
	 */
	private List<AreaSummary> details;
	private String projectId;
	private String projectName;
	/**
	 * Starts at 1; onRefresh sets it back to 1 and onLoadMore raises it, and the task callbacks
	 * clear the adapter only when it equals 1.
	 */
	private int page = 1;
	
	public ExpropriationDetailsFragment(){
		super();
	}
	
	/**
	 * Keeps the host activity, which later supplies the intent extras, the dialog context and the
	 * current user, so it must be set before onActivityCreated runs.
	 */
	public ExpropriationDetailsFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the view is attached by the fragment manager rather than
		// by the inflater.
		return inflater.inflate(R.layout.expropriate_detail_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both extras must be read before initView, because the adapter is handed the project id
		// and name there.
		projectId = activity.getIntent().getStringExtra("id");
		projectName = activity.getIntent().getStringExtra("title");
		setTitle("征收详情");
		setLeftBtnVisible();
		setRightBtnText("图表");
		setRightBtnVisible();
		setRightBtnLeftText("添加");
		setRightBtnLeftVisible();
		// Views must exist before listeners are set and before any request callback touches
		// listView or noDataView.
		initView();
		setListener();
		// Only this first call passes true; every reload passes false as the last ApiRequest
		// argument.
		initList(true);
		loadDataChangePower();
	}

	public void initView() {
		View view = getView();
		noDataView =(LinearLayout)view.findViewById(R.id.expropriate_detail_layout_no_data);
		listView =(XListView)view.findViewById(R.id.expropriate_detail_layout_list);
		adapter = new ExpropriateDetailAdapter(activity);
		adapter.setProjectId(projectId);
		adapter.setProjectName(projectName);
		listView.setAdapter(adapter);
	}

	public void setListener() {
		// Load-more starts off, and every task callback keeps it off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void rightBtnLeftOnclick() {
		super.rightBtnLeftOnclick();
		Intent i = new Intent(activity, AddExpropriateDetailActivity.class);
		i.putExtra("id", projectId);
		startActivity(i);
	}
	
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// The chart page URL is built from the user id, the token and the project id as path
		// segments.
		Intent i = new Intent(activity, WebInfoActivity.class);
		i.putExtra("title", "图表");
		i.putExtra("url", "http://server.example/index.php?s=/Jmobile/DataCount/levy_chart/user_id/" + getUser(activity).getUserId() + "/token/" + getUser(activity).getToken() + "/project_id/"+projectId);
		startActivity(i);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}
	
	/**
	 * 将匹配好的数据加载到列表中
	 */
	public void initList(boolean isInit){
		Map<String, Object> params = new HashMap<String, Object>();
		// The request sends only the user id and the project id.
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		LevyCountTask task = new LevyCountTask(activity, getResources().getString(R.string.please_wait_a_latter), true, isInit);
		task.getJsonObjectRequest("http://server.example/index.php?s=/Jmobile/DataCount/levy_count", params);
	}
	
	private void refreshAdapter() {
		// Hands the current details list to the adapter and redraws the rows.
		adapter.setList(details);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK triggers a reload.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			initList(false);
		}
	}
	
	/**
	 * 停止列表的加载和刷新
	 */
	private void stopLoading() {
		// Both indicators are stopped whichever gesture started the request.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the callbacks clear the adapter before the fresh results are shown.
		page = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		page += 1;
		initList(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		initList(false);
	}
	
	
	/**
	 * Parses the "data" array of the response into AreaSummary objects.
	 */
	private class LevyCountTask extends ApiRequest<List<AreaSummary>> {
		
		public LevyCountTask(Activity activity, String dialogText,
				boolean isDialogShow, boolean isContinue) {
			super(activity, dialogText, isDialogShow, isContinue);
		}

		@Override
		public List<AreaSummary> parJson(JSONObject jsonObject) {
			List<AreaSummary> list = null;
			try {
				// A missing "data" key throws JSONException, which records lastError and returns
				// null; onSuccess then shows nothing new.
				list = JSON.parseArray(jsonObject.getString("data"), AreaSummary.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<AreaSummary> arg0) {
			stopLoading();
			// Turned back on here because onFailed turns refresh off when no data is left.
			listView.setPullRefreshEnable(true);
			if(page == 1){
				adapter.clear();
				details = null;
			}
			// With lastError set, the only effect is the page-1 clearing above.
			if(lastError == null){
				if (arg0 != null) {
					// A non-null result, even an empty one, shows the list and hides the empty
					// view.
					listView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					listView.setPullLoadEnable(false);
					details = arg0;
					refreshAdapter();
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}
		
		@Override
		public void onFailed(VolleyError requestError) {
			stopLoading();
			if(page == 1){
				adapter.clear();
				details = null;
			}
			listView.setPullLoadEnable(false);
			// A failed page-1 request always ends here, since details was just set to null; the
			// empty view shows and refresh is disabled until a later success turns it back on.
			if (details == null || details.size() < 1) {
				noDataView.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
		}
	}
	
	/**
	 * 获取检测添加征收详情的权限值
	 */
	private void loadDataChangePower() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		DataChangePowerTask task = new DataChangePowerTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
		task.getJsonObjectRequest("http://server.example/index.php?s=/Jmobile/DataCount/data_change_power", params);
	}
	
	/**
	 * Reads the "info" string of the permission response.
	 */
	private class DataChangePowerTask extends ApiRequest<String> {

		public DataChangePowerTask(Activity activity, String dialogText,
				boolean isDialogShow, boolean isContinue) {
			super(activity, dialogText, isDialogShow, isContinue);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			String text = null;
			try {
				text = jsonObject.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return text;
		}

		@Override
		public void onSuccess(String arg0) {
			if(lastError == null){
				if(arg0 != null){
					// Any non-null info stores "1", whatever its content; a parse error sets
					// lastError, so nothing is stored.
					saveDataChangeStatus("1", activity);
				}
			}
		}
		
		@Override
		public void onFailed(VolleyError requestError) {
			// A failed request stores "0".
			saveDataChangeStatus("0", activity);
		}
	}
}
