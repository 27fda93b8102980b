/*
 * Shows the current user's own submitted approvals as a paged, pull-to-refresh list and opens the
 * result page for a tapped entry. The first page loads lazily, the first time the fragment becomes
 * visible after its view is created. Pull-down, the adapter's refresh callback and two app
 * broadcasts all go back to page 1, while pull-up asks for the next page. Every load goes through
 * loadData, which builds an ApprovalListCallback that snapshots pageIndex, so replies for a page
 * that is no longer current are dropped. Results build up in items, which is the same list handed
 * to the adapter.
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
import com.draroren.pm.ui.widget.adapter.LaunchedListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ILaunchedFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.XListViewListener,
        LaunchedListAdapter.RefreshListener {

    private XListView listView;
    private LinearLayout noDataLayout;
    private LaunchedListAdapter adapter;
    private List<ReportItem> items;
    /**
     * 1-based page number sent to the server; onLoadMore raises it and every refresh path sets it
     * back to 1.
     */
    private int pageIndex = 1;
    /**
     * Set on every view creation and cleared by the first visible hint after it, so each new view
     * triggers one load that shows the tip.
     */
    private boolean needsInitialLoad;

    public ILaunchedFragment() {
    }

    public ILaunchedFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        needsInitialLoad = true;
        return inflater.inflate(R.layout.i_launched_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // activity keeps a receiver that points at this fragment.
        registerRefreshReceiver();
    }

    private void registerRefreshReceiver() {
        // 注册广播接收者
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("action.RefreshData");
        mFilter.addAction("action.RefreshIData");
        activity.registerReceiver(refreshReceiver, mFilter);
    };

    @Override
    public void onDestroy() {
        // 注销广播接收者
        activity.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions do the same thing: go back to page 1 and reload without the tip flag.
            if ("action.RefreshData".equals(action)) {
                pageIndex = 1;
                loadData(false);
            } else if ("action.RefreshIData"
                    .equals(action)) {
                pageIndex = 1;
                loadData(false);
            }
        }
    };

    private void findViews() {
        View root = getView();
        noDataLayout = (LinearLayout) root
                .findViewById(R.id.i_launched_layout_no_data);
        listView = (XListView) root.findViewById(R.id.i_launched_layout_list);
        adapter = new LaunchedListAdapter(activity);
        adapter.setRefreshListener(this);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);
        // Pull-up loading starts off; onSuccess turns it on only after a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    private void loadData(boolean hasTip) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The page number is sent as a string next to the user id from getUser.
        params.put("user_id", getUser(activity).getUserId());
        params.put("page", pageIndex + "");
        // The progress dialog is always requested; hasTip is true only for the first visible load
        // and for the adapter's refresh callback.
        ApprovalListCallback callback = new ApprovalListCallback(activity,
                getResources().getString(R.string.please_wait_a_latter),
                true, hasTip);
        callback.getJsonObjectRequest(
                "http://api.example/index.php?s=/Jmobile/Approval/start_me_lists",
                params);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView; needsInitialLoad is then still false,
        // so nothing loads until a visible hint arrives after the view exists.
        if (isVisibleToUser && this.needsInitialLoad) {
            this.needsInitialLoad = false;
            loadData(true);
        }
    }

    private void stopLoading() {
        // Both are stopped because either the header (refresh) or the footer (load more) may have
        // started the request.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadData(false);
    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        // The item id is used as the index into items; setting is_new to "0" and notifying redraws
        // the row as read before the detail page opens.
        items.get((int) id).setIs_new("0");
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(activity, WebInfoActivity.class);
        intent.putExtra("title", "我发起的审批结果");
        // The detail path is built from the user id and the tapped item's id; for example, user 5
        // and item 12 end the path with "/user_id/5/work_id/12".
        intent.putExtra(
                "url",
                "http://api.example/index.php?s=/Jmobile/Approval/start_me_detail/user_id/"
                        + getUser(activity).getUserId() + "/work_id/"
                        + items.get((int) id).getId());
        startActivity(intent);
    }

    @Override
    public void refresh() {
        pageIndex = 1;
        loadData(true);
    }

    private class ApprovalListCallback extends ApiRequest<List<ReportItem>> {

        /**
         * Copied from pageIndex when loadData builds the callback. Example: pull-up makes
         * pageIndex 2 and sends a request, then a refresh sets it to 1 before that reply arrives;
         * the page-2 reply sees 2 != 1 and is ignored.
         */
        private final int requestPage = pageIndex;

        public ApprovalListCallback(Activity activity, String messageTip,
                boolean showProgress, boolean hasTip) {
            super(activity, messageTip, showProgress, hasTip);
        }

        @Override
        public List<ReportItem> parJson(JSONObject response) {
            List<ReportItem> list = null;
            try {
                // fastjson maps the "data" array into ReportItem objects; a missing "data" key
                // throws JSONException, which records lastError so onSuccess skips the list
                // update.
                list = JSON.parseArray(response.getString("data"),
                        ReportItem.class);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return list;
        }

        @Override
        public void onSuccess(List<ReportItem> response) {
            if (requestPage != pageIndex) {
                return;
            }
            stopLoading();
            // Page 1 replaces everything: the adapter and the accumulated list are cleared before
            // the new rows go in.
            if (pageIndex == 1) {
                adapter.clear();
                items = null;
            }
            if (lastError == null) {
                if (response != null) {
                    listView.setPullRefreshEnable(true);
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // Fewer than 10 rows is taken as the last page: 7 rows turn pull-up off, while
                    // exactly 10 leave it on.
                    if (response.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // The first page's list object itself becomes items and is what the adapter
                    // receives; later pages are appended to that same list.
                    if (items == null) {
                        items = response;
                    } else {
                        items.addAll(response);
                    }
                    adapter.setList(items);
                } else {
                    // A null list with no error offers no further pages.
                    listView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onFailed(VolleyError response) {
            if (requestPage != pageIndex) {
                return;
            }
            stopLoading();
            listView.setPullLoadEnable(false);
            // Only a failed first page swaps in the no-data view and turns off pull-down; from
            // then on a broadcast or the adapter's refresh callback can reload, and a later
            // success turns pull-down back on.
            if (pageIndex == 1) {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(false);
            }
        }

    }

}
