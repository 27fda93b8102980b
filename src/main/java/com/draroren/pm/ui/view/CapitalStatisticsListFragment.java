/*
 * Lists fund statistics per project for the current user in pages, and opens either the bank list
 * of a tapped project or, from the right button, a search screen. onActivityCreated sets up the
 * title bar, view and listeners, then posts the first request. Each StatisticsListRequest records
 * the page it asked for and parses "data" into FundAccount objects. Only if that page is still
 * current does it clear or extend projectList and refresh the adapter. Pull-to-refresh restarts at
 * page 1; pull-up fetches the next page and is only enabled after a full page of 10 rows.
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
import com.draroren.pm.core.entity.FundAccount;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CapitalStatisticsAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CapitalStatisticsListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.XListViewListener {
	private XListView listView;
	private CapitalStatisticsAdapter adapter;
	private int page = 1;
	private LinearLayout noDataLayout;
	/**
	 * Holds the loaded pages in display order; onItemClick reads it, and a page-1 reply resets it.
	 */
	private List<FundAccount> projectList;

	public CapitalStatisticsListFragment() {
	}

	public CapitalStatisticsListFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.capital_statistics_list_layout,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("资金统计");

		setLeftBtnVisible();
		setRightBtnText("搜索");
		setRightBtnVisible();

		initView();
		setListener();
		initList(true);
	}

	public void initView() {
		View viewLayout = getView();
		noDataLayout = (LinearLayout) viewLayout
				.findViewById(R.id.capital_statistics_list_layout_no_data);

		listView = (XListView) viewLayout
				.findViewById(R.id.capital_statistics_list_layout_list);
		adapter = new CapitalStatisticsAdapter(activity);
		listView.setAdapter(adapter);
	}

	public void setListener() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		startActivity(new Intent(activity,
				SearchCapitalStatisticsListActivity.class));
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

		Intent intent = new Intent(activity,
				CapitalAffiliatedBankListActivity.class);
		// The row id, cast to int, indexes projectList; the project id goes out as the "id" extra
		// that the bank list screen reads.
		intent.putExtra("id", projectList.get((int) id).getId());
		startActivity(intent);
	}

	public void initList(boolean flag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Sent as a string; onRefresh or onLoadMore has already changed page by the time this
		// runs.
		params.put("page", "" + page);
		StatisticsListRequest request = new StatisticsListRequest(activity,
				getResources().getString(R.string.please_wait_a_latter), true,
				flag);
		String url = "http://api.example/index.php?s=/Jmobile/FundStatistics/project_lists";
		request.getJsonObjectRequest(url, params);
	}

	private void refreshAdapter() {
		adapter.setList(projectList);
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

	private class StatisticsListRequest extends ApiRequest<List<FundAccount>> {

		/**
		 * Taken from page at construction. Example: pages 1 and 2 are loaded, load-more sets page
		 * to 3, then a refresh resets it to 1; the late page-3 reply finds 3 != 1 and is ignored.
		 */
		private final int requestPage = page;

		public StatisticsListRequest(Activity activity, String message,
				boolean isDialog, boolean flag) {
			super(activity, message, isDialog, flag);
		}

		@Override
		public List<FundAccount> parJson(JSONObject json) {
			List<FundAccount> list = null;
			try {
				String data = json.getString("data");
				list = JSON.parseArray(data, FundAccount.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<FundAccount> list) {
			if (requestPage != page) {
				return;
			}
			stopLoading();

			if (page == 1) {
				adapter.clear();
				projectList = null;
			}
			if (lastError == null) {
				if (list != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// A reply of fewer than 10 rows counts as the last page: 4 rows turn load-more
					// off, while 10 keep it on for page+1.
					if (list.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// After a page-1 reply nulls projectList, the first page becomes the list, and
					// each later page is appended to it.
					if (projectList == null) {
						projectList = list;
					} else {
						projectList.addAll(list);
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
				projectList = null;
			}
			listView.setPullLoadEnable(false);
			// Failure always stops load-more, but rows already shown stay; only an empty list
			// brings up the no-data layout and re-enables refresh.
			if (projectList == null || projectList.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
