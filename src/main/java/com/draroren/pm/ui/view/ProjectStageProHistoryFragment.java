/*
 * Shows a paged, pull-to-refresh list of progress updates for one project item, using ids taken
 * from the host activity's intent; the item detail screen opens it this way. initList sends the
 * current page, and ProHistoryRequestTask takes a snapshot of that page. Its callbacks discard any
 * response for a page that is no longer current. A page 1 result clears the adapter and replaces
 * records, later pages append, and a tap on a row dials that entry's phone.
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
import com.draroren.pm.core.entity.ContactDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectStageProHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProjectStageProHistoryFragment extends BaseFragment implements
		XListView.XListViewListener, AdapterView.OnItemClickListener {

	private ProjectStageProHistoryAdapter adapter;
	private XListView listView;
	private LinearLayout noDataLayout;
	/**
	 * 1-based; reset to 1 by onRefresh, incremented by onLoadMore, and snapshotted by each request
	 * task.
	 */
	private int page = 1;
	/**
	 * Assigned from the first page's parsed list even when that list is empty, then extended by
	 * later pages.
	 */
	private List<ContactDetail> records;
	private String projectId;
	private String projectItemId;

	public ProjectStageProHistoryFragment() {

	}

	public ProjectStageProHistoryFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View output = inflater.inflate(
				R.layout.project_stage_pro_history_list_layout, null);
		return output;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("节点进展更新历史");
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		initView();
		setLeftBtnVisible();
		setListener();
		initList(true);
	}

	public void initView() {
		View root = getView();
		noDataLayout = (LinearLayout) root
				.findViewById(R.id.list_layout_no_data);
		listView = (XListView) root
				.findViewById(R.id.project_stage_pro_history_list_layout_list);
		adapter = new ProjectStageProHistoryAdapter(activity);
		listView.setAdapter(adapter);

	}

	public void setListener() {
		// Pull-to-refresh is always on; load-more waits for a page of at least 10 entries.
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
		// Indexes records by row id, which must match the entry's position in records.
		call(records.get((int) id).getPhone(), activity);
	}

	public void initList(boolean isShowWaitDialog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		// The page number is sent as a string.
		params.put("page", page + "");
		new ProHistoryRequestTask(activity, getResources().getString(
				R.string.please_wait_a_latter), true, isShowWaitDialog)
				.getJsonObjectRequest(
						"http://pm-api.example/index.php?s=/Jmobile/History/item_lists", params);
	}

	private void refreshAdapter() {
		adapter.setList(records);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK reloads the current page quietly, without the waiting
		// dialog.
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

	private class ProHistoryRequestTask extends
			ApiRequest<List<ContactDetail>> {

		/**
		 * Set when initList builds the task, after page was changed. Example: page 3 is loading
		 * when a pull-to-refresh sets page to 1; the page 3 response sees 3 != 1 and is ignored.
		 */
		private final int requestPage = page;

		public ProHistoryRequestTask(Activity activity,
				String waitingMessage, boolean canCancel,
				boolean showWaitingDialog) {
			super(activity, waitingMessage, canCancel, showWaitingDialog);
		}

		@Override
		public List<ContactDetail> parJson(JSONObject jsonObj) {
			List<ContactDetail> list = new ArrayList<ContactDetail>();
			try {
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object=jsonArray.getJSONObject(i);
					ContactDetail entity=new ContactDetail();
					entity.setName(object.getString("user_real_name"));
					entity.setPhone(object.getString("tel"));
					entity.setTime(object.getString("create_time"));
					entity.setSummary(object.getString("remark_info"));
					list.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Flags the parse failure for onSuccess; entries parsed before the bad element are
				// still returned.
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<ContactDetail> obj) {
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
				// Skipped entirely after a parse error, leaving only the page 1 clearing above.
				if (obj != null) {
					// 隐藏无数据的布局
					listView.setVisibility(View.VISIBLE);
					// The empty layout here depends on this response alone: it shows only for an
					// empty first page, and an empty page 3, for instance, hides it.
					noDataLayout.setVisibility(page == 1 && obj.isEmpty() ? View.VISIBLE : View.GONE);
					// A short page ends paging: 0 to 9 entries disable load-more, 10 or more
					// enable it.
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
					// Reached only when parsing produced no list at all.
					listView.setPullLoadEnable(false);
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
			// Load-more is disabled on failure while any earlier pages stay in the list.
			listView.setPullLoadEnable(false);
			// If nothing is loaded, the empty layout shows and pull-to-refresh stays enabled so the
			// request can be retried.
			if (records == null || records.size() < 1) {

				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
