/*
 * Pages through the problems the current user reported for one project and item, whose ids come
 * from the activity's intent extras. loadReports posts the user id, page and project ids to the
 * myReport endpoint through a ReportListTask. onRefresh and the adapter's refresh callback reset
 * page to 1, and onLoadMore increments it. Each task remembers the page it was built for and
 * ignores its reply once page has moved on. A page-1 reply replaces the list and later pages
 * append to reports. Tapping a row opens WebInfoActivity on a detail URL built from the user's id,
 * token and the report's id.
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
import com.draroren.pm.core.entity.ProblemReportEntity;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProblemMyReportAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题清单列表
 */
@SuppressLint("ValidFragment")
public class ProblemMyReportListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.XListViewListener, ProblemMyReportAdapter.RefreshListener {
	private XListView listView;
	private ProblemMyReportAdapter adapter;
	/**
	 * The 1-based page that the next request asks for; the task callbacks also compare against it
	 * to spot stale replies.
	 */
	private int page = 1;
	/**
	 * All rows loaded so far, page 1 first. It is reset to null when a page-1 reply arrives, and
	 * onItemClick indexes into it.
	 */
	private List<ProblemReportEntity> reports;
	private LinearLayout noDataView;

	/**
	 * Read from the intent extras in onActivityCreated and sent unchanged with every list request;
	 * getStringExtra gives null when the extra is absent.
	 */
	private String projectId;
	private String projectItemId;

	public ProblemMyReportListFragment() {
		super();
	}

	/**
	 * The activity given here supplies the intent extras, the adapter context and the request
	 * context.
	 */
	public ProblemMyReportListFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.problems_my_report_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These must be read before loadReports below, because the request sends them.
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		setTitle("我上报的问题");
		setLeftBtnVisible();
		// Views must exist before the first load, since the task callbacks touch listView, adapter
		// and noDataView.
		initViews();
		loadReports(true);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		View view = getView();
		noDataView = (LinearLayout) view.findViewById(R.id.problems_my_report_layout_no_data);
		listView = (XListView) view.findViewById(R.id.problems_my_report_layout_list);
		adapter = new ProblemMyReportAdapter(activity);
		adapter.setRefreshListener(this);
		listView.setAdapter(adapter);
		listView.setAdapter(adapter);
		// Load-more starts off; onSuccess turns it on only after a page returns 10 or more rows.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	private void loadReports(boolean showWaitDialog) {
		Map<String, Object> params = new HashMap<>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", page + "");
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		// The task copies page when it is constructed, so callers must update page before calling
		// this method.
		ReportListTask reportTask = new ReportListTask(activity, getResources().getString(R.string.please_wait_a_latter), true, showWaitDialog);
		reportTask.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/myReport", params);
	}

	private void stopLoading() {
		// Both are stopped because the same reply can answer either a pull-down refresh or a
		// pull-up load.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 also makes any pending later-page reply stale, so it is dropped
		// instead of appended.
		page = 1;
		loadReports(false);
	}

	@Override
	public void onLoadMore() {
		// For example, after a first page of 10 rows a pull-up sets page to 2, and that reply is
		// appended to reports.
		page++;
		loadReports(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title", "问题详情");
		// The row id is used as the index into reports, so reports has to keep the same order as
		// the adapter's list.
		intent.putExtra("url", "http://api.example/index.php?s=/Jmobile/Difficulties/detail/user_id/" + getUser(activity).getUserId() + "/token/" + getUser(activity).getToken() + "/id/" + reports.get((int) id).getId() + "/type/1");
		startActivity(intent);
	}

	@Override
	public void refresh() {
		// Same as a pull-down refresh, but it shows the wait dialog.
		page = 1;
		loadReports(true);
	}

	/**
	 * 异步请求问题清单列表
	 */
	private class ReportListTask extends ApiRequest<List<ProblemReportEntity>> {
		/**
		 * Captured when the task is built. If a page-2 request is pending and the user refreshes,
		 * page becomes 1, so the page-2 reply sees 2 != 1 and returns early.
		 */
		private final int requestPage = page;

		public ReportListTask(Activity activity, String message, boolean isShowLoading, boolean isShowDialog) {
			super(activity, message, isShowLoading, isShowDialog);
		}

		@Override
		public List<ProblemReportEntity> parJson(JSONObject json) {
			List<ProblemReportEntity> reportList = null;
			try {
				reportList = JSON.parseArray(json.getString("data"), ProblemReportEntity.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return reportList;
		}

		@Override
		public void onSuccess(List<ProblemReportEntity> reponse) {
			if (requestPage != page) {
				return;
			}
			stopLoading();
			// The list is cleared before the error check, so a page-1 reply that failed to parse
			// still leaves the list empty.
			if (page == 1) {
				adapter.clear();
				reports = null;
			}
			if (lastError == null) {
				if (reponse != null) {
					listView.setPullRefreshEnable(true);
					listView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					// A short page is taken as the last one: 7 rows turns load-more off, while 10
					// rows keeps it on.
					if (reponse.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// After a page-1 reply reports is null here, so the reply list itself becomes
					// the backing list; later pages are added to it with addAll.
					if (reports == null) {
						reports = reponse;
					} else {
						reports.addAll(reponse);
					}
					adapter.setList(reports);
				} else {
					// No data means there is nothing more to page through; the rows already shown
					// stay.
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
			listView.setPullLoadEnable(false);
			// Only a failed first page hides the list and shows the empty view; a failed later
			// page keeps the rows already loaded.
			if (page == 1) {
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}
	}
}
