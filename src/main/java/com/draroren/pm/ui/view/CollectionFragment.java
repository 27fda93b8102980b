/*
 * Lists the current user's followed schedules page by page, and opens the project detail screen
 * for a tapped row, passing its id and title. onActivityCreated builds the view, wires the
 * listeners and posts the first request. CollectionRequest reads each element of "data" by hand.
 * When the page it asked for is still current, its callbacks clear or extend collectionList,
 * refresh the adapter and toggle the no-data layout. Pull-to-refresh restarts at page 1; pull-up
 * requests page+1 and is only enabled after a page of at least 10 rows.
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
import com.draroren.pm.core.entity.Schedule;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CollectionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CollectionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.XListViewListener {
	private XListView listView;
	private CollectionListAdapter adapter;
	private int page = 1;
	private LinearLayout noDataLayout;
	/**
	 * Holds the loaded pages in display order; onItemClick reads it, and a page-1 reply resets it.
	 */
	private List<Schedule> collectionList;

	public CollectionFragment() {
	}

	public CollectionFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.collection_list_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("我的关注");
		initView();
		setLeftBtnVisible();
		setListener();
		initList(true);
	}

	public void initView() {
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		listView = (XListView) view
				.findViewById(R.id.collection_list_layout_list);
		adapter = new CollectionListAdapter(activity);
		listView.setAdapter(adapter);
	}

	public void setListener() {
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

		Intent intent = new Intent(activity, ProjectDetailActivity.class);
		// The row id, cast to int, indexes collectionList, so the adapter's item ids must match
		// list positions.
		intent.putExtra("id", collectionList.get((int) id).getId());
		intent.putExtra("title", collectionList.get((int) id).getTitle());
		startActivity(intent);
	}

	public void initList(boolean flag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", "" + page);
		CollectionRequest request = new CollectionRequest(activity,
				getResources().getString(R.string.please_wait_a_latter), true,
				flag);
		String url = "http://api.example/index.php?s=/Jmobile/Collection/lists";
		request.getJsonObjectRequest(url, params);
	}

	private void refreshAdapter() {
		adapter.setList(collectionList);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			initList(false);
		}
	}

	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		initList(false);
	}

	private class CollectionRequest extends ApiRequest<List<Schedule>> {

		/**
		 * Copied from page when the request is built, so a reply is applied only if no refresh or
		 * load-more has changed page since. Example: a page-2 reply arriving after a refresh set
		 * page to 1 is dropped.
		 */
		private final int requestPage = page;

		public CollectionRequest(Activity activity, String message,
				boolean isDialog, boolean flag) {
			super(activity, message, isDialog, flag);
		}

		@Override
		public List<Schedule> parJson(JSONObject json) {
			// Starts as an empty list rather than null, so an empty "data" array still reaches
			// onSuccess as a list and hides the no-data layout.
			List<Schedule> list = new ArrayList<Schedule>();
			try {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					Schedule collection = new Schedule();
					// id, title, start_time and end_time are all required; the first missing one
					// throws, and the rows built so far are returned with lastError set, so
					// onSuccess does not add them.
					collection.setId(data.getString("id"));
					collection.setTitle(data.getString("title"));
					collection.setStartTime(data.getString("start_time"));
					collection.setEndTime(data.getString("end_time"));
					list.add(collection);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<Schedule> list) {
			if (requestPage != page) {
				return;
			}
			stopLoading();

			if (page == 1) {
				adapter.clear();
				collectionList = null;
			}
			if (lastError == null) {
				if (list != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Fewer than 10 rows counts as the last page: 3 rows turn load-more off, while
					// 10 turn it on for the next page.
					if (list.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (collectionList == null) {
						collectionList = list;
					} else {
						collectionList.addAll(list);
					}
					refreshAdapter();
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
			stopLoading();

			if (page == 1) {
				adapter.clear();
				collectionList = null;
			}
			listView.setPullLoadEnable(false);
			// Load-more is always turned off on failure; the no-data layout and pull-to-refresh
			// come back only when no rows remain, for example after a failed first page.
			if (collectionList == null || collectionList.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
