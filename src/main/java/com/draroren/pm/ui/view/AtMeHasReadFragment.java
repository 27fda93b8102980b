/*
 * Shows a pull-to-refresh list of work items fetched page by page from the server for the saved
 * user, and opens a detail screen when one is tapped. onActivityCreated binds the views, sets the
 * listeners and calls initList. initList sends an AtMeListRequest; its callbacks parse the data
 * array into WorkItem objects, then replace or extend messageList before handing it to the
 * adapter. The shared page field drives both the request parameter and a staleness check: each
 * request captures the page it was built for, and its callbacks ignore the reply once page has
 * moved on. Refresh resets page to 1 and load-more increments it.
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
import com.draroren.pm.core.entity.WorkItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.AtMeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor taking an Activity is a non-default fragment constructor, which the suppressed
 * lint check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class AtMeHasReadFragment extends BaseFragment implements XListView.XListViewListener, AdapterView.OnItemClickListener {

	private XListView listView;
	private AtMeAdapter adapter;
	/**
	 * 1-based page number sent with each request; response callbacks compare it against the page
	 * they were built for.
	 */
	private int page = 1;
	/**
	 * Items gathered across pages; null until the first successful response and reset to null when
	 * page 1 is answered, so a refresh replaces the list rather than appending to it.
	 */
	private List<WorkItem> messageList;
	private LinearLayout noDataLayout;

	public AtMeHasReadFragment() {
	}



	/**
	 * Stores the host activity in the inherited field used for the adapter, intents, user lookup
	 * and requests.
	 */
	public AtMeHasReadFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.at_me_has_read_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("@我");
		initView();
		setLeftBtnVisible();
		setListener();
		// Only this first load passes true for the request's last constructor flag; refresh,
		// load-more and result reloads pass false.
		initList(true);

	}

	public void initView() {
		View view = getView();
		noDataLayout=(LinearLayout)view.findViewById(R.id.list_layout_no_data);
		listView = (XListView) view.findViewById(R.id.at_me_has_read_list_layout_list);
		adapter = new AtMeAdapter(activity);
		listView.setAdapter(adapter);
	}

	public void setListener() {
		// Load-more stays off until a response delivers a page of at least 10 items.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent;
			intent = new Intent(activity, GoodNewsDetailActivity.class);
            // The row id from the adapter, not the raw position, indexes messageList.
            intent.putExtra("project_id",messageList.get((int)id).getProjectId());
            intent.putExtra("project_item_id",messageList.get((int)id).getProjectItemId());
            intent.putExtra("title",messageList.get((int)id).getTitle());
			startActivity(intent);
	}

	/**
	 * Builds the user_id and page parameters and fires a new AtMeListRequest, which captures the
	 * current page when it is constructed, so page must be set before this is called.
	 */
	public void initList(boolean isFirst) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("page", (page + ""));
		new AtMeListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, isFirst)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/MyMission/fans", params);
	}

	private void refreshAdapter() {

		adapter.setList(messageList);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only requestCode 1 with RESULT_OK reloads, and it reloads the current page.
		if (requestCode == 1)
			if (resultCode == Activity.RESULT_OK) {
				initList(false);
			}
	}

	private class AtMeListRequest extends ApiRequest<List<WorkItem>> {

		/**
		 * Field initializers run when initList constructs the request, so this snapshot stays
		 * fixed while later refreshes or load-mores change page.
		 */
		private final int requestPage = page;

		public AtMeListRequest(Activity activity, String text, boolean isDialog, boolean isShow) {
			super(activity, text, isDialog, isShow);
		}

		@Override
		public List<WorkItem> parJson(JSONObject json) {
			List<WorkItem> list = new ArrayList<WorkItem>();
			try {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					WorkItem ni = new WorkItem();
					ni.setTitle(object.getString("title"));
					ni.setSummary(object.getString("content"));
					ni.setTime(object.getString("create_time"));
                    ni.setProjectId(object.getString("project_id"));
                    ni.setProjectItemId(object.getString("project_item_id"));
					ni.setName(object.getString("user_real_name"));
					ni.setType(object.getString("type"));
					list.add(ni);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return list;
		}

		@Override
		public void onSuccess(List<WorkItem> t) {
            // Drops a stale reply, e.g. a page-2 response arriving after a refresh has reset page
            // to 1.
            if (requestPage != page) {
                return;
            }

            stopLoading();
            if (page == 1) {
                adapter.clear();
                messageList = null;

            }
            // When parsing set lastError, the parsed items are ignored and the list stays as
            // cleared above or as already loaded.
            if (lastError == null) {
                if (t != null) {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
                    // A page of fewer than 10 items is taken as the last one: 7 items turns
                    // load-more off, while 10 leaves it on.
                    if (t.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    if (messageList == null) {
                        messageList = t;
                    } else
                        messageList.addAll(t);

                    refreshAdapter();
                } else
                    listView.setPullLoadEnable(false);

            }
		}

		@Override
		public void onFailed(VolleyError e) {
            if (requestPage != page) {
                return;
            }

            stopLoading();
            if (page == 1) {
                adapter.clear();
                messageList = null;
            }
            // Load-more is disabled after any failure, so the user must pull to refresh to retry.
            listView.setPullLoadEnable(false);

            // The no-data view appears only when nothing is loaded; after a failure on a later
            // page, the earlier items stay visible.
            if (messageList == null || messageList.size() < 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);

            }
		}

	}

    /**
     * Ends both the pull-down and the load-more indicator, whichever one started the request.
     */
    private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting page before initList gives the new request a snapshot of 1 and makes any
		// in-flight request for another page stale.
		page = 1;
		initList(false);

	}

	@Override
	public void onLoadMore() {
		// Advances page first, so the request built in initList both asks for and is matched to
		// the next page.
		page = page + 1;
		initList(false);

	}
}
