/*
 * Shows the banks linked to one project, taken from the hosting activity's "id" extra, and opens a
 * summary screen for the tapped bank. onActivityCreated builds the view, wires the list and posts
 * a request. BankListRequest parses the "data" array, and its callbacks update bankList, the
 * adapter and the no-data layout. Pull-to-refresh repeats the request, and load-more is switched
 * off on every path, so each response replaces the whole list.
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
import com.draroren.pm.core.entity.AccountBalance;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CapitalBankListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because of the extra constructor; Android re-creates fragments through the
 * empty one, which does not set activity here.
 */
@SuppressLint("ValidFragment")
public class CapitalAffiliatedBankListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.XListViewListener {
	private XListView listView;
	private CapitalBankListAdapter adapter;
	/**
	 * Reset by onRefresh and raised by onLoadMore but never sent to the server; the callbacks only
	 * check it to decide whether to clear the adapter first.
	 */
	private int page = 1;
	private LinearLayout noDataLayout;
	private List<AccountBalance> bankList;
	private String projectId;

	public CapitalAffiliatedBankListFragment() {
	}

	public CapitalAffiliatedBankListFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.capital_affiliated_bank_list_layout, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		projectId = activity.getIntent().getStringExtra("id");

		setTitle("所属银行");

		setLeftBtnVisible();
		// initView must run before setListener and initList, since both use the listView and
		// adapter it creates.
		initView();
		setListener();
		initList(true);
	}

	public void initView() {
		View viewLayout = getView();
		noDataLayout = (LinearLayout) viewLayout
				.findViewById(R.id.capital_affiliated_bank_list_layout_no_data);
		listView = (XListView) viewLayout
				.findViewById(R.id.capital_affiliated_bank_list_layout_list);
		adapter = new CapitalBankListAdapter(activity);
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

		Intent intent = new Intent(activity, AnnualSummaryListActivity.class);
		intent.putExtra("project_id", projectId);
		// The row id, cast to int, indexes bankList, so the adapter's item ids must match list
		// positions.
		intent.putExtra("bank_id", bankList.get((int) id).getId());
		intent.putExtra("bank_name", bankList.get((int) id).getName());
		startActivity(intent);
	}

	public void initList(boolean flag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		// The last argument is true only for the first load from onActivityCreated; refreshes and
		// reloads pass false.
		BankListRequest request = new BankListRequest(activity, getResources()
				.getString(R.string.please_wait_a_latter), true, flag);
		String url = "http://api.example/index.php?s=/Jmobile/FundStatistics/bank_lists";
		request.getJsonObjectRequest(url, params);
	}

	private void refreshAdapter() {
		adapter.setList(bankList);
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

	private class BankListRequest extends ApiRequest<List<AccountBalance>> {

		public BankListRequest(Activity activity, String message,
				boolean isDialog, boolean flag) {
			super(activity, message, isDialog, flag);
		}

		@Override
		public List<AccountBalance> parJson(JSONObject json) {
			List<AccountBalance> list = null;
			try {
				String data = json.getString("data");
				list = JSON.parseArray(data, AccountBalance.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<AccountBalance> list) {
			stopLoading();

			// A page-1 response clears the old rows first, even when parsing failed.
			if (page == 1) {
				adapter.clear();
				bankList = null;
			}
			if (lastError == null) {
				if (list != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					listView.setPullLoadEnable(false);
					bankList = list;
					refreshAdapter();
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			stopLoading();

			if (page == 1) {
				adapter.clear();
				bankList = null;
			}
			listView.setPullLoadEnable(false);
			// The no-data layout only appears when nothing is loaded, and pull-to-refresh is
			// switched back on so the user can retry.
			if (bankList == null || bankList.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}

	}
}
