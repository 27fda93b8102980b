/*
 * Lists the cost records of one bank within one project, page by page, using the hosting
 * activity's project_id, bank_id and bank_name extras; the bank name is shown as the heading text.
 * onActivityCreated reads the extras, builds the view and posts the first request. Each
 * DetailRequest remembers the page it asked for. If that page is still current when the reply
 * arrives, the request clears or extends detailList and refreshes the adapter. Pull-to-refresh
 * restarts at page 1; pull-up asks for the next page and is only enabled after a full page of 10
 * rows.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.CostRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CapitalDetailAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CapitalDetailFragment extends BaseFragment implements
		XListView.XListViewListener {
	private XListView listView;
	private CapitalDetailAdapter adapter;
	private int page = 1;
	private LinearLayout noDataLayout;
	private List<CostRecord> detailList;
	private String projectId;
	private String bankId;
	private String bankName;
	private TextView titleView;

	public CapitalDetailFragment() {
	}

	public CapitalDetailFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.capital_detail_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All three extras must be read before initView, which shows bankName, and before
		// initList, which sends the two ids.
		projectId = activity.getIntent().getStringExtra("project_id");
		bankId = activity.getIntent().getStringExtra("bank_id");
		bankName = activity.getIntent().getStringExtra("bank_name");

		setTitle("资金明细");

		setLeftBtnVisible();
		initView();
		setListener();
		initList(true);
	}

	public void initView() {
		View viewLayout = getView();
		titleView = (TextView) viewLayout.findViewById(R.id.capital_detail_layout_title);
		titleView.setText(bankName);
		
		noDataLayout = (LinearLayout) viewLayout
				.findViewById(R.id.capital_detail_layout_no_data);
		listView = (XListView) viewLayout
				.findViewById(R.id.capital_detail_layout_list);
		adapter = new CapitalDetailAdapter(activity);
		listView.setAdapter(adapter);
	}

	public void setListener() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	public void initList(boolean flag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Sent as a string; onRefresh or onLoadMore has already changed page by the time this
		// runs.
		params.put("page", "" + page);
		params.put("project_id", projectId);
		params.put("bank_id", bankId);
		DetailRequest request = new DetailRequest(activity, getResources()
				.getString(R.string.please_wait_a_latter), true, flag);
		String url = "http://api.example/index.php?s=/Jmobile/FundStatistics/bank_detail_lists";
		request.getJsonObjectRequest(url, params);
	}

	private void refreshAdapter() {
		adapter.setList(detailList);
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

	private class DetailRequest extends ApiRequest<List<CostRecord>> {

		/**
		 * Captured from page when the request is built. Example: load-more sets page to 3, then a
		 * refresh sets it to 1 before the reply comes back; the page-3 reply sees 3 != 1 and is
		 * dropped, so its rows are never appended.
		 */
		private final int requestPage = page;

		public DetailRequest(Activity activity, String message,
				boolean isDialog, boolean flag) {
			super(activity, message, isDialog, flag);
		}

		@Override
		public List<CostRecord> parJson(JSONObject json) {
			List<CostRecord> list = null;
			try {
				String data = json.getString("data");
				list = JSON.parseArray(data, CostRecord.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing "data" key lands here; onSuccess then sees lastError and does not add
				// any rows.
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<CostRecord> list) {
			if (requestPage != page) {
				return;
			}
			stopLoading();

			if (page == 1) {
				adapter.clear();
				detailList = null;
			}
			if (lastError == null) {
				if (list != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Fewer than 10 rows is treated as the last page: 7 rows turn load-more off,
					// while 10 turn it on so the next pull asks for page+1.
					if (list.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// A page-1 reply has just nulled detailList, so the first page becomes the
					// list; each later page is appended in arrival order.
					if (detailList == null) {
						detailList = list;
					} else {
						detailList.addAll(list);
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
				detailList = null;
			}
			// Any failure stops further load-more. A failed page 3 keeps pages 1 and 2 on screen,
			// and the no-data layout only shows when nothing is loaded.
			listView.setPullLoadEnable(false);
			if (detailList == null || detailList.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
