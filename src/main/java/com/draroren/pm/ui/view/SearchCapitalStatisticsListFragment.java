/*
 * Searches fund-statistics projects by name and lists the results with pull-to-refresh and
 * load-more. Pressing the keyboard action with non-blank text resets to page 1 and calls initList,
 * which posts the user id, page and name through a ListCallback; refresh and load-more use the
 * same method after setting or advancing pageNumber. Each ListCallback remembers its page and
 * drops replies for any other page. It replaces the list on page 1, otherwise appends, and shows
 * the no-data layout when nothing is listed. Tapping a row opens the bank list for that project's
 * id.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.FundAccount;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CapitalStatisticsAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :
 * 搜索 - 资金统计
 */
@SuppressLint("ValidFragment")
public class SearchCapitalStatisticsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {

    //无内容
    private LinearLayout noDataLayout;
    //列表
    private XListView listView;
    //适配器
    private CapitalStatisticsAdapter adapter;
    //数据集合
    private List<FundAccount> projects;

    /**
     * Its text is read again for every request, so refresh and load-more use whatever is in the
     * box now, not the text that was searched.
     */
    private EditText searchInput;

    //分页
    private int pageNumber = 1;


    public SearchCapitalStatisticsListFragment() {
    }

    public SearchCapitalStatisticsListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.search_capital_statistics_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("资金统计搜索");
        setLeftBtnVisible();
        initView();
        setListener();
    }

    /*
    * view
    * */
    public void initView() {
        View view = getView();

        noDataLayout = (LinearLayout) view.findViewById(R.id.capital_statistics_list_layout_no_data);
        listView = (XListView) view.findViewById(R.id.capital_statistics_list_layout_list);

        adapter = new CapitalStatisticsAdapter(activity);
        // The adapter starts empty and gets projects only through refreshAdapter.
        listView.setAdapter(adapter);

        searchInput = (EditText) view.findViewById(R.id.search_edit);

        //获取焦点输入键盘
        final Timer timer = new Timer();
        // Runs once, 300 ms later, on the Timer's own thread. The timer is cancelled after the task runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard with the forced-show flag, so it appears for the
                // search box without a tap.
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 300);


    }

    /*
    * 设置监听
    * */
    public void setListener() {//设置监听

        // Load-more starts off; ListCallback turns it on only after a full page of 10 rows
        // arrives.
        listView.setPullLoadEnable(false); //上拉加载,当不足一页时隐藏
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank or space-only text starts no search, yet the action is still reported as
                // handled by returning true.
                if (!StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                    // A new search always starts at page 1, so ListCallback clears the old results
                    // before showing the new ones.
                    pageNumber = 1;
                    initList(true);
                    //隐藏键盘
                    View view = activity.getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
        Intent intent = new Intent(activity, CapitalAffiliatedBankListActivity.class);
        // The row id, cast to int, indexes projects; that project's id goes to the next screen as
        // the "id" extra.
        intent.putExtra("id", projects.get((int) id).getId());
        startActivity(intent);
    }

    /*
    * 初始化列表
    * */
    public void initList(boolean isCanCance) {
        // The page is sent as a string, for example "2" on the first load-more; the name is sent
        // untrimmed, though the editor listener checks the trimmed text.
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", getUser(activity).getUserId());
        map.put("page", "" + pageNumber);
        map.put("name", searchInput.getText().toString());
        // isCanCance is true only for a new search; refresh, load-more and a result from another
        // screen pass false.
        ListCallback request = new ListCallback(activity, getResources().getString(R.string.please_wait_a_latter), true, isCanCance);
        request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/FundStatistics/project_lists", map);
    }

    /*
    * 刷新列表
    * */
    private void refreshAdapter() {
        adapter.setList(projects);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK reloads using the current pageNumber: on page 1 the list
        // is replaced, and on a later page the rows are appended.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            initList(false);
        }
    }

    /*
   * 停止刷新
   * */
    private void stopLoading() {
        // Stops both the footer and the header loading indicator, whichever one started the
        // request.
        listView.stopLoadMore();
        listView.stopRefresh();
    }
    @Override
    public void onRefresh() {
        pageNumber = 1;
        initList(false);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; for example, after page 1 a load-more asks for
        // page 2, and its reply is appended.
        pageNumber++;
        initList(false);
    }

    private class ListCallback extends ApiRequest<List<FundAccount>> {

        /**
         * Captured when initList builds the callback; if pageNumber changes before the reply
         * arrives, both handlers ignore the reply. For example, a load-more for page 3 followed by
         * a refresh drops the page-3 reply.
         */
        private final int requestPage = pageNumber;

        public ListCallback(Activity activity, String msg, boolean showProgress, boolean isCanCance) {
            super(activity, msg, showProgress, isCanCance);
        }

        @Override
        public List<FundAccount> parJson(JSONObject json) {
            // Stays null when "data" is missing, and lastError is then set, so onSuccess only
            // stops loading and, on page 1, clears.
            List<FundAccount> array = null;
            try {
                //解析内容部分数据
                array = JSON.parseArray(json.getString("data"), FundAccount.class);
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }

            return array;
        }

        @Override
        public void onSuccess(List<FundAccount> works) {
            if (requestPage != pageNumber) {
                return;
            }
            stopLoading();
            // Page 1 replaces the list: the adapter is cleared and projects dropped before the new
            // rows become the list.
            if (pageNumber == 1) {//清空
                adapter.clear();
                projects = null;
            }

            if (lastError == null) {
                if (works != null) {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    listView.setPullRefreshEnable(true);

                    //上拉加载的状态
                    if (works.size() < 10) { //一页有10条数据
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }

                    if (projects == null) {//无数据
                        // On page 1 the reply list itself becomes projects, and later pages are
                        // added into that same list.
                        projects = works;
                    } else {//更多
                        projects.addAll(works);
                    }

                    refreshAdapter();
                    // An empty first page leaves the list visible but also shows the no-data
                    // layout.
                    if (projects.size() < 1) { //为空时
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                } else {//null

                    // A null list stops load-more and leaves the rows and views as they were.
                    listView.setPullLoadEnable(false);

                }
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            if (requestPage != pageNumber) {
                return;
            }
            stopLoading();
            // A failed refresh or new search empties the list; a failed load-more keeps the rows
            // already shown.
            if (pageNumber == 1) {//清空
                adapter.clear();
                projects = null;
            }
            listView.setPullLoadEnable(false);

            // Refresh is turned off only when nothing is listed; a later successful search turns
            // it back on.
            if (projects == null || projects.size() < 1) { //为空时
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(false);
            }
        }
    }

}
