/*
 * Lists the policies of one project item, named by the project_id and project_item_id extras, in a
 * pull-to-refresh list, with an add button when the server allows it. initList posts those ids
 * with user_id through PolicyListRequest. parJson builds a ContentNode holding the add permission
 * and one child node per policy, and onSuccess stores it in policyData and calls showPolicies.
 * Pull-to-refresh, load-more and a successful return from AddPolicyActivity all rerun initList,
 * and each response ends the list's loading indicators through stopLoading.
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
import com.draroren.pm.core.entity.ContentNode;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.PolicyListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PolicyListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView listView;
    private PolicyListAdapter adapter;
    private String projectId;
    private String projectItemId;
    /**
     * Latest parsed response: set to null on failure, and non-null whenever showPolicies runs.
     */
    private ContentNode policyData;
    private int pageIndex;
    private LinearLayout noDataLayout;

    public PolicyListFragment() {
        super();
    }

    public PolicyListFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.policy_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("相关政策");
        projectId = activity.getIntent().getStringExtra("project_id");
        projectItemId = activity.getIntent().getStringExtra("project_item_id");
        initView();
        setLeftBtnVisible();
        setListener();
        // The first load passes isRunBackground true; every later reload passes false.
        initList(true);
    }

    public void initView() {
        View view = getView();
        noDataLayout = (LinearLayout) view
                .findViewById(R.id.list_layout_no_data);
        listView = (XListView) view
                .findViewById(R.id.policy_list_layout_list);
        adapter = new PolicyListAdapter(activity);
        listView.setAdapter(adapter);
    }

    public void setListener() {
        // Load-more is switched off, so the list itself starts reloads only by pull-to-refresh.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn) {
            // Opens ProjectDetailActivity with no extras.
            Intent intent = new Intent(activity, ProjectDetailActivity.class);
            startActivity(intent);
        }
    }

    public void initList(boolean isRunBackground) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", PolicyListFragment.this.getUser(activity).getUserId());
        map.put("project_id", projectId);
        map.put("project_item_id", projectItemId);
        PolicyListFragment.PolicyListRequest request = new PolicyListFragment.PolicyListRequest(
                activity, getResources().getString(R.string.please_wait_a_latter), true,
                isRunBackground);
        String url = "https://sitework.example/index.php?s=/Jmobile/Projectitem/index";
        request.getJsonObjectRequest(url, map);
    }

    /**
     * Needs policyData to be non-null. The adapter gets the list even when it is null or empty,
     * and the right button appears only when add_policy_power is the string "1".
     */
    private void showPolicies() {
        adapter.setList(policyData.getLists());
        if (policyData.getLists() != null && policyData.getLists().size() >= 1) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
        if ("1".equals(policyData.getAddPolicyPower())) {
            setRightBtnVisible();
            setRightBtnText("添加政策");
        } else {
            setRightBtnInVisible();
        }
    }

    /**
     * Request code 1 matches the check in onActivityResult, which reloads only when
     * AddPolicyActivity returns RESULT_OK.
     */
    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        Intent intent = new Intent(activity, AddPolicyActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("project_item_id", projectItemId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            initList(false);
        }
    }

    /**
     * Ends the refresh and load-more indicators; called when a response succeeds or fails.
     */
    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both rerun the same request with isRunBackground false.
        pageIndex = 1;
        initList(false);
    }

    @Override
    public void onLoadMore() {
        pageIndex += 1;
        initList(false);
    }

    private class PolicyListRequest extends ApiRequest<ContentNode> {

        public PolicyListRequest(Activity activity, String message, boolean isShowLoading,
                                 boolean isRunBackground) {
            super(activity, message, isShowLoading, isRunBackground);
        }

        /**
         * Expects data to hold add_policy_power and a policy_list array whose items carry id,
         * name, content, create_time, title and url. setLists runs only after the whole array
         * parses, so a missing key leaves the node's list unset, possibly with add_policy_power
         * already filled, and lastError records the parse error.
         */
        @Override
        public ContentNode parJson(JSONObject json) {
            ContentNode node = new ContentNode();
            List<ContentNode> list = new ArrayList<ContentNode>();
            try {
                JSONObject obj = json.getJSONObject("data");
                node.setAddPolicyPower(obj.getString("add_policy_power"));
                JSONArray jArray = obj.getJSONArray("policy_list");
                for (int i = 0; i < jArray.length(); i++) {
                    ContentNode node2 = new ContentNode();
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    node2.setId(jsonObject.getString("id"));
                    node2.setName(jsonObject.getString("name"));
                    node2.setContent(jsonObject.getString("content"));
                    node2.setTime(jsonObject.getString("create_time"));
                    node2.setTitle(jsonObject.getString("title"));
                    node2.setUrl(jsonObject.getString("url"));
                    list.add(node2);
                }
                node.setLists(list);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return node;
        }

        @Override
        public void onSuccess(ContentNode data) {
            PolicyListFragment.this.stopLoading();
            if (data != null) {
                policyData = data;
                showPolicies();
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // On failure the adapter is emptied and policyData dropped, so only the no-data layout
            // remains.
            adapter.clear();
            policyData = null;
            noDataLayout.setVisibility(View.VISIBLE);
            // Pull-to-refresh stays available after a failure so the list can be reloaded.
            PolicyListFragment.this.stopLoading();
            listView.setPullRefreshEnable(true);
        }
    }
}
