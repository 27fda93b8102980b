/*
 * Shows latest-progress content split by project category. It requests the category list from the
 * server and puts an all-categories entry with an empty id first. It then builds one
 * LatestProgressListItemFragment per category inside a ViewPager, with the same titles in a
 * horizontal scroll menu and in a drop-down grid opened by the arrow text. selectedIndex is the
 * shared cursor: a grid tap or a menu callback sets it, a page swipe forwards the new position to
 * the menu, and onResume uses it to reload the current page when the global AppConfig.needRefresh
 * flag is set. onDestroy deletes files from the app cache directory.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.HorizontalScrollMenu;
import com.draroren.pm.ui.widget.adapter.AbFragmentPagerAdapter;
import com.draroren.pm.ui.widget.adapter.MenuItemsList;
import com.draroren.pm.ui.widget.adapter.TextListAdapter;
import com.draroren.pm.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名：LatestProgressListFragment
 * @描述：最新进展Fragment
 */
@SuppressLint("ValidFragment")
public class LatestProgressListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {

    /**
     * One page per category, in the same order as categories; null until the first successful
     * category load.
     */
    public ArrayList<Fragment> fragments;

    private HorizontalScrollMenu categoryMenu;
    private ViewPager pager;
    private TextView selectedText;
    private RelativeLayout gridLayout;
    private GridView gridView;
    /**
     * Index into categories, fragments and the grid; 0 is the all-categories entry.
     */
    private int selectedIndex;
    private TextListAdapter menuAdapter;
    private List<Attachment> categories;
    private String[] categoryTitles;
    private LinearLayout noDataLayout;

    public LatestProgressListFragment() {
    }

    public LatestProgressListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.latest_progress_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("最新进展");
        setLeftBtnVisible();
        initView();
        // Runs after initView because the reply fills the views found there.
        loadCategories();
        setClickListeners();
    }

    public void initView() {
        View root = getView();
        noDataLayout = (LinearLayout) root
                .findViewById(R.id.list_layout_no_data);
        pager = (ViewPager) root
                .findViewById(R.id.latest_progress_list_layout_pager);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        categoryMenu = (HorizontalScrollMenu) root
                .findViewById(R.id.latest_progress_list_layout_hsm_container);
        categoryMenu.setRefreshListener(this);
        selectedText = (TextView) root
                .findViewById(R.id.latest_progress_list_layout_right);
        gridLayout = (RelativeLayout) root
                .findViewById(R.id.latest_progress_list_layout_grid_layout);
        gridView = (GridView) root
                .findViewById(R.id.latest_progress_list_layout_grid);
        menuAdapter = new TextListAdapter(activity);
        gridView.setAdapter(menuAdapter);
    }

    private void setClickListeners() {
        gridLayout.setOnClickListener(this);
        selectedText.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onItemClick(parent, view, position, id);
        // The tapped row's id is used as the index into categories; the chosen name becomes the
        // grid's label, and the index goes to the scroll menu before the grid closes.
        selectedIndex = (int) id;
        menuAdapter.setText(categories.get(selectedIndex).getName());
        menuAdapter.notifyDataSetChanged();
        categoryMenu.curr(selectedIndex);
        gridLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.latest_progress_list_layout_right:
            // The arrow text toggles the grid. Opening it scrolls the grid so the selected
            // category sits at the top, and the background swaps between the two arrow images to
            // match the open or closed state.
            if (gridLayout.getVisibility() == View.GONE) {
                selectedText
                        .setBackgroundResource(R.mipmap.good_news_list_arrow);
                gridLayout.setVisibility(View.VISIBLE);
                gridView.smoothScrollToPositionFromTop(selectedIndex, 0);
            } else {
                selectedText
                        .setBackgroundResource(R.mipmap.good_news_list_arrow_down);
                gridLayout.setVisibility(View.GONE);
            }
            break;
        // Tapping the area around the grid closes it, the same way the arrow does.
        case R.id.latest_progress_list_layout_grid_layout:
            selectedText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
            gridLayout.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.i("呵呵-------------");
        // 检查是否需要进行数据更新
        if (fragments != null && fragments.size() > this.selectedIndex) {
            // The enclosing check skips this until categories have loaded (fragments is null
            // before that) and keeps selectedIndex within the page list.
            LatestProgressListItemFragment fragment = (LatestProgressListItemFragment) fragments
                    .get(this.selectedIndex);
            // needRefresh is a static flag shared across the app; clearing it here means only one
            // resumed list reloads each time it is set.
            if (AppConfig.needRefresh) {
                AppConfig.needRefresh = false;
                fragment.initList(false);
            }
        }
    }

    private void setupViewPager() {
        final int counter = categories.size();
        // Existing pages are reused whenever the category count is unchanged, so reuse is decided
        // by the count alone. Otherwise a new fragment is made for every category, each with that
        // category's id as "project_id" (empty for the all entry).
        if (fragments == null || fragments.size() < 1
                || fragments.size() != counter) {
            fragments = new ArrayList<Fragment>();
            for (int index = 0; index < counter; index++) {
                Bundle bundle = new Bundle();
                bundle.putString("project_id", categories.get(index).getId());
                LatestProgressListItemFragment latestProgressListItemFragment = new LatestProgressListItemFragment(
                        activity);
                latestProgressListItemFragment.setArguments(bundle);
                fragments.add(latestProgressListItemFragment);
            }
        }
        // Titles are rebuilt on every call; onSuccess reads categoryTitles afterwards to build the
        // scroll menu.
        categoryTitles = new String[counter];
        for (int index = 0; index < counter; index++) {
            categoryTitles[index] = categories.get(index).getName();
        }
        AbFragmentPagerAdapter mAbFragmentPagerAdapter = new AbFragmentPagerAdapter(
                getChildFragmentManager(), fragments, categoryTitles);
        pager.setAdapter(mAbFragmentPagerAdapter);
        // The limit equals the page count, so no page is destroyed while swiping; for example, 4
        // server categories plus the all entry give 5 pages kept alive.
        pager.setOffscreenPageLimit(counter);
    }

    /**
     * Called by the scroll menu when a category is chosen there: it updates the grid label, moves
     * the pager to that page and closes the grid with the down arrow.
     */
    @Override
    public void refreshList(int position) {
        this.selectedIndex = position;
        this.menuAdapter.setText(this.categories.get(this.selectedIndex)
                .getName());
        this.menuAdapter.notifyDataSetChanged();
        setTxt();
        this.selectedText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
        this.gridLayout.setVisibility(View.GONE);
    }

    public void setTxt() {
        pager.setCurrentItem(this.selectedIndex);
    }

    private void loadCategories() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(this.activity).getUserId());
        CategoryListCallback callback = new CategoryListCallback(this.activity,
                "请稍候...", true, true);
        callback.getJsonObjectRequest(
                "http://api.example/index.php?s=/Jmobile/DataCount/two_classify", params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing the current time makes every file last modified before this moment count as
        // expired, so each destroy clears nearly the whole cache directory; the returned count is
        // not used.
        deleteExpiredFiles(activity.getCacheDir(), System.currentTimeMillis());
    }

    private int deleteExpiredFiles(File file, long expiredTime) {
        int deletedFiles = 0;
        if (file != null && file.isDirectory()) {
            try {
                // listFiles can return null for a directory that cannot be read; the exception
                // this causes is caught below, and the count gathered so far is returned.
                for (File child : file.listFiles()) {
                    // Subdirectories are emptied first so that the delete below can remove them;
                    // File.delete returns false for a directory that still has entries, and such
                    // failures are not counted.
                    if (child.isDirectory()) {
                        deletedFiles += deleteExpiredFiles(child, expiredTime);
                    }
                    if (child.lastModified() < expiredTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private class CategoryListCallback extends
            ApiRequest<List<Attachment>> {

        public CategoryListCallback(Activity activity, String messageTip,
                boolean showProgress, boolean hasTip) {
            super(activity, messageTip, showProgress, hasTip);
        }

        @Override
        public List<Attachment> parJson(JSONObject response) {
            List<Attachment> items = new ArrayList<Attachment>();
            try {
                // "data" must be an array of objects, each carrying string fields id and name.
                JSONArray jsonArray = response.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject j = jsonArray.getJSONObject(i);
                    Attachment entity = new Attachment();
                    entity.setId(j.getString("id"));
                    entity.setName(j.getString("name"));
                    items.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One malformed entry discards the whole list, so onSuccess shows the no-data view
                // and the previous categories stay.
                items = null;
            }
            return items;
        }

        @Override
        public void onSuccess(List<Attachment> response) {
            noDataLayout.setVisibility(response != null ? View.GONE : View.VISIBLE);
            if (response != null) {
                categories = response;
                Attachment all = new Attachment();
                all.setId("");
                all.setName("全部");
                // The all entry goes in at index 0, so the server's first category becomes index 1
                // in the menu, the grid and the pager; the reply list itself is changed and kept
                // as categories.
                categories.add(0, all);
                menuAdapter.setList(categories);
                setupViewPager();
                // Built after setupViewPager because that call is what fills categoryTitles.
                categoryMenu
                        .setAdapter(new MenuItemsList(categoryTitles));
            }

        }

        @Override
        public void onFailed(VolleyError response) {
            // A failed request shows the no-data view but leaves any pager and menu from an
            // earlier load in place.
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the scroll menu in step with swipes in the pager.
            categoryMenu.curr(position);
        }
        
    }

}
