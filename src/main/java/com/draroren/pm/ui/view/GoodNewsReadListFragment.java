/*
 * Shows a paged list of read good-news items for one project, using the project_id and title
 * extras of the host activity's intent. onActivityCreated sets the title, binds the list and
 * requests page 1 with a dialog. Pull-to-refresh restarts at page 1 and load-more asks for the
 * next page. Each ReadListRequest remembers the page it asked for and drops its reply if page has
 * changed since, so only the latest request touches the list; a tap opens the detail screen for
 * that row.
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
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GoodNewsReadListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;
    private LinearLayout noDataLayout;
    private ProjectStateAdapter adapter;
    /**
     * Current rows; replaced when page is 1, appended to otherwise, and indexed by row id in
     * onItemClick.
     */
    private List<ProblemRecord> items;
    /**
     * Page number sent with each request; starts at 1 and moves only through onRefresh, onLoadMore
     * and a failed later page.
     */
    private int page = 1;
    /**
     * Read from the intent and sent unchanged, including the empty id GoodNewsListFragment passes
     * before projects load.
     */
    private String projectId;
    private String title;

    public GoodNewsReadListFragment() {
    }

    public GoodNewsReadListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.good_news_read_list_layout, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Extras come from the host activity's intent, not from fragment arguments.
        title = activity.getIntent().getStringExtra("title");
        projectId = activity.getIntent().getStringExtra("project_id");
        // A title that StringUtils.isEmpty rejects is replaced by a fixed one.
        if (StringUtils.isEmpty(title))
            setTitle("已读");
        else
            setTitle(title);
        // initViews must come before setListener and initList, because both use listView and the
        // request callbacks use adapter.
        initViews();
        setLeftBtnVisible();
        setListener();
        initList(true);
    }

    public void setListener() {
        listView.setOnItemClickListener(this);
    }


    private void initViews() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.good_news_list_item_layout_list);
        adapter = new ProjectStateAdapter(activity);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    /**
     * page goes as a string, e.g. page 3 sends "3"; a dialog is always requested, and show is
     * passed as the cancelable flag.
     */
    public void initList(boolean show) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(activity).getUserId());
        map.put("project_id", projectId);
        map.put("page", page + "");
        new ReadListRequest(activity, getResources().getString(
                R.string.please_wait_a_latter), true, show)
                .getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Projectitem/read_good_list", map);

    }

    private void refreshAdapter() {
        adapter.setList(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        Intent detailIntent = new Intent(activity, GoodNewsDetailActivity.class);
        detailIntent.putExtra("project_id", projectId);
        // The row id is used as the index into items.
        detailIntent.putExtra("project_item_id", items.get((int) id).getId());
        detailIntent.putExtra("title", items.get((int) id).getName());
        startActivity(detailIntent);
    }

    private class ReadListRequest extends ApiRequest<List<ProblemRecord>> {

        /**
         * Captures page when initList builds the request. For example, if a load-more for page 2
         * is followed by a refresh that sets page to 1, the late page-2 reply sees 2 != 1 and is
         * dropped.
         */
        private final int requestPage = page;

        public ReadListRequest(Activity activity, String hintStr,
                               boolean needDialog, boolean cancelable) {
            super(activity, hintStr, needDialog, cancelable);
        }

        /**
         * Maps each data entry to a ProblemRecord, storing title as the name; on a parse error it
         * sets lastError and returns the rows parsed so far.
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
            if (requestPage != page) {
                return;
            }
            stopLoading();
            // The list is cleared before lastError is checked, so a page-1 reply that failed to
            // parse leaves it empty.
            if (page == 1) {
                adapter.clear();
                items = null;
            }
            if (lastError == null) {
                if (result != null) {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // A reply with fewer than 10 rows is treated as the last page: 7 rows turn
                    // load-more off, while exactly 10 keep it on.
                    if(result.size() < 10) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    // Null items means a fresh list, so the result itself becomes items; otherwise
                    // the page is appended.
                    if (items == null) {
                        items = result;
                    } else {
                        items.addAll(result);
                    }
                    refreshAdapter();
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        }

        /**
         * After a failure, pull-to-refresh stays on. A failed first page shows the no-data view,
         * while a failed later page keeps the list and steps page back so it is asked for again.
         */
        @Override
        public void onFailed(VolleyError error) {
            if (requestPage != page) {
                return;
            }
            stopLoading();
            // For example, a failed page 3 sets page to 2, so the next load-more asks for 3 again.
            if (page > 1) {
                page -= 1;
            } else {
                adapter.clear();
                items = null;
                noDataLayout.setVisibility(View.VISIBLE);
            }
            listView.setPullRefreshEnable(true);
        }

    }

    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // Resetting page also makes any reply still pending for a later page stale.
        page = 1;
        initList(false);
    }

    @Override
    public void onLoadMore() {
        // Advances page before requesting, so the request built next captures the new value.
        page += 1;
        initList(false);
    }

}
