/*
 * Shows the current user's task items for one project in a pull-to-refresh list, and opens an
 * item's detail screen on tap. The project id comes from the fragment arguments in onCreateView.
 * onActivityCreated sets up the list, adapter and listeners, so it must run before any load. The
 * first load happens once, triggered by whichever of onResume or setUserVisibleHint first sees the
 * fragment visible, and needsLoad guards it. initList posts user_id and project_id;
 * MineTaskListCallback parses the data array into ProblemRecord items, and onSuccess merges them
 * into taskItems before handing them to the adapter.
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
import com.draroren.pm.ui.widget.adapter.ProjectListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineTaskListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {

	private XListView listView;
	private List<ProblemRecord> taskItems;
	private ProjectListAdapter adapter;
	/**
	 * Set true in onCreateView and cleared by loadIfNeeded, so each newly created view triggers
	 * one more initial load.
	 */
	private boolean needsLoad;
	/**
	 * A value of 1 means the next response replaces the list instead of being appended to it;
	 * onRefresh resets it to 1 and onLoadMore increments it.
	 */
	private int pageIndex = 1;
	private String projectId;
	private LinearLayout noDataLayout;

	// 不写这个construct在异常退出时会有强制关闭
	public MineTaskListItemFragment() {
	}

	public MineTaskListItemFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		needsLoad = true;
		View rootView = inflater.inflate(R.layout.mine_task_list_item_layout, null);
		Bundle bundle = getArguments();
		// Falls back to an empty string when no arguments were set, so the request still carries a
		// project_id key.
		projectId = bundle != null ? bundle.getString("project_id") : "";
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View rootView = getView();
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.list_layout_no_data);
		listView = (XListView) rootView.findViewById(R.id.mine_task_list_item_layout_list);
		adapter = new ProjectListAdapter(activity);
		listView.setAdapter(adapter);
		// Load-more starts off and onSuccess keeps switching it off, so pull-to-refresh is the
		// only gesture that reloads.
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
		// Passes true so the first load may use the request cache; refresh and load-more pass
		// false.
		initList(true);
	}



	@Override
	public void onResume() {
		super.onResume();
		// Covers a fragment that is shown without a later visibility hint; setUserVisibleHint
		// covers switching pages in a pager.
		if (getUserVisibleHint()) {
			loadIfNeeded();
		}
	}

	// 首次可见时加载一次列表
	private void loadIfNeeded() {
		if (this.needsLoad) {
			// Cleared before loading so that overlapping onResume and setUserVisibleHint calls
			// start only one request.
			this.needsLoad = false;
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
	 * 获取任务列表
	 */
	public void initList(boolean isNeedCache) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		// The last two arguments are the show-progress and use-cache flags, in the order the
		// MineTaskListCallback constructor takes them.
		new MineTaskListCallback(activity, getResources().getString(R.string.please_wait_a_latter), true, isNeedCache)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/MyMission/lists", params);
	}

	/**
	 * 刷新列表适配器
	 */
	private void updateAdapter() {
		adapter.setList(taskItems);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取列表
	 * 
	 */
	private class MineTaskListCallback extends ApiRequest<List<ProblemRecord>> {

		public MineTaskListCallback(Activity context, String message, boolean isShowProgress, boolean isNeedCache) {
			super(context, message, isShowProgress, isNeedCache);
		}

		@Override
		public List<ProblemRecord> parJson(JSONObject object) {
			List<ProblemRecord> list = new ArrayList<ProblemRecord>();
			try {
				// A missing data key or item field throws JSONException, which records lastError;
				// items parsed before the failure stay in the returned list.
				JSONArray dataArray = object.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject jsonObject = dataArray.getJSONObject(i);

					ProblemRecord item = new ProblemRecord();
					item.setId(jsonObject.getString("item_id"));
					item.setName(jsonObject.getString("item_name"));
					item.setState(jsonObject.getString("status"));
					item.setQuestionLevel(jsonObject.getString("question_level"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<ProblemRecord> list) {
			stopListLoading();
			// On page one the old rows are dropped even when lastError is set, so a response that
			// fails to parse leaves the list empty.
			if (pageIndex == 1) {
				adapter.clear();
				taskItems = null;
			}
			if (lastError == null) {
				if (list != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					listView.setPullLoadEnable(false);
					// After a page-one reset taskItems is null and takes the new list directly;
					// later pages are appended to it.
					if (taskItems == null) {
						taskItems = list;
					} else {
						taskItems.addAll(list);
					}
					updateAdapter();

				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			stopListLoading();
			// After a failure pull-to-refresh stays on, so the list can be reloaded.
			adapter.clear();
			taskItems = null;
			// The empty-state view is shown, but listView's own visibility is left unchanged.
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setPullRefreshEnable(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, MineTaskEditDetailActivity.class);
		intent.putExtra("project_id", projectId);
		// The adapter row id is used as the index into taskItems, so rows must map one to one onto
		// its entries.
		intent.putExtra("project_item_id", taskItems.get((int) id).getId());
		intent.putExtra("title", taskItems.get((int) id).getName());
		startActivity(intent);
	}

	/**
	 * 停止刷新
	 */
	private void stopListLoading() {
		// Both calls are made so that whichever indicator is showing, refresh or load-more, is
		// ended.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		initList(false);
	}


}
