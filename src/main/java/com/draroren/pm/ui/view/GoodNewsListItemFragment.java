/*
 * Shows the good-news list of one project inside a pager page of GoodNewsListFragment, fetched for
 * the project_id argument and the current user. The first fetch waits until the page is both
 * resumed and visible to the user, and needsLoad makes it happen once per created view. Later
 * fetches come from pull-to-refresh or the parent's onResume calling initList. GoodListRequest
 * parses the reply into ProblemRecord rows that replace or extend items and go to the adapter, and
 * a tap opens the detail screen for the tapped row.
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
import com.draroren.pm.core.entity.ProblemRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GoodNewsListItemFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;
    private LinearLayout noDataLayout;
    private ProjectStateAdapter adapter;
    /**
     * Current rows, given to the adapter by setList; replaced when page is 1, appended to
     * otherwise, and indexed by row id in onItemClick.
     */
    private List<ProblemRecord> items;
    /**
     * onRefresh sets it back to 1, which makes the next successful reply replace the list instead
     * of appending.
     */
    private int page = 1;
    private String projectId;
    /**
     * Set when a view is created and cleared by the first load, so each new view triggers one
     * initial request.
     */
    private boolean needsLoad;

    public GoodNewsListItemFragment() {
    }

    public GoodNewsListItemFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset with each new view, because a page the pager recreates starts with an empty list.
        needsLoad = true;
        View view = inflater.inflate(R.layout.good_news_list_item_layout, null);
        Bundle args = getArguments();
        // Without arguments the project id becomes an empty string.
        projectId = args != null ? args.getString("project_id") : "";
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.good_news_list_item_layout_list);
        adapter = new ProjectStateAdapter(activity);
        listView.setAdapter(adapter);
        // Only pull-to-refresh is enabled here; load-more is off.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
    }

    private void loadInitialData() {
        loadList();
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
    private void loadList() {
        initList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hint tells whether this is the page the pager shows, so pages resumed off screen do
        // not load.
        boolean isFragmentVisible = getUserVisibleHint();
        if (isFragmentVisible) {
            loadIfNeeded();
        }
    }

    /**
     * Loads the list the first time the page becomes visible.
     */
    private void loadIfNeeded() {
        if (needsLoad) {
            needsLoad = false;
            loadInitialData();
        }
    }

    /**
     * If this arrives before onCreateView, needsLoad is still false and nothing loads; onResume
     * then starts the load once the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadIfNeeded();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the user id and project id; a dialog is always requested, and show is passed as the
     * request's cancelable flag.
     */
    public void initList(boolean show) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        new GoodListRequest(activity, getResources().getString(
                R.string.please_wait_a_latter), true, show)
                .getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Projectitem/good_list", map);

    }

    private void updateList() {
        adapter.setList(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        Intent detailIntent = new Intent(activity,
                GoodNewsDetailActivity.class);
        detailIntent.putExtra("project_id", projectId);
        // The row id is used as the index into items.
        detailIntent.putExtra("project_item_id", items.get((int) id).getId());
        detailIntent.putExtra("title", items.get((int) id).getName());
        startActivity(detailIntent);
    }

    private class GoodListRequest extends ApiRequest<List<ProblemRecord>> {

        public GoodListRequest(Activity activity, String hintStr,
                               boolean needDialog, boolean cancelable) {
            super(activity, hintStr, needDialog, cancelable);
        }

        /**
         * Maps each data entry to a ProblemRecord, storing title as the name. On a parse error it
         * sets lastError and returns the rows parsed so far, and onSuccess then leaves items
         * alone.
         */
        @Override
        public List<ProblemRecord> parJson(JSONObject jsonObject) {
            List<ProblemRecord> list = new ArrayList<ProblemRecord>();
            try {

                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    ProblemRecord pr = new ProblemRecord();
                    pr.setId(object.getString("id"));
                    pr.setName(object.getString("title"));
                    pr.setHasRead(object.getString("has_read"));
                    pr.setReadPower(object.getString("read_power"));
                    pr.setMissTime(object.getString("miss_time"));
                    list.add(pr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return list;
        }

        @Override
        public void onSuccess(List<ProblemRecord> result) {
            stopLoading();
            // The list is cleared before lastError is checked, so a page-1 reply that failed to
            // parse leaves the list empty.
            if (page == 1) {
                adapter.clear();
                items = null;
            }
            if (lastError == null) {
                if (result != null) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setPullLoadEnable(false);
                    // Null items means a fresh list, so the result itself becomes items; otherwise
                    // the new rows are appended.
                    if (items == null) {
                        items = result;
                    } else {
                        items.addAll(result);
                    }
                    updateList();
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // After a failure, the no-data view is shown and pull-to-refresh stays available.
            stopLoading();
            adapter.clear();
            items = null;
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setPullRefreshEnable(true);
        }

    }


    /**
     * Ends both the load-more and the refresh indicators, whichever one started the request.
     */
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
        // Asks for the next page, but initList does not send page, so the same request goes out.
        page += 1;
        initList(false);
    }
}
