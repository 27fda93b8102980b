/*
 * Builds the home screen: it requests a per-user summary from the server, parses it into a
 * NewsCategoryConfig, and renders good-news and exception counts plus a grid of project
 * categories. The data flows from initList through HomeDataTask.parJson into onSuccess, which
 * stores the result in homeData and calls showHomeData. The views must be looked up in initViews
 * before listeners are attached or any result is shown. A reload is triggered on activity
 * creation, on every resume and on every hide/show change. Taps on the counters or grid open the
 * matching list activities, and grid taps read categories from homeData.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Category;
import com.draroren.pm.core.entity.NewsCategoryConfig;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.adapter.HomeProjectGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is suppressed because of the extra constructor that takes an
 * Activity.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private LinearLayout completedProjectLayout;// 已验收工程层
    private GridView gridList;// grid
    private HomeProjectGridAdapter categoryAdapter;

    private LinearLayout goodNewsLayout;// 好消息层
    private LinearLayout exceptionLayout;// 异常消息层
    private TextView goodNewsNum;// 好消息数量
    private TextView exceptionNum;// 异常消息个数

    private LinearLayout topLayout;// 整个好异常消息的上层
    private LinearLayout loadingLayout;// 等待层
    private LinearLayout noDataLayout;// 错误层

    /**
     * Stays null until the first successful, non-null parse, and is then replaced as a whole on
     * each later success.
     */
    private NewsCategoryConfig homeData;

    public HomeFragment() {
    }

    public HomeFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.home_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.home);// 设置标题
        // initViews must run first, because setClickListeners and the request callbacks use the
        // fields it fills.
        initViews();// 初始化控件
        setClickListeners();// 监听
        // onResume runs after this and also calls initList, so the first display issues two
        // requests.
        initList(false);
    }

    /**
     * 初始化显示控件
     */
    private void initViews() {
        View view = getView();
        completedProjectLayout = (LinearLayout) view.findViewById(R.id.home_layout_completed_project_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.home_layout_loading);
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        topLayout = (LinearLayout) view.findViewById(R.id.home_layout_top);
        goodNewsLayout = (LinearLayout) view.findViewById(R.id.home_layout_good_news_layout);
        goodNewsNum = (TextView) view.findViewById(R.id.home_layout_good_news_num);
        exceptionLayout = (LinearLayout) view.findViewById(R.id.home_layout_exception_layout);
        exceptionNum = (TextView) view.findViewById(R.id.home_layout_exception_num);
        gridList = (GridView) view.findViewById(R.id.home_layout_grid_list);
        categoryAdapter = new HomeProjectGridAdapter(activity);
        gridList.setAdapter(categoryAdapter);
    }

    /**
     * 监听
     */
    private void setClickListeners() {
        // Passing this compiles only because BaseFragment supplies a View.OnClickListener.
        // setOnClickListener also makes each view clickable, so the setClickable(false) calls in
        // showHomeData work only because they run later, from the request callback.
        completedProjectLayout.setOnClickListener(this);
        goodNewsLayout.setOnClickListener(this);
        exceptionLayout.setOnClickListener(this);
        gridList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids with no matching case, such as those of the base class, do nothing here.
        switch (v.getId()) {
            case R.id.home_layout_good_news_layout:// 好消息
                startActivity(new Intent(activity, GoodNewsListActivity.class));
                break;

            case R.id.home_layout_exception_layout:// 异常消息
                startActivity(new Intent(activity, ExceptionListActivity.class));
                break;

            case R.id.home_layout_completed_project_layout:// 已验收工程
                startActivity(new Intent(activity, CompletedProjectListActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        super.onItemClick(arg0, arg1, arg2, id);
        // This needs homeData to be loaded. Grid items exist only after the adapter has been given
        // homeData's category list.
        Intent intent = new Intent(activity, ProjectListActivity.class);
        // The row id is used as an index into homeData's category list, so it must match the
        // position in the list handed to the adapter in showHomeData.
        intent.putExtra("type_id", homeData.getCategoryList().get((int) id).getId());
        intent.putExtra("title", homeData.getCategoryList().get((int) id).getName());
        startActivity(intent);
    }

    /**
     * isStart is only forwarded to ApiRequest. getUser(activity) must return a user, because its
     * id is sent as user_id.
     */
    public void initList(boolean isStart) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(activity).getUserId());
        new HomeDataTask(activity, getResources().getString(R.string.please_wait_a_latter), true, isStart)
                .getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Index/index", map);
    }

    private void showHomeData() {
        // The counts are written first, and the permission branches below may then overwrite one
        // of them with "0".
        goodNewsNum.setText(homeData.getGoodNews());
        exceptionNum.setText(homeData.getAbnormalNews());
        categoryAdapter.setList(homeData.getCategoryList());

        // The flags are compared as strings. Any value other than "0" or "1" falls to the final
        // else and counts as permitted. For example, good "0" and abnormal "2" shows both panels
        // as enabled.
        if ("0".equals(homeData.getGoodNewsPower()) && "0".equals(homeData.getAbnormalNewsPower())) {
            // 两个都没权限
            topLayout.setVisibility(View.GONE);
        } else if ("0".equals(homeData.getGoodNewsPower()) && "1".equals(homeData.getAbnormalNewsPower())) {
            topLayout.setVisibility(View.VISIBLE);
            // A colour resource is used as a flat background to grey out the panel, and clickable
            // is cleared so taps are ignored.
            goodNewsLayout.setBackgroundResource(R.color.home_no);
            goodNewsNum.setText("0");
            goodNewsLayout.setClickable(false);
            exceptionNum.setText(homeData.getAbnormalNews());
            exceptionLayout.setBackgroundResource(R.drawable.exception_selector);
            exceptionLayout.setClickable(true);

        } else if ("1".equals(homeData.getGoodNewsPower()) && "0".equals(homeData.getAbnormalNewsPower())) {
            topLayout.setVisibility(View.VISIBLE);
            goodNewsNum.setText(homeData.getGoodNews());
            goodNewsLayout.setBackgroundResource(R.drawable.good_news_seletor);
            goodNewsLayout.setClickable(true);
            exceptionLayout.setBackgroundResource(R.color.home_no);
            exceptionNum.setText("0");
            exceptionLayout.setClickable(false);
        } else {
            // 2个都有权限
            topLayout.setVisibility(View.VISIBLE);
            goodNewsLayout.setBackgroundResource(R.drawable.good_news_seletor);
            goodNewsLayout.setClickable(true);
            exceptionLayout.setBackgroundResource(R.drawable.exception_selector);
            exceptionLayout.setClickable(true);
        }

        // A second pass decides whether to show the empty state. With both flags "0" and no
        // categories, everything is hidden and noDataLayout is shown. With both flags "0" and
        // three categories, the top stays hidden but the grid is visible.
        if ("0".equals(homeData.getGoodNewsPower()) && "0".equals(homeData.getAbnormalNewsPower())
                && (homeData.getCategoryList() == null || homeData.getCategoryList().size() < 1)) {
            // 没数据
            topLayout.setVisibility(View.GONE);
            gridList.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // 有数据
            if (homeData.getCategoryList() == null || homeData.getCategoryList().size() < 1) {
                // 没有工程
                gridList.setVisibility(View.GONE);
            } else {
                // 有工程
                gridList.setVisibility(View.VISIBLE);
            }
            // This clears an empty state left by an earlier onFailed or an earlier empty result.
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is not checked, so the data is reloaded both when the fragment is hidden and when
        // it is shown.
        initList(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initList(false);
    }

    /**
     * As an inner class it writes the fragment's homeData and views directly from its callbacks.
     */
    private class HomeDataTask extends ApiRequest<NewsCategoryConfig> {

        public HomeDataTask(Activity activity, String waitMessage, boolean isCancle, boolean isStart) {
            super(activity, waitMessage, isCancle, isStart);
        }

        @Override
        public NewsCategoryConfig parJson(JSONObject json) {
            NewsCategoryConfig config = null;
            try {
                // config is created before any parsing; a parse error discards it and returns null
                // together with lastError.
                config = new NewsCategoryConfig();
                // getString and getJSONArray throw on a missing key, so a single absent field
                // fails the whole parse. Every category needs id, name, color and icon. An empty
                // category array gives an empty list.
                JSONObject data = json.getJSONObject("data");
                config.setGoodNews(data.getString("good_news"));// 好消息
                config.setAbnormalNews(data.getString("abnormal_news"));// 异常消息
                config.setAbnormalNewsPower(data.getString("abnormal_news_power"));// 异常消息权限
                config.setGoodNewsPower(data.getString("good_news_power"));// 好消息权限

                List<Category> list = new ArrayList<Category>();
                JSONArray array = data.getJSONArray("category");
                JSONObject object = null;
                Category category = null;
                for (int i = 0; i < array.length(); i++) {
                    object = array.getJSONObject(i);
                    category = new Category();
                    category.setId(object.getString("id"));
                    category.setName(object.getString("name"));
                    category.setColor(object.getString("color"));
                    category.setIcon(object.getString("icon"));
                    list.add(category);
                }
                config.setCategoryList(list);
            } catch (JSONException e) {
                e.printStackTrace();
                // lastError is the inherited field in which a parse failure is recorded, alongside
                // the null return.
                lastError = new VolleyError("JSON解析错误");
                config = null;
            }
            return config;
        }

        @Override
        public void onSuccess(NewsCategoryConfig data) {
            // Both layers are hidden before rendering, and showHomeData may make noDataLayout
            // visible again. A null result leaves the previous homeData and views as they were.
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (data != null) {
                homeData = data;
                showHomeData();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Only the empty state and the loader change here. The grid and the counters keep
            // whatever a previous success showed.
            noDataLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            showToast(error.getMessage(), activity);
        }

    }

}
