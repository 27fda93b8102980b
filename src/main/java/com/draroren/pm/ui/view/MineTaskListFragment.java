/*
 * Lists the user's tasks as one page per project. loadProjects fetches the projects, and
 * ProjectListRequest parses them into id/name pairs, fills the grid adapter, builds one
 * MineTaskListItemFragment per project for the ViewPager, and then gives the horizontal menu the
 * same titles. The grid, the menu and the pager share currentIndex: a grid pick or a menu callback
 * moves the others, and a page swipe moves the menu. On resume the current page reloads when
 * AppConfig.needRefresh is set, and on destroy the cache directory is pruned.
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
import com.draroren.pm.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineTaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        HorizontalScrollMenu.RefreshListener
{

    private ViewPager viewPager;
    private HorizontalScrollMenu menu;
    /**
     * Index into projectList, fragments and tabTitles, shared by the grid, the menu and the pager.
     */
    private int currentIndex;
    /**
     * Stays null until the project list loads; onResume checks for this before touching a page.
     */
    public ArrayList<Fragment> fragments;
    private String[] tabTitles;
    private TextView arrowButton;
    private RelativeLayout gridLayout;
    private GridView gridView;
    private TextListAdapter categoryAdapter;
    private List<Attachment> projectList;
    private LinearLayout noDataLayout;

    public MineTaskListFragment()
    {

    }

    public MineTaskListFragment(Activity activity)
    {
        this.activity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.mine_task_list_layout,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setTitle("我的任务");
        setLeftBtnVisible();
        initView();
        loadProjects();
        setClickListeners();
    }

    public void initView()
    {
        View view=getView();
        noDataLayout= (LinearLayout) view.findViewById(R.id.list_layout_no_data);
        viewPager=(ViewPager)view.findViewById(R.id.mine_task_list_layout_pager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        menu=(HorizontalScrollMenu)view.findViewById(R.id.mine_task_list_layout_hsm_container);
        menu.setRefreshListener(this);
        arrowButton=(TextView)view.findViewById(R.id.mine_task_list_layout_right);
        gridLayout=(RelativeLayout)view.findViewById(R.id.mine_task_list_layout_grid_layout);
        gridView=(GridView) view.findViewById(R.id.mine_task_list_layout_grid);
        categoryAdapter=new TextListAdapter(activity);
        gridView.setAdapter(categoryAdapter);
    }

    private void setClickListeners()
    {
        gridLayout.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        // The grid item id is used as the index into projectList.
        currentIndex=(int)id;
        categoryAdapter.setText(projectList.get(currentIndex).getName());
        categoryAdapter.notifyDataSetChanged();
        // Moves the horizontal menu to the picked project. The pager itself is moved in
        // refreshList through setTxt.
        menu.curr(currentIndex);
        gridLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.mine_task_list_layout_right:
                // Toggles the project grid and swaps the arrow icon. On opening, the grid scrolls
                // so that the current project sits at the top.
                if(gridLayout.getVisibility()==View.GONE)
                {
                    arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow);
                    gridLayout.setVisibility(View.VISIBLE);
                    gridView.smoothScrollToPositionFromTop(currentIndex, 0);
                }
                else
                {
                    arrowButton.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
                    gridLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.mine_task_list_layout_grid_layout:
                // Tapping the grid's surrounding layout closes the grid.
                gridLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.i("呵呵-------------");
        if(fragments!=null)
        {
            // Guards against an index beyond the page count. The flag is cleared before the
            // reload, so one setting of the flag triggers a single reload.
            if(fragments.size()>currentIndex)
            {
                MineTaskListItemFragment itemFragment=(MineTaskListItemFragment)fragments.get(currentIndex);
                if(AppConfig.needRefresh)
                {
                    AppConfig.needRefresh=false;
                    itemFragment.initList(false);
                }
            }
        }
    }

    private void setupViewPager()
    {
        int size=projectList.size();

        // Pages are rebuilt only when none exist or the project count changed. With the same
        // count, the existing fragments are kept.
        if(fragments==null||fragments.size()<1||fragments.size()!=size)
        {
            fragments=new ArrayList<Fragment>();
            for(int i=0;i<size;i++)
            {
                Bundle bundle=new Bundle();
                // Each page receives its project id through the fragment arguments.
                bundle.putString("project_id",projectList.get(i).getId());
                MineTaskListItemFragment fragment=new MineTaskListItemFragment(activity);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        // tabTitles is rebuilt on every call, and the menu adapter created after this call reads
        // it.
        tabTitles=new String[size];
        for(int i=0;i<size;i++)
        {
            tabTitles[i]=projectList.get(i).getName();
        }
        AbFragmentPagerAdapter abFragmentPagerAdapter=new AbFragmentPagerAdapter(getChildFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(abFragmentPagerAdapter);
        // Setting the limit to the project count keeps every page alive instead of recreating
        // pages as the user swipes.
        viewPager.setOffscreenPageLimit(size);
    }

    @Override
    public void refreshList(int i)
    {
        this.currentIndex=i;
        categoryAdapter.setText(projectList.get(currentIndex).getName());
        categoryAdapter.notifyDataSetChanged();
        setTxt();
        gridLayout.setVisibility(View.GONE);
    }

    public void setTxt()
    {
        viewPager.setCurrentItem(currentIndex);
    }

    private void loadProjects()
    {
        Map<String,Object> params=new HashMap<String,Object>();
        params.put("user_id",getUser(activity).getUserId());
        ProjectListRequest projectListRequest=new ProjectListRequest(activity,"请稍候...",true,true);
        projectListRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/MyMission/entryLists",params);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }
        @Override
        public void onPageSelected(int position)
        {
            // Keeps the menu in step when the user swipes pages.
            menu.curr(position);
        }
        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    private class ProjectListRequest extends ApiRequest<List<Attachment>>
    {

        public ProjectListRequest(Activity activity, String dialogText, boolean backTrack, boolean needDialog)
        {
            super(activity, dialogText, backTrack, needDialog);
        }

        @Override
        public List<Attachment> parJson(JSONObject object)
        {
            List<Attachment> attachments=new ArrayList<Attachment>();
            try
            {
                // A missing data array or a malformed entry makes the whole result null, which
                // onSuccess shows as no data.
                JSONArray array=object.getJSONArray("data");
                for(int i=0;i<array.length();i++)
                {
                    JSONObject jsonObject=array.getJSONObject(i);
                    Attachment attachment=new Attachment();
                    attachment.setId(jsonObject.getString("project_id"));
                    attachment.setName(jsonObject.getString("project_name"));
                    attachments.add(attachment);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                attachments=null;
            }
            return attachments;
        }

        @Override
        public void onSuccess(List<Attachment> attachments)
        {
            // Both a null list and an empty list show the no-data layout. An empty list still sets
            // up a pager with zero pages.
            noDataLayout.setVisibility(attachments==null||attachments.isEmpty()?View.VISIBLE:View.GONE);
            if(attachments!=null)
            {
                projectList=attachments;
                categoryAdapter.setList(projectList);
                setupViewPager();
                // Must follow setupViewPager, which fills tabTitles.
                menu.setAdapter(new MenuItemsList(tabTitles));
            }
        }

        @Override
        public void onFailed(VolleyError error)
        {
            // A failed request only shows the no-data layout; nothing else is loaded.
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The cutoff is the current time, so every cached file last modified before now is
        // removed. The returned count is ignored.
        File dir=activity.getCacheDir();
        long now=System.currentTimeMillis();
        deleteExpiredFiles(dir,now);
    }

    // Recursively deletes files modified before the given time; returns how many were deleted.
    private int deleteExpiredFiles(File rootDir, long time)
    {
        int del = 0;
        if(rootDir != null && rootDir.isDirectory())
        {
            try
            {
                // listFiles can return null on an I/O error. The resulting exception is caught
                // below, which ends the scan of that directory and keeps the count reached so far.
                for (File f : rootDir.listFiles())
                {
                    if (f.isDirectory())
                    {
                        // Children are handled first so that a directory may be empty when its own
                        // delete is tried. File.delete fails on a non-empty directory and is then
                        // not counted.
                        del += deleteExpiredFiles(f, time);
                    }

                    if (f.lastModified() < time)
                    {
                        if (f.delete())
                        {
                            // Example: two old files and a subdirectory holding one old file give
                            // 1 from the recursion, 1 for the emptied subdirectory and 2 for the
                            // files, a total of 4.
                            del++;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return del;
    }
}
