/*
 * Lists unread messages that mention the current user and opens a message's detail screen on tap.
 * onActivityCreated builds the list, requests data once and adds a right button that opens the
 * read-message history. initList sends only the user id, with no page number, so each reply is the
 * whole list and onSuccess replaces messages instead of appending. Pull-to-refresh is off at start
 * and is switched on after a failed request.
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
 * 未读消息
 */
@SuppressLint("ValidFragment")
public class AtMeFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener {

    private XListView listView;
    private AtMeAdapter adapter;

    /**
     * Starts at 0 and is not sent with the request; onSuccess only checks whether it is 1, so the
     * first load does not call adapter.clear.
     */
    private int pageNo;

    private LinearLayout noDataLayout;
    private List<WorkItem> messages;

    public AtMeFragment() {
    }

    public AtMeFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.at_me_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("@我");
        initView();
        setLeftBtnVisible();
        setListener();
        initList(true);
        setRightBtnText("历史记录");
        setRightBtnVisible();
    }

    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        Intent intent = new Intent(activity, AtMeHasReadActivity.class);
        startActivity(intent);
    }

    public void initView() {
        View view = getView();
        noDataLayout=(LinearLayout)view.findViewById(R.id.list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.at_me_list_layout_list);
        adapter = new AtMeAdapter(activity);
        listView.setAdapter(adapter);

    }

    public void setListener() {
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        super.onItemClick(arg0, arg1, pos, id);
        Intent intent = new Intent(activity, GoodNewsDetailActivity.class);
        // Uses the row id, not pos, as the index into messages for all three extras.
        intent.putExtra("project_id", messages.get((int)id).getProjectId());
        intent.putExtra("project_item_id", messages.get((int)id).getProjectItemId());
        intent.putExtra("title", messages.get((int)id).getTitle());
        startActivity(intent);
    }

    /**
     * isCache goes into the callback position named showDialog.
     */
    public void initList(boolean isCache) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id",getUser(activity).getUserId());
        new AtMeListCallback(activity, getResources().getString(
                R.string.please_wait_a_latter), true, isCache).getJsonObjectRequest(
                "http://api.example/index.php?s=/Jmobile/MyMission/has_not_list_fans", param);
    }

    private void refreshAdapter() {
        adapter.setList(messages);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Reloads the list when a request-code-1 result returns OK.
                if (resultCode == getActivity().RESULT_OK) {
                    initList(false);
                }
                break;
        }
    }

    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    private class AtMeListCallback extends ApiRequest<List<WorkItem>> {

        public AtMeListCallback(Activity mActivity, String msg, boolean isUIThread, boolean showDialog) {
            super(mActivity, msg, isUIThread, showDialog);
        }

        @Override
        public List<WorkItem> parJson(JSONObject jsonObject) {
            List<WorkItem> workItems = new ArrayList<WorkItem>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    WorkItem item = new WorkItem();
                    item.setTitle(json.getString("title"));
                    item.setSummary(json.getString("content"));
                    item.setTime(json.getString("create_time"));
                    item.setProjectId(json.getString("project_id"));
                    item.setProjectItemId(json.getString("project_item_id"));
                    item.setName(json.getString("user_real_name"));
                    item.setType(json.getString("type"));
                    workItems.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return workItems;
        }

        @Override
        public void onSuccess(List<WorkItem> workItems) {
            stopLoading();
            // pageNo is 1 only after a pull-to-refresh, or a load-more from 0.
            if (pageNo == 1) {
                adapter.clear();
                messages = null;
            }
            if(lastError == null){
                if(workItems != null){
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // Replaces the shown list with the reply; a null reply leaves the old list and
                    // turns load-more off.
                    messages = workItems;
                    refreshAdapter();
                }else{
                    listView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            stopLoading();
            adapter.clear();
            messages = null;
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        initList(false);
    }

    @Override
    public void onLoadMore() {
        // Increments pageNo, but initList sends no page, so the same full list is fetched again.
        pageNo++;
        initList(false);
    }
}
