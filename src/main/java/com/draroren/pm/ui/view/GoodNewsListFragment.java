/*
 * Shows one pager page per project, each a GoodNewsListItemFragment, with a horizontal menu and a
 * drop-down grid of project names for picking among them. onActivityCreated binds the views,
 * requests the project list and then wires clicks. When the list arrives, ProjectListRequest
 * stores it in projects, fills the grid adapter, builds the pages and titles, and gives those
 * titles to the menu. selectedIndex is the shared position kept in step by a grid tap, a menu
 * selection and a pager swipe, all of which end in refreshList. The right button opens the read
 * list for the selected project, and destroying the fragment prunes the activity's cache
 * directory.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.HorizontalScrollMenu;
import com.draroren.pm.ui.widget.adapter.AbFragmentPagerAdapter;
import com.draroren.pm.ui.widget.adapter.MenuItemsList;
import com.draroren.pm.ui.widget.adapter.TextListAdapter;
import com.draroren.pm.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工程列表
 */
@SuppressLint("ValidFragment")
public class GoodNewsListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {


    /**
     * Holds one page per project in the same order as projects, so a page index is also an index
     * into projects and titles.
     */
    private ViewPager viewPager;

    /**
     * Null until the first successful project request; its order sets the order of pages, titles,
     * menu items and grid cells.
     */
    private List<Attachment> projects;

    /**
     * Position of the current project in projects, pages and menu; starts at 0 and changes only in
     * onItemClick and refreshList.
     */
    private int selectedIndex;

    private HorizontalScrollMenu menu;
    private TextListAdapter projectMenuAdapter;

    private GridView gridView;
    private TextView arrowButton;
    /**
     * Pages given to the pager adapter; setupViewPager reuses this list when the project count is
     * unchanged, so existing pages keep their state.
     */
    public ArrayList<Fragment> fragments;
    /**
     * Project names rebuilt by setupViewPager, used both as page titles and as the menu items.
     */
    private String[] titles;
    /**
     * Container of the project grid, shown and hidden as a drop-down panel; the arrow background
     * is switched to match its state.
     */
    private RelativeLayout gridLayout;
    private LinearLayout noDataLayout;

    public GoodNewsListFragment() {
    }

    /**
     * Stores the activity that later serves requests, adapters and intents; the no-argument
     * constructor leaves it to be set elsewhere.
     */
    public GoodNewsListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout's root is not given layout parameters from
        // container.
        return inflater.inflate(R.layout.good_news_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("喜报");
        setLeftBtnVisible();
        setRightBtnVisible();
        setRightBtnText("已读");
        // initView must run first. The request callbacks use the views and adapter it sets up, and
        // setClickListeners adds listeners to those same views.
        initView();
        loadProjects();
        setClickListeners();
    }

    /**
     * Opens the read list for the selected project with its id and name, e.g. with 3 projects and
     * selectedIndex 1 the second project's id is sent. Before projects load, or if selectedIndex
     * is out of range, it sends an empty id and a fixed title instead.
     */
    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        if (projects != null && projects.size() > selectedIndex) {
            Intent detailIntent = new Intent(activity,
                    GoodNewsReadListActivity.class);
            detailIntent.putExtra("project_id", projects.get(selectedIndex).getId());
            detailIntent.putExtra("title", projects.get(selectedIndex).getName());
            startActivity(detailIntent);
        }
        else{
            Intent detailIntent = new Intent(activity,
                    GoodNewsReadListActivity.class);
            detailIntent.putExtra("project_id", "");
            detailIntent.putExtra("title", "已读");
            startActivity(detailIntent);
        }
    }

    /**
     * Finds views under getView(), so it can only run after onCreateView has returned a view; the
     * grid adapter starts empty and is filled by setList once projects arrive.
     */
    public void initView() {
        View view = getView();
        noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        viewPager = (ViewPager) view.findViewById(R.id.good_news_list_layout_pager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        menu = (HorizontalScrollMenu) view.findViewById(R.id.good_news_list_layout_hsm_container);
        // Selections made on the menu call back into refreshList.
        menu.setRefreshListener(this);
        arrowButton = (TextView) view.findViewById(R.id.good_news_list_layout_right);
        gridLayout = (RelativeLayout)view.findViewById(R.id.good_news_list_layout_grid_layout);
        gridView = (GridView) view
                .findViewById(R.id.good_news_list_layout_grid);
        projectMenuAdapter = new TextListAdapter(activity);
        gridView.setAdapter(projectMenuAdapter);
    }

    /**
     * The fragment itself takes clicks on the grid panel and the arrow through onClick, and taps
     * on grid cells through onItemClick.
     */
    private void setClickListeners() {
        gridLayout.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);
        // The row id, not the position, is used as the index into projects.
        selectedIndex = (int) id;
        // Gives the chosen name to the grid adapter and redraws the grid.
        projectMenuAdapter.setText(projects.get(selectedIndex).getName());
        projectMenuAdapter.notifyDataSetChanged();
        // menu.curr calls refreshList, which moves the pager and resets the arrow.
        menu.curr(selectedIndex);
        gridLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The arrow toggles the grid panel: opening sets the up-arrow background, closing sets the
        // down-arrow. A click on the panel's container closes it.
        switch (v.getId()) {
            case R.id.good_news_list_layout_right:
                if (gridLayout.getVisibility() == View.GONE) {
                    arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow);
                    gridLayout.setVisibility(View.VISIBLE);
                    // Scrolls the grid so the selected project's cell sits at the top, with zero
                    // offset.
                    gridView.smoothScrollToPositionFromTop(selectedIndex, 0);
                } else {
                    arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
                    gridLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.good_news_list_layout_grid_layout:
                arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
                gridLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * init viewpager
     */
    private void setupViewPager() {
        // Builds one GoodNewsListItemFragment per project, each getting its id as the project_id
        // argument, unless fragments already has the same count. For example, going from 3 to 4
        // projects rebuilds all four pages, while 3 to 3 keeps the existing pages and their
        // arguments.
        int fragmentSize = projects.size();
        // A null or empty list is also rebuilt; with zero projects the loop adds nothing and the
        // pager gets an empty adapter.
        if (fragments == null || fragments.size() < 1
                || fragments.size() != fragmentSize) {
            fragments = new ArrayList<Fragment>();
            for (int i = 0; i < fragmentSize; i++) {
                Bundle bundle = new Bundle();
                bundle.putString("project_id", projects.get(i).getId());
                GoodNewsListItemFragment fragment = new GoodNewsListItemFragment(
                        activity);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        // Titles are rebuilt on every call, so menu labels follow the newest names even when pages
        // are reused.
        titles = new String[fragmentSize];
        for (int i = 0; i < fragmentSize; i++) {
            titles[i] = projects.get(i).getName();
        }
        // A new adapter is set on each call; using the child fragment manager ties the pages to
        // this fragment.
        AbFragmentPagerAdapter mAdapter = new AbFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(mAdapter);
        // An off-screen limit equal to the page count keeps every page alive once created, so
        // swiping back does not recreate it.
        viewPager.setOffscreenPageLimit(fragmentSize);
    }

    @Override
    public void refreshList(int arg0) {
        selectedIndex = arg0;
        projectMenuAdapter.setText(projects.get(selectedIndex).getName());
        projectMenuAdapter.notifyDataSetChanged();
        setTxt();
        arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
        gridLayout.setVisibility(View.GONE);
    }

    /**
     * Moves the pager to selectedIndex; no text is changed.
     */
    public void setTxt() {
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Only page selection is used; scroll progress and scroll-state changes are ignored.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int id) {
            // The menu highlight and selectedIndex (through refreshList) follow a swipe.
            menu.curr(id);
        }

    }

    /**
     * Requests the list of projects shown as tabs.
     */
    private void loadProjects() {
        // Sends only the current user's id. The request is built with needDialog and cancelable
        // both true, and its callbacks set up the pager and menu.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(activity).getUserId());
        new ProjectListRequest(activity, "请稍候...", true, true)
                .getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Projectitem/good_project_list", map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the current time, so every cache file modified before now is removed.
        clearCacheFiles(activity.getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Recursively deletes files modified before the given time and returns how many were deleted.
     */
    private int clearCacheFiles(File dir, long numDays) {
        // numDays is compared with File.lastModified(), which is in milliseconds since the epoch;
        // onDestroy passes the current time.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // An exception here, including from a null listing of an unreadable directory, is
                // printed and ends the scan of this directory while keeping the count so far.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // A subdirectory's children are pruned first, so an emptied subdirectory
                        // can then be deleted itself; delete() on a directory that still has files
                        // fails and is not counted.
                        deletedFiles += clearCacheFiles(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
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


    @Override
    public void onResume() {
        super.onResume();
        Logger.i("呵呵-------------");
        // After pages exist, each resume reloads the selected page without a cancelable dialog;
        // before projects load, fragments is null and nothing happens.
        if (fragments != null && fragments.size() > selectedIndex)
            ((GoodNewsListItemFragment) fragments.get(selectedIndex))
                    .initList(false);
    }

    /**
     * Turns the project response into Attachments and, on success, drives the pager and menu
     * setup.
     */
    private class ProjectListRequest extends ApiRequest<List<Attachment>> {

        public ProjectListRequest(Activity activity, String hintStr,
                                  boolean needDialog, boolean cancelable) {
            super(activity, hintStr, needDialog, cancelable);
        }

        @Override
        public List<Attachment> parJson(JSONObject jsonObject) {
            List<Attachment> list = new ArrayList<Attachment>();
            try {
                JSONArray data = jsonObject.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Attachment al = new Attachment();
                    al.setId(object.getString("id"));
                    al.setName(object.getString("name"));
                    list.add(al);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
            return list;
        }

        @Override
        public void onSuccess(List<Attachment> result) {
            // The no-data view is shown when there are no projects to display.
            if (result != null) {
                // A null result skips this block, so projects from an earlier load stay in place.
                projects = result;
                projectMenuAdapter.setList(projects);
                setupViewPager();
                // The menu is built from titles, so setupViewPager must run before this line.
                menu.setAdapter(new MenuItemsList(titles));
            }
            // For example, a null result after an earlier load of 3 projects keeps the no-data
            // view hidden; it shows only if nothing has loaded or the list is empty.
            noDataLayout.setVisibility(projects == null || projects.isEmpty()
                    ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onFailed(VolleyError error) {
            // The pager and menu are left as they were; only the no-data view is shown.
            noDataLayout.setVisibility(View.VISIBLE);
        }

    }


}
