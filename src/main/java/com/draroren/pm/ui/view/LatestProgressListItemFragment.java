/*
 * Shows a paged list of progress notices for one project, fetched from the server and loaded once
 * the page has been created and is visible. onCreateView reads project_id from the arguments and
 * marks the list as needing a load, and onResume or setUserVisibleHint then starts the first fetch
 * through initList. Pull-to-refresh resets to page 1 and load-more moves to the next page. Each
 * ProgressListRequest remembers the page it was built for, so its callbacks can drop replies that
 * arrive after a newer request. Results build up in progressItems, which the adapter shows and
 * item clicks use to open the detail screen.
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
import com.draroren.pm.core.entity.ProgressNotice;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProgressListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LatestProgressListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener {
	/**
	 * Notices from every page loaded so far. A successful page 1 resets it to null before adding
	 * results, and onItemClick reads from it, so it stays null until the first successful load.
	 */
	private List<ProgressNotice> progressItems;
	private LinearLayout noDataLayout;
	private XListView listView;
	private ProgressListAdapter adapter;
	/**
	 * The page to request next. It starts at 1, onLoadMore increases it and onRefresh resets it.
	 * Each request copies it into requestPage.
	 */
	private int pageNumber = 1;
	private String projectId;// 项目列表id
	/**
	 * True after each view creation until the first load runs. Its default of false means a
	 * visibility hint that comes before onCreateView does not trigger a load.
	 */
	private boolean needsLoad;

	public LatestProgressListItemFragment() {
		super();
	}

	public LatestProgressListItemFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		needsLoad = true;
		View view = inflater.inflate(
				R.layout.latest_progress_list_item_layout, null);
		Bundle bnd = getArguments();
		// Without arguments the project id is the empty string, and that value is still sent as
		// category_id.
		projectId = bnd != null ? bnd.getString("project_id") : "";
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		noDataLayout = (LinearLayout) view
				.findViewById(R.id.list_layout_no_data);
		listView = (XListView) view
				.findViewById(R.id.latest_progress_list_item_layout_list);
		adapter = new ProgressListAdapter(activity);
		listView.setAdapter(adapter);
		// Load-more stays off until onSuccess receives a page of 10 or more items.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	private void loadInitialData() {
		loadList();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void loadList() {
		initList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when this page is the visible one, so pages that are resumed off-screen do
		// not fetch.
		if (getUserVisibleHint()) {
			loadIfNeeded();
		}
	}

	/**
	 * Guards the one-time load. Both onResume and setUserVisibleHint call here, and clearing the
	 * flag first stops the second caller from fetching again.
	 */
	private void loadIfNeeded() {
		if (needsLoad) {
			needsLoad = false;
			loadInitialData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			loadIfNeeded();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The flag is passed as ApiRequest's cancelable argument, while showLoading is always true.
	 * The page is sent as pageNumber converted to a string.
	 */
	public void initList(boolean isLoadDiaog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", pageNumber + "");
		params.put("category_id", projectId);

		ProgressListRequest progressListRequest = new ProgressListRequest(
				activity, getResources().getString(R.string.please_wait_a_latter),
				true, isLoadDiaog);
		progressListRequest
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/NewProgress/lists",
						params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		// The row id is used as the index into progressItems. The notice is marked read locally
		// and the adapter redrawn before the detail screen opens.
		progressItems.get((int) id).setIs_read("1");
		adapter.notifyDataSetChanged();

		Intent intent = new Intent(activity,
				ProjectItemNewDetailActivity.class);
		intent.putExtra("id", progressItems.get((int) id).getProject_id());
		intent.putExtra("title", "项目进展详情");
		// The detail URL carries the user id, the notice's new_progress_id and the user's token as
		// path segments.
		intent.putExtra("url", "http://api.example/index.php?s=/Jmobile/NewProgress/detail"
				+ "/user_id/" + getUser(activity).getUserId()
				+ "/new_progress_id/" 
				+ progressItems.get((int) id).getNew_progress_id() + "/token/"
				+ getUser(activity).getToken());
		startActivity(intent);
	}

	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	// 下列是listView的监听
	@Override
	public void onRefresh() {
		pageNumber = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		// The counter moves forward before the fetch and stays there if the request fails; in that
		// case onFailed turns load-more off.
		pageNumber++;
		initList(false);
	}

	private class ProgressListRequest extends ApiRequest<List<ProgressNotice>> {

		/**
		 * Copy of pageNumber taken when the request is built. Example: a page-3 request is in
		 * flight and the user refreshes, so pageNumber becomes 1; when the page-3 reply arrives, 3
		 * != 1 and the reply is ignored.
		 */
		private final int requestPage = pageNumber;

		public ProgressListRequest(Activity activity, String pDialogContent,
				boolean showLoading, boolean cancelable) {
			super(activity, pDialogContent, showLoading, cancelable);
		}

		@Override
		public List<ProgressNotice> parJson(JSONObject jsonObject) {
			// This local list shadows the outer field. If the data key is missing it returns null
			// and sets lastError.
			List<ProgressNotice> progressItems = null;
			try {
				String data = jsonObject.getString("data");
				progressItems = JSON.parseArray(data, ProgressNotice.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return progressItems;
		}

		@Override
		public void onSuccess(List<ProgressNotice> result) {
			if (requestPage != pageNumber) {
				return;
			}
			stopLoading();
			// Page 1 clears the adapter and the list even when lastError is set, so a failed parse
			// on refresh leaves the list empty.
			if (pageNumber == 1) {
				adapter.clear();
				progressItems = null;
			}
			if (lastError == null) {
				if (result != null) {
					listView.setPullRefreshEnable(true);
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// A page with fewer than 10 items is treated as the last one. For example, 7
					// items turn load-more off, while 10 items keep it on.
					if (result.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (progressItems == null) {
						progressItems = result;
					} else {
						progressItems.addAll(result);
					}
					// The adapter gets the same list object that later pages append to.
					adapter.setList(progressItems);
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError lastError) {
			if (requestPage != pageNumber) {
				return;
			}
			stopLoading();
			listView.setPullLoadEnable(false);
			// Only a failed first page swaps in the no-data layout and disables pull-to-refresh. A
			// failed later page keeps the items already shown.
			if (pageNumber == 1) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
		}

	}

}
