/*
 * Runs a paged, keyword-based search of statistics entries and shows the hits in a pull-to-refresh
 * list. Typing a query and pressing the keyboard action resets page to 1 and calls initList, which
 * posts user id, page and name to the lists endpoint through a ListCallback. Pull-to-refresh and
 * load-more call initList again, with page reset to 1 or incremented. The shared page field drives
 * both the request and the callback: each ListCallback remembers the page it was created for and
 * drops its reply once page has moved on. Results build up in items, which also backs item clicks
 * that open a detail screen.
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
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProgressItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.StatisticsListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchDataStatisticsListFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener{
    private EditText searchEdit;
    private LinearLayout noDataLayout;
    private XListView listView;
    private StatisticsListAdapter adapter;
    /**
     * Rows loaded so far across all pages; null until the first successful page, and reset to null
     * when a page-1 reply arrives so that a new search replaces the old hits.
     */
    private List<ProgressItem> items;
    /**
     * 1-based page number sent with every request; set back to 1 for a new search or a refresh,
     * and incremented by onLoadMore before initList reads it.
     */
    private int page = 1;
    
    public  SearchDataStatisticsListFragment(){
    }
    
    public SearchDataStatisticsListFragment(Activity activity){
    	this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_data_statistics_list_layout, null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	setTitle("数据统计搜索");
    	setLeftBtnVisible();
        initViews();
        setListener();
    }
    
    private void initViews() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.data_statistics_list_item_layout_list);
        adapter = new StatisticsListAdapter(activity);
        listView.setAdapter(adapter);
        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        // Pop up the soft keyboard shortly after the view appears
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread 300 ms later, and cancelling the timer inside
        // the task makes it a single shot.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);
    }

    public void setListener(){
    	// Load-more stays off until a page of at least 10 rows suggests more may exist; refresh is
    	// allowed from the start.
    	listView.setPullLoadEnable(false);
    	listView.setPullRefreshEnable(true);
    	listView.setOnItemClickListener(this);
    	listView.setXListViewListener(this);
    	searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The trimmed text only decides whether to skip a blank query, while initList
				// sends the untrimmed text. Returning true consumes every action, so a blank query
				// is swallowed without a request.
				if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
					page = 1;
					initList(true);
					// The keyboard is hidden through the decor view's window token; if the window
					// has no decor view yet, the keyboard stays open.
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
    	Intent intent =new Intent(activity,ExpropriationDetailsActivity.class);
    	// The row id, cast to int, is used as the index into items for both the id and the title
    	// passed to the detail screen.
    	intent.putExtra("id", items.get((int)id).getId());
    	intent.putExtra("title", items.get((int)id).getTitle());
    	startActivity(intent);
    }

    public void initList(boolean isShowDlg) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("user_id", getUser(activity).getUserId());
        params.put("page", page+"");
        params.put("name", searchEdit.getText().toString());
    	
    	// The progress-dialog flag is fixed to true; isShowDlg goes in the fourth position, which
    	// ListCallback names cache.
    	ListCallback callback = new ListCallback(activity, 
				getResources().getString(R.string.please_wait_a_latter) , 
				true,isShowDlg) ;
    	callback.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DataCount/lists", params);
    }
    
    private class ListCallback extends ApiRequest<List<ProgressItem>>{

        /**
         * Copies page when initList builds the callback, after onRefresh or onLoadMore has updated
         * it. For example, a page-2 reply that arrives after a refresh has set page to 1 is
         * ignored.
         */
        private final int requestPage = page;

        public ListCallback(Activity activity, String loadingMsg,
        		boolean showProgressDialog,boolean cache) {
            super(activity, loadingMsg, showProgressDialog, cache);
        }

        @Override
        public List<ProgressItem> parJson(JSONObject json) {
            List<ProgressItem> result = null;
            try {
            	// fastjson parses the data field as an array of ProgressItem; if the key is
            	// missing, result stays null and lastError is set, so onSuccess renders nothing.
            	result = JSON.parseArray(json.getString("data"), ProgressItem.class);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			lastError = new VolleyError("JSON解析错误");
    		}
            return result;
        }

        @Override
        public void onSuccess(List<ProgressItem> result) {
        	if (requestPage != page) {
        		return;
        	}
        	stopLoading();
        	// On page 1 the adapter and items are cleared before lastError is checked, so a failed
        	// parse of a new search leaves an empty list.
        	if(page == 1){
        		adapter.clear();
        		items = null;
        	}
            if(lastError == null){
            	if(result != null){
                	listView.setPullRefreshEnable(true);
                	listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                	// Fewer than 10 rows is taken as the last page: 10 rows on page 1 keep
                	// load-more on, while 4 rows turn it off.
                	if(result.size()<10){
                		listView.setPullLoadEnable(false);
                	}else{
                		listView.setPullLoadEnable(true);
                	}
                    // The first page's list object becomes items itself; later pages are appended
                    // into that same list.
                    if(items == null){
                    	items =result;
                    }else{
                    	items.addAll(result);
                    }
                	adapter.setList(items);
                	// A successful but empty page 1 shows the no-data layout.
                	if(items.size()<1){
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
        	// Any failure of the current page turns load-more off; only a page-1 failure also
        	// hides the list, shows the no-data layout and disables refresh.
        	listView.setPullLoadEnable(false);
        	if(page == 1){
        		listView.setVisibility(View.GONE);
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
		// Refresh re-sends whatever is in the search box from page 1, without the non-blank check
		// used by the keyboard action.
		page = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		// Incremented before initList so that both the page parameter and the new callback's
		// requestPage carry the next page number.
		page++;
		initList(false);
	}

}
