/*
 * Shows one category's difficult-problem records as a paged, pull-to-refresh list from the
 * Difficulties lists endpoint, filtered by the type given by the parent screen. Loading waits
 * until the fragment is both resumed and visible, through pendingLoad and lazyLoad. Refresh resets
 * page to 1 and load-more increments it, and each ProblemListRequest keeps the page it was sent
 * for so answers for a replaced page are ignored. Tapping a row marks it read in the adapter and
 * opens WebInfoActivity on the record's detail page.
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
import com.draroren.pm.core.entity.QuestionRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProblemsListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DifficultProblemsListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {
	/** 分类ID */
	private String projectId;
	/** 加载标志 */
	private boolean pendingLoad;
	/** 数据源 */
	private List<QuestionRecord> items;
	private ProblemsListAdapter adapter;
	private XListView listView;
	private int page = 1;
	private LinearLayout emptyLayout;
	/** 1:我上报的问题 其他:我处理的问题 */
	private String type;

	public DifficultProblemsListItemFragment() {
	}

	public DifficultProblemsListItemFragment(Activity activity, String type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The field starts false, so a visibility hint that comes before the view exists does
		// nothing, and onResume performs the load instead.
		pendingLoad = true;
		View view = inflater.inflate(R.layout.difficult_problems_list_item_layout, null);
		Bundle args = getArguments();
		// An empty string both when arguments are missing and for the "全部" category.
		projectId = args != null ? args.getString("project_id") : "";
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		emptyLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		listView = (XListView) view.findViewById(R.id.difficult_problems_list_item_layout_list);
		adapter = new ProblemsListAdapter(activity);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	private void loadData() {
		loadNetworkData();
	}

	/** 加载网络数据 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void loadNetworkData() {
		initList(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both onResume and setUserVisibleHint lead to lazyLoad, which covers either order of
		// becoming visible and resuming.
		if (this.getUserVisibleHint()) {
			lazyLoad();
		}
	}

	/** 仅在首次可见时加载 */
	private void lazyLoad() {
		if (pendingLoad) {
			pendingLoad = false;
			loadData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public so the parent can fetch the current page again when AppConfig.needRefresh is set.
	 */
	public void initList(boolean flag) {

		String uri = "http://api.example/index.php?s=/Jmobile/Difficulties/lists";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", page + "");
		params.put("type", type);
		params.put("category_id", projectId);
		// flag becomes isCancelable: true for the first load, false for refresh, load-more and the
		// parent's refetch.
		ProblemListRequest loadRequest = new ProblemListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, flag);
		loadRequest.getJsonObjectRequest(uri, params);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		super.onItemClick(arg0, arg1, arg2, arg3);
		// The row id indexes items; marking is_read and notifying the adapter updates the row
		// before the detail screen opens.
		items.get((int) arg3).setIs_read("1");
		adapter.notifyDataSetChanged();
		
		Intent intent=new Intent(activity,WebInfoActivity.class);
		intent.putExtra("title", "问题详情");
		// The detail URL carries the user id, the token, the record id and type as path segments.
		intent.putExtra("url", "http://api.example/index.php?s=/Jmobile/Difficulties/detail/user_id/" + getUser(activity).getUserId() + "/token/" + getUser(activity).getToken() + "/id/" + items.get((int) arg3).getId() + "/type/" + type);
		startActivity(intent);
	}

	private class ProblemListRequest extends ApiRequest<List<QuestionRecord>> {

		/**
		 * Captures page when the request is built; a response is dropped if page has changed
		 * since, e.g. a refresh while a page-2 load is still pending.
		 */
		private final int requestPage = page;

		public ProblemListRequest(Activity activity, String waitMessage, boolean isLoading, boolean isCancelable) {
			super(activity, waitMessage, isLoading, isCancelable);
		}

		@Override
		public List<QuestionRecord> parJson(JSONObject jsonObject) {
			List<QuestionRecord> list = null;
			try {
				list = JSON.parseArray(jsonObject.getString("data"), QuestionRecord.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<QuestionRecord> list) {
			if (requestPage != page) {
				return;
			}
			stopListRefresh();
			// Page 1 clears the adapter and items before the new rows are added.
			if (page == 1) {
				adapter.clear();
				items = null;
			}
			if (lastError != null) {
				return;
			}
			if (list != null) {
				listView.setPullRefreshEnable(true);
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);

				// Fewer than 10 rows marks the last page: 4 rows turns load-more off, while 10
				// keeps it on.
				if (list.size() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if (items == null) {
					// The first page's list becomes items, and later pages are appended to that
					// list.
					items = list;
				} else {
					items.addAll(list);
				}
				adapter.setList(items);
			} else {
				listView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			if (requestPage != page) {
				return;
			}
			stopListRefresh();
			listView.setPullLoadEnable(false);
			// Only a failed first page hides the list, shows the empty layout and disables
			// pull-to-refresh.
			if (page == 1) {
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
		}

	}

	/** 停止刷新 */
	private void stopListRefresh() {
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
		// page is raised before initList, so the new request captures the next page number.
		page++;
		initList(false);

	}

}
