/*
 * Lists the projects of one subcategory inside the category pager. The ids come from the fragment
 * arguments, and the list loads only the first time the page becomes visible, either through
 * setUserVisibleHint or through onResume. Pull to refresh resets page to 1, and pulling up
 * requests the next page. Each request remembers its page and drops a response once page has moved
 * on. fromActivity chooses which list endpoint is called, and tapping a row opens
 * ProjectDetailActivity with that project's id and name.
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
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectStateListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProjectListItemFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.XListViewListener {
	/**
	 * With this constructor fromActivity stays null until onCreateView restores it from saved
	 * state.
	 */
	public ProjectListItemFragment(){}
	public ProjectListItemFragment(Activity context,String fromActivity){
		this.fromActivity = fromActivity;
		this.activity = context;
	}
	/**
	 * One-based page number, sent as a string and compared against each request's snapshot.
	 */
	private int page = 1;
	private List<ProblemRecord> items;
	private String fromActivity;
	private ProjectStateListAdapter adapter;
	private XListView listView;
	private String categoryTwoId;
	private LinearLayout noDataLayout;
	/**
	 * Reset to true in every onCreateView, so a recreated view loads its list again the next time
	 * it is visible.
	 */
	private boolean needLoad;
	private String oneId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		needLoad = true;
		View noteView = inflater.inflate(R.layout.good_news_list_item_layout, null);
		// The saved value is used only when the constructor did not supply one.
		if (fromActivity == null && savedInstanceState != null) {
			fromActivity = savedInstanceState.getString("from_activity");
		}
		Bundle args = getArguments();
		// Missing arguments fall back to empty ids rather than null.
		categoryTwoId = args != null ? args.getString("type_id") : "";
		oneId = args != null ? args.getString("one_id") : "";
		return noteView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		listView = (XListView) view.findViewById(R.id.good_news_list_item_layout_list);
		adapter = new ProjectStateListAdapter(activity);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("from_activity", fromActivity);
	}

	private void loadInitialData() {
		loadList();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void loadList() {
		this.initList(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume loads only for the page currently shown, and pages shown later are covered by
		// setUserVisibleHint.
		if (getUserVisibleHint()) {
			loadIfNeeded();
		}
	}

	// 首次可见时才加载数据
	private void loadIfNeeded() {
		if (this.needLoad) {
			this.needLoad = false;
			this.loadInitialData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadIfNeeded();
		}
	}
	
	/**
	 * Applies the same pull and listener settings that onActivityCreated already sets.
	 */
	public void setListener(){
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// 设置监听
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn:
			startActivity(new Intent(activity, ProjectDetailActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, ProjectDetailActivity.class);
		// The row id is used as the index into items.
		intent.putExtra("id", items.get((int)id).getId());
		intent.putExtra("title", items.get((int)id).getName());
		startActivity(intent);
	}
	
	public void initList(boolean cancelable) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("category_id",oneId);
		params.put("category_two_id", categoryTwoId);
		params.put("page", ""+page);
		// The first load passes cancelable true, while refresh and load more pass false.
		ItemListRequest itemListRequest = new ItemListRequest(activity,getResources().getString(R.string.please_wait_a_latter),true,cancelable);
		
		// Lists opened from "baoProject" use a different endpoint with the same parameters.
		if ("baoProject".equals(fromActivity)) {
			itemListRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/LegalPerson/lists",params);
		}else{
			itemListRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/EntryInfo/lists",params);
		}
	}

	private class ItemListRequest extends ApiRequest<List<ProblemRecord>> {

		/**
		 * Snapshot of page when the request is created. For example, if load more sends page 2 and
		 * a refresh then sets page back to 1, the late page-2 response has requestPage 2 against
		 * page 1 and is dropped.
		 */
		private final int requestPage = page;

		public ItemListRequest(Activity activity, String message,
				boolean showDialog, boolean cancelable) {
			super(activity, message, showDialog, cancelable);
		}

		@Override
		public List<ProblemRecord> parJson(JSONObject result) {
			List<ProblemRecord> list = new ArrayList<ProblemRecord>();
			try {
				JSONArray data = result.getJSONArray("data");
				for (int i=0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					ProblemRecord info = new ProblemRecord();
					info.setId(json.getString("id"));
					info.setName(json.getString("name"));
					info.setState(json.getString("status"));
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the rows read so far are still returned, but setting lastError
				// makes onSuccess skip adding them.
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<ProblemRecord> result) {
			if (requestPage != page) {
				return;
			}
			stopListLoading();	
			// A first-page response replaces the list instead of appending to it.
			if (page == 1) {
				adapter.clear();
				items = null;
			}
			if (lastError == null) {
				if (result != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Fewer than 10 rows is treated as the last page. For example, 7 rows turns
					// load more off, while 10 rows leaves it on.
					if (result.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// After a page-1 clear, items is null and takes the result directly, and later
					// pages are appended to it.
					if (items == null) {
						items = result;
					} else {
						items.addAll(result);
					}
					updateAdapter();
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			if (requestPage != page) {
				return;
			}
			stopListLoading();	
			if (page == 1) {
				adapter.clear();
				items = null;
			}
			// Load more is switched off after any failure and is enabled again by a later
			// successful response with at least 10 rows.
			listView.setPullLoadEnable(false);
			// The empty view is shown only when nothing is listed; pull-to-refresh stays on for a retry.
			if (items == null || items.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}
	}

	private void updateAdapter() {
		adapter.setList(items);
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one started the request.
	 */
	private void stopListLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 *下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting page to 1 makes the response replace the list.
		page = 1;
		this.initList(false);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// page is increased before the request so the request captures the new number. On failure
		// it is not rolled back.
		page += 1;
		this.initList(false);
	}

}
