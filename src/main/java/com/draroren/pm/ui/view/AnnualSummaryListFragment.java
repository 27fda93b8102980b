/*
 * Shows yearly account balance totals for one project and bank, fetched page by page from the
 * server. onActivityCreated reads the project and bank ids from the intent, sets up the list, then
 * requests page 1; pull-to-refresh resets pageNo to 1 and load-more increments it, and both call
 * initList. Each SummaryListCallback remembers the page it was created for and ignores its reply
 * if pageNo has moved on, so only the latest request changes dataList and the adapter.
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
import com.draroren.pm.ui.widget.adapter.AnnualSummaryAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AnnualSummaryListFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener {

    private XListView listView;
    private AnnualSummaryAdapter adapter;

    /**
     * Page to request next; a page-1 reply replaces the list, higher pages append.
     */
    private int pageNo = 1;

    private LinearLayout noDataLayout;
    /**
     * Rows shown so far across pages; null until a page succeeds and again after a page-1 reply.
     */
    private List<AccountBalance> dataList;
    private String projectId;
    private String bankId;
    private String bankName;

    public AnnualSummaryListFragment() {
    }

    public AnnualSummaryListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.annual_summary_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        projectId = activity.getIntent().getStringExtra("project_id");
        bankId = activity.getIntent().getStringExtra("bank_id");
        bankName = activity.getIntent().getStringExtra("bank_name");
        setTitle("年度汇总");
        setLeftBtnVisible();
        initView();
        setListener();
        initList(true);
    }

    public void initView() {
        View view = getView();
        noDataLayout=(LinearLayout)view.findViewById(R.id.annual_summary_list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.annual_summary_list_layout_list);
        adapter = new AnnualSummaryAdapter(activity);
        listView.setAdapter(adapter);

    }

    public void setListener() {
        // Load-more starts off and is switched on only after a page of ten or more rows arrives.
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        super.onItemClick(arg0, arg1, pos, id);
    }

    /**
     * Sends the current pageNo; isCache is passed into the callback position named showDialog.
     */
    public void initList(boolean isCache) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id",getUser(activity).getUserId());
        param.put("project_id", projectId);
        param.put("bank_id", bankId);
        param.put("page", pageNo);
        new SummaryListCallback(activity, getResources().getString(
                R.string.please_wait_a_latter), true, isCache).getJsonObjectRequest(
                "http://api.example/index.php?s=/Jmobile/FundStatistics/bank_year", param);
    }

    private void refreshAdapter() {
        adapter.setList(dataList);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Reloads the current page, leaving pageNo as it is, when a request-code-1 result
                // returns OK.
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

    private class SummaryListCallback extends ApiRequest<List<AccountBalance>> {

        /**
         * Captured when the callback is built, that is when initList runs. If the user loads page
         * 2 and then refreshes, pageNo becomes 1 and the page-2 reply, with requestPage 2, is
         * dropped.
         */
        private final int requestPage = pageNo;

        public SummaryListCallback(Activity mActivity, String msg, boolean isUIThread, boolean showDialog) {
            super(mActivity, msg, isUIThread, showDialog);
        }

        @Override
        public List<AccountBalance> parJson(JSONObject jsonObject) {
            List<AccountBalance> balanceList;
            try {
                balanceList = JSON.parseArray(jsonObject.getString("data"), AccountBalance.class);
            } catch (JSONException e) {
                e.printStackTrace();
                balanceList = null;
                lastError = new VolleyError("JSON解析错误");
            }
            return balanceList;
        }

        @Override
        public void onSuccess(List<AccountBalance> balances) {
            if (requestPage != pageNo) {
                return;
            }
            stopLoading();
            // A page-1 reply clears the shown rows first, so it replaces the list rather than
            // appending.
            if (pageNo == 1) {
                adapter.clear();
                dataList = null;
            }
            if(lastError == null){
                if(balances != null){
                    listView.setPullRefreshEnable(true);
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // Fewer than ten rows is taken as the last page: seven rows turn load-more
                    // off, ten or more keep it on.
                    if(balances.size() < 10){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }
                    if (dataList == null) {
                        // The first page keeps the returned list itself; later pages are appended
                        // to it.
                        dataList = balances;
                    } else {
                        dataList.addAll(balances);
                    }
                    refreshAdapter();
                }else{
                    listView.setPullLoadEnable(false);
                }
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            if (requestPage != pageNo) {
                return;
            }
            stopLoading();
            if (pageNo == 1) {
                adapter.clear();
                dataList = null;
            }
            listView.setPullLoadEnable(false);
            if (dataList == null || dataList.size() < 1) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        initList(false);
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        initList(false);
    }
}
