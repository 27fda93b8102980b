/*
 * Shows a paged, pull-to-refresh list of project progress updates for the project and item ids
 * found in the host activity's intent. initList sends the current page number.
 * StageHistoryRequestTask remembers that page and parses the "data" array into Contact entries,
 * and its onSuccess and onFailed drop any response whose page no longer matches. A page 1 response
 * clears the adapter and replaces records, and later pages append to records. Tapping a row dials
 * that entry's phone number.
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
import com.draroren.pm.core.entity.Contact;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectStageHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProjectStageHistoryFragment extends BaseFragment implements XListView.XListViewListener,AdapterView.OnItemClickListener {
	
	
	private ProjectStageHistoryAdapter adapter;
	private XListView listView;
	private LinearLayout noDataLayout;
	/**
	 * 1-based; onRefresh resets it, onLoadMore increments it, and each request task takes a
	 * snapshot of it.
	 */
	private int page=1;
	/**
	 * Null until a non-empty page arrives; the first page's parsed list becomes this list and
	 * later pages are added to it.
	 */
	private List<Contact> records;
	private String projectId;
	private String projectItemId;

	public ProjectStageHistoryFragment() {
		
	}
	
	public ProjectStageHistoryFragment(Activity activity) {
		this.activity=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.project_stage_history_list_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("项目进展更新历史");
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		initView();
		setLeftBtnVisible();
		setListener();
		initList(true);
	}

	public void initView() {
		View root=getView();
		noDataLayout= (LinearLayout) root.findViewById(R.id.list_layout_no_data);
		listView= (XListView) root.findViewById(R.id.project_stage_history_list_layout_list);
		adapter=new ProjectStageHistoryAdapter(activity);
		listView.setAdapter(adapter);
	
	}
	
	public void setListener() {
		// Load-more starts disabled and is turned on only after a page of at least 10 entries.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The row id is used as the index into records, so it relies on the adapter's ids matching
		// list positions.
		call(records.get((int)id).getPhone(), activity);
	}
	
	
	public void initList(boolean isShowWaitDialog) {
		Map<String,Object> params=new HashMap<String, Object>();
		params.put("user_id",getUser(activity).getUserId());
		params.put("project_id",projectId);
		params.put("project_item_id", projectItemId);
		// The page number is sent as a string.
		params.put("page", page + "");
		new StageHistoryRequestTask(activity, getResources().getString(
				R.string.please_wait_a_latter), true, isShowWaitDialog)
				.getJsonObjectRequest("http://pm-api.example/index.php?s=/Jmobile/History/project_lists", params);
	}
	
	private void refreshAdapter() {
		adapter.setList(records);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current page without a waiting dialog when request code 1 returns RESULT_OK.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			initList(false);
		}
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

	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	private class StageHistoryRequestTask extends ApiRequest<List<Contact>> {

		/**
		 * Captured when the task is built, after onRefresh or onLoadMore has changed page.
		 * Example: while page 2 loads, a refresh sets page to 1; the page 2 response then sees 2
		 * != 1 and is dropped.
		 */
		private final int requestPage = page;

		public StageHistoryRequestTask(Activity activity,
				String waitingMessage, boolean canCancel,
				boolean showWaitingDialog) {
			super(activity, waitingMessage, canCancel, showWaitingDialog);
		}

		@Override
		public List<Contact> parJson(JSONObject jsonObj) {
			List<Contact> list=new ArrayList<Contact>();
			try {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object=jsonArray.getJSONObject(i);
					Contact entity=new Contact();
					entity.setName(object.getString("user_real_name"));
					entity.setPhone(object.getString("tel"));
					entity.setTime(object.getString("create_time"));
					entity.setSummary(object.getString("remark_info"));
					list.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Marks the parse failure for onSuccess; the returned list still holds the entries
				// parsed before the error.
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<Contact> obj) {
			if (requestPage != page) {
				return;
			}
			stopLoading();
			if (page == 1) {
				adapter.clear();
				records = null;
			}
			// 没有错误时
			
			if (lastError == null) {
				// Runs only when parsing succeeded; after a parse error the list stays as cleared
				// above and no empty layout is shown.
				if (obj != null && !obj.isEmpty()) {
					// 隐藏无数据的布局
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Fewer than 10 entries is taken as the last page: 7 entries disable
					// load-more, 10 enable it.
					if (obj.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}

					if (records == null) {
						records = obj;
					} else {
						records.addAll(obj);
					}
					refreshAdapter();
				} else {
					// An empty page ends paging; the empty layout appears only when nothing was
					// loaded before.
					listView.setPullLoadEnable(false);
					if (records == null || records.isEmpty()) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public void onFailed(VolleyError obj) {
			if (requestPage != page) {
				return;
			}
			stopLoading();
			if (page == 1) {
				adapter.clear();
				records = null;
			}
			// A failure disables load-more even when earlier pages are kept on screen.
			listView.setPullLoadEnable(false);
			// With nothing to show, the empty layout appears and pull-to-refresh stays on, so
			// the user can retry by pulling.
			if (records == null || records.size() < 1) {

				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
