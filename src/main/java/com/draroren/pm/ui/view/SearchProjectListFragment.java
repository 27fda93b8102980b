/*
 * Runs a paged name search over project entries, limited to the category passed in the launching
 * intent, and shows the hits in a pull-to-refresh list. A keyboard action with non-blank text
 * resets page to 1 and calls initList; onRefresh and onLoadMore call it again, with page reset or
 * incremented. Each ProjectListCallback records the page it was created for and ignores its reply
 * once page has changed. It parses the data array into ProblemRecord rows and appends them to
 * projects, which feeds the adapter and serves item clicks that open the project detail screen.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectStateListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchProjectListFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener{
    private EditText searchEdit;
    private LinearLayout noDataLayout;
    private XListView listView;
    private ProjectStateListAdapter adapter;
    /**
     * Rows from all pages loaded so far; null before the first page, and reset to null on a page-1
     * reply, which starts a new result set.
     */
    private List<ProblemRecord> projects;
    /**
     * 1-based page sent with each request; it must be set before initList, because the callback
     * copies it when it is built.
     */
    private int page = 1;
    /**
     * Read once from the intent's type_id extra and sent unchanged as category_id with every page;
     * null if the extra is absent.
     */
    private String categoryId;
    
    public  SearchProjectListFragment(){
    }
    
    public SearchProjectListFragment(Activity activity){
    	this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_project_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        categoryId = activity.getIntent().getStringExtra("type_id");
        setTitle("项目搜索");
        setLeftBtnVisible();
        initViews();
        setListener();
    }

    private void initViews() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.good_news_list_item_layout_list);
        adapter = new ProjectStateListAdapter(activity);
        listView.setAdapter(adapter);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        	// Pop up the soft keyboard shortly after the view appears
        	final Timer timer = new Timer();
            // The task runs once on the Timer's thread 300 ms after setup, toggles the soft
            // keyboard and then cancels its own timer.
            timer.schedule(new TimerTask() {
	                public void run() {
	                    InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	                    timer.cancel();
	                }
	        }, 300);
    }

    public void setListener() {
        // Load-more is turned on only after a page returns 10 or more rows.
        listView.setPullLoadEnable(false);
    	listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Whitespace-only text sends no request, and returning true consumes the action
				// either way; the query itself is sent untrimmed.
				if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
					page = 1;
					initList(true);
					View view = activity.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
					}
				}
				return true;
			}
		});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	super.onItemClick(parent, view, position, id);
    	Intent intent =new Intent(activity,ProjectDetailActivity.class);
    	// The row id cast to int is the index into projects; the record's name becomes the detail
    	// screen's title.
    	intent.putExtra("id", projects.get((int)id).getId());
    	intent.putExtra("title", projects.get((int)id).getName());
    	startActivity(intent);
    }

    public void initList(boolean isShowDlg) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", getUser(activity).getUserId());
    	params.put("category_id", categoryId);
    	params.put("page", page+"");
    	params.put("name", searchEdit.getText().toString());
    	// The dialog flag is fixed to true; isShowDlg goes in the fourth position, which
    	// ProjectListCallback names isCache.
    	ProjectListCallback callback = new ProjectListCallback(activity, 
				getResources().getString(R.string.please_wait_a_latter), 
				true,isShowDlg);
    	callback.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/EntryInfo/lists", params);
    }

    private void updateAdapter(){
    	adapter.setList(projects);
    }
    
    private class ProjectListCallback extends ApiRequest<List<ProblemRecord>>{
		/**
		 * Copies page when initList creates the callback. For example, if load-more asked for page
		 * 3 and the user then refreshes, the page-3 reply sees page 1 and is dropped.
		 */
		private final int requestPage = page;

		public ProjectListCallback(Activity activity, String loadingMsg,
				boolean showWaitDialog,boolean isCache) {
			super(activity, loadingMsg, showWaitDialog,isCache);
		}
		
		@Override
		public List<ProblemRecord> parJson(JSONObject json) {
			// An empty data array yields an empty list; a JSONException keeps the rows parsed
			// before it and sets lastError.
			List<ProblemRecord> list = new ArrayList<ProblemRecord>();
			JSONArray array;
			try {
				array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					ProblemRecord problem = new ProblemRecord();
					problem.setId(jo.getString("id"));
					problem.setName(jo.getString("name"));
					problem.setState(jo.getString("status"));
					list.add(problem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<ProblemRecord> result) {
			if (requestPage != page) {
				return;
			}
			stopLoading();
			// On page 1 the adapter and projects are cleared before lastError is checked, so a new
			// search never shows rows from the previous query.
			if(page == 1){
				adapter.clear();
				projects = null;
        	}
			if(lastError == null){
				if(result != null){
	            	listView.setVisibility(View.VISIBLE);
	            	noDataLayout.setVisibility(View.GONE);
	            	listView.setPullRefreshEnable(true);
	            	// The page size is taken as 10: 10 rows keep load-more on for the next page,
	            	// while 6 rows mark the last page.
	            	if(result.size()<10){
	            		listView.setPullLoadEnable(false);
	            	}else{
	            		listView.setPullLoadEnable(true);
	            	}
	                // The first page's list object becomes projects; later pages are appended into
	                // it.
	                if(projects == null){
	                	projects =result;
	                }else{
	                	projects.addAll(result);
	                }
	            	updateAdapter();
	            	// An empty first page leaves the list visible and also shows the no-data
	            	// layout.
	            	if(projects.size()<1){
	            		noDataLayout.setVisibility(View.VISIBLE);
	            	}
	            }else{
	            	listView.setPullLoadEnable(false);
	            }
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			if (requestPage != page) {
				return;
			}
			// For any failure of the current page, the loading indicators stop and load-more is
			// turned off.
			stopLoading();
			if(page == 1){
				adapter.clear();
				projects = null;
        	}
			listView.setPullLoadEnable(false);
			// The no-data layout appears and refresh is disabled only when nothing is loaded, as
			// after a failed page 1; a failed page 2 keeps the rows already shown.
			if(projects == null ||projects.size()<1){
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
			
		}
    	
    }
    
    private void stopLoading(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Refresh re-sends the current text and category from page 1, even if the text is now
		// blank.
		page = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		// Incremented before initList so that the page parameter and requestPage both carry the
		// next page.
		page++;
		initList(false);
	}

}
