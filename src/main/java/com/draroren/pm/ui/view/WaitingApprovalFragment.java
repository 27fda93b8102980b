/*
 * Shows the current user's items awaiting approval in a pull-to-refresh XListView that loads one
 * page at a time, and opens a web detail page for a tapped item. The first load is deferred.
 * onCreateView sets pendingLoad, and whichever of onActivityCreated or setUserVisibleHint(true)
 * sees it first clears it and calls loadData. The page field is shared: refresh, the
 * "action.RefreshData" broadcast and onLoadMore change it before calling loadData. Each
 * ApprovalListCallback captures page when it is created and drops its response once page has moved
 * on. Page 1 replaces the items list, and later pages append to it.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ReportItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.WaitingApprovalAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WaitingApprovalFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		XListView.XListViewListener {
	private XListView listView;
	private WaitingApprovalAdapter adapter;
	private List<ReportItem> items;
	/**
	 * This flag makes sure the initial load happens once, whichever of the two triggers fires
	 * first.
	 */
	private boolean pendingLoad;
	private LinearLayout noDataLayout;
	private int page = 1;

	public WaitingApprovalFragment() {
		super();
	}

	public WaitingApprovalFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// It is set again each time the view is created, so a recreated view loads its data anew.
		pendingLoad = true;
		return inflater.inflate(R.layout.waiting_approval_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();

		if (pendingLoad) {
			pendingLoad = false;
			loadData(true);
		}
		// The receiver is paired with the unregisterReceiver call in onDestroy. On the broadcast
		// it resets to page 1 and reloads without a dialog.
		registerRefreshReceiver();
	}

	private void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.RefreshData");
		activity.registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void findViews() {
		View view = getView();
		noDataLayout = (LinearLayout) view
				.findViewById(R.id.waiting_approval_layout_no_data);
		listView = (XListView) view
				.findViewById(R.id.waiting_approval_layout_list);
		adapter = new WaitingApprovalAdapter(activity);
		listView.setAdapter(adapter);
		listView.setAdapter(adapter);
		// Load-more starts off. onSuccess turns it on only when a page returns at least 10 items.
		listView.setPullLoadEnable(false); // 加载更多
		listView.setPullRefreshEnable(true); // 刷新
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}
	
	private void loadData(boolean showDialog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", "" + page);
		new ApprovalListCallback(activity, getResources().getString(R.string.please_wait_a_latter), true, showDialog).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Approval/waitting_me_lists", params);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This covers a fragment that becomes visible after its view exists. If onActivityCreated
		// already loaded, pendingLoad is false and no second request is made.
		if (isVisibleToUser && pendingLoad) {
			pendingLoad = false;
			loadData(true);
		}
	}

	/**
	 * Both indicators are stopped because either a pull-to-refresh or a load-more gesture may have
	 * started the request.
	 */
	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadData(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The item is marked as read locally with "0" and the row is redrawn before the detail
		// page opens. The row id is used as the index into items.
		items.get((int) id).setIs_new("0");
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title", "查阅");
		intent.putExtra("url", "http://api.example/index.php?s=/Jmobile/Approval/waitting_me_detail/work_id/" + items.get((int) id).getId());
		startActivity(intent);
	}

	private class ApprovalListCallback extends ApiRequest<List<ReportItem>> {

		/**
		 * This field initializer runs when loadData creates the callback, so it keeps the page
		 * value current at that moment.
		 */
		private final int requestPage = page;

		public ApprovalListCallback(Activity activity, String desc, boolean show, boolean needShow) {
			super(activity, desc, show, needShow);
		}
		
		@Override
		public List<ReportItem> parJson(JSONObject json) {
			List<ReportItem> items;
			try {
				items = JSON.parseArray(json.getString("data"), ReportItem.class);
			} catch (JSONException e) {
				e.printStackTrace(); 
				lastError = new VolleyError("JSON解析错误");
				items = null;
			}
			return items;
		}

		@Override
		public void onSuccess(List<ReportItem> result) {
			// This drops stale responses. For example, page 2 is requested, then a refresh sets
			// page to 1; the page-2 response sees 2 != 1 and is ignored.
			if (requestPage != page) {
				return;
			}
			stopLoading();
			
			// On page 1 the adapter and the list are cleared, so a refresh replaces the rows
			// rather than appending to them.
			if(page == 1) {
				adapter.clear();
				items = null;
			}
			// lastError is set by parJson when parsing fails. In that case only the loading
			// indicators are stopped.
			if (lastError == null) {
				if (result != null) {
					listView.setPullRefreshEnable(true);
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Ten is treated as a full page. A page of 10 enables load-more; a page of 7
					// marks the last page and disables it.
					if (result.size() < 10) {
						listView.setPullLoadEnable(false); // 不加载更多
					} else {
						listView.setPullLoadEnable(true); // 加载更多
					}
					if(items == null) {
						// The first page keeps the returned list itself, and later pages are
						// appended to it with addAll.
						items = result;
					} else {
						items.addAll(result);
					}
					adapter.setList(items);
				} else {
					listView.setPullLoadEnable(false); // 不加载更多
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
			// When the first page fails, the list is hidden, the no-data layout is shown, and
			// pull-to-refresh is disabled.
			if (page == 1) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter registers only this action.
			if("action.RefreshData".equals(intent.getAction())) {
				page = 1;
				loadData(false);
			}
		}
	};
}
