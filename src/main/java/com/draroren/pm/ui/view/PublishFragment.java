/*
 * Hosts a publishing screen with two tabs: a pager whose first page is always the work-status
 * page, plus a project-status page only when the user's progress-report power is exactly "1".
 * onActivityCreated looks up the views, wires the listeners and then builds the pager, in that
 * order, because the listeners and the adapter use the views that initViews finds. Tab clicks and
 * page selections both go through selectTab, which keeps currentTab and the tab text colours
 * matched to the pager's page. onActivityResult uses currentTab to pass results to the page the
 * user is on.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.ui.widget.adapter.MyFragmentPagerAdapter;
import com.draroren.pm.utils.Logger;

import java.util.ArrayList;

/**
 * The lint suppression lets this fragment keep a constructor with arguments beside the no-argument
 * one.
 */
@SuppressLint("ValidFragment")
public class PublishFragment extends BaseFragment {

    //标签布局
    private LinearLayout projectStatusLayout, workStatusLayout;
    /**
     * Shown and hidden together with the project-status tab.
     */
    private ImageView divider;
    //文字
    private TextView projectStatusText, workStatusText;
    //页面滑动
    private ViewPager viewPager;
    // fragment存放集合
    private ArrayList<Fragment> fragments = new ArrayList<>();
    //页面适配器
    private MyFragmentPagerAdapter pagerAdapter;

    // tab的位置
    private int tabPadding, tabSpacing=0;

    /**
     * The listener stores the pager's scroll state here in onPageScrollStateChanged and the
     * selected page index in onPageSelected, so its meaning depends on which callback ran last;
     * onPageSelected reads it as the animation's start step.
     */
    private int scrollState =0;

    //当前tab
    private int currentTab = 0;
    //工作状态
    private WorkStatusFragment workStatusFragment;
    //项目状态
    private UpdateProjectStatusFragment updateProjectStatusFragment;

    public PublishFragment(){}

    /**
     * Stores the host activity in the inherited field, which getUser and both child pages are
     * given.
     */
    public PublishFragment(Activity activity){
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.publish_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("发布");
        setLeftBtnVisible();
        // initViews must run first: setClickListeners and setupViewPager both use the views it
        // looks up.
        initViews();
        setClickListeners();
        setupViewPager();
    }
    /**
     * 初始化view
     */
    private void initViews() {
        View view = getView();
        divider = (ImageView) view.findViewById(R.id.xian);
        projectStatusLayout = (LinearLayout) view.findViewById(R.id.publish_layout_project_status);
        projectStatusText = (TextView) view.findViewById(R.id.publish_layout_project_status_text);
        workStatusLayout = (LinearLayout) view.findViewById(R.id.publish_layout_work_status);
        workStatusText = (TextView) view.findViewById(R.id.publish_layout_work_status_text);
        viewPager = (ViewPager) view.findViewById(R.id.publish_layout_viewpager);

        // Only the exact string "1" counts as having progress-report power; null or any other
        // value hides the project-status tab and its divider.
        if ("1".equals(getUser(activity).getProgressReportPower())){//有进度上报权限
            projectStatusLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }else {//无项目状态
            projectStatusLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

    }

    /**
     * viewpager配置
     */
    private void setupViewPager() {
        // The list is cleared so a repeated call does not append pages behind the old ones.
        if (fragments.size() != 0)
            fragments.clear();

            workStatusFragment = new WorkStatusFragment(activity);
            fragments.add(workStatusFragment);

            // This is the same "1" check as in initViews, so the second page exists only when its
            // tab is visible; without the power the pager has one page and
            // updateProjectStatusFragment is not assigned.
            if ("1".equals(getUser(activity).getProgressReportPower())){//有进度上报权限
                updateProjectStatusFragment = new UpdateProjectStatusFragment(activity);
                fragments.add(updateProjectStatusFragment);
            }
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // The highlighted tab and the pager both start on the work-status page.
        selectTab(0);
        viewPager.setCurrentItem(0);
    }

    /**
     * Slides the pager with a translate animation when a page is selected and keeps the tab
     * highlight in step.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Both widths are computed once, when the listener is built; for example, spacing 10 and
         * padding 20 give a step of 40 and a double step of 80.
         */
        int stepWidth = tabSpacing * 2 + tabPadding;
        int doubleStepWidth = stepWidth * 2;

        @Override
        public void onPageScrollStateChanged(int arg0) {

            scrollState = arg0;
            // Dragging makes the project-status tab focusable, and returning to idle makes the
            // work-status tab focusable; neither is set back to unfocusable here.
            if (scrollState == viewPager.SCROLL_STATE_DRAGGING){//改变位置

                projectStatusLayout.setFocusable(true);
            }else if (scrollState == viewPager.SCROLL_STATE_IDLE){//停止

                workStatusLayout.setFocusable(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Logger.i("onPageScrolled" + arg0);
        }

        @Override
        public void onPageSelected(int position) {

            // The animation runs from stepWidth times the value last stored in scrollState to
            // stepWidth times the new position; for example, with a step of 40 and scrollState 0,
            // selecting page 1 slides from 0 to 40 pixels.
            Animation animation = new TranslateAnimation(stepWidth * scrollState, stepWidth * position, 0 , 0);

            // Storing the position makes it the start step for the next selection, until a
            // scroll-state change overwrites it.
            scrollState = position;
            // Fill-after keeps the pager at the end offset once the 300 ms animation finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            viewPager.startAnimation(animation);

            selectTab(position);
        }

    }

    // click listeners
    private void setClickListeners() {
        // This fragment is the click listener, so tab clicks arrive in onClick below.
        projectStatusLayout.setOnClickListener(this);
        workStatusLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // When the page changes, the pager's onPageSelected calls selectTab again with the
            // same index.
            case R.id.publish_layout_work_status://工作状态
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;

            // This case can only be reached while the tab is visible, which is also the only time
            // page 1 exists.
            case R.id.publish_layout_project_status://项目状态
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /*
    * 选中
    * */
    private void selectTab(int i) {
        // Both tabs are first reset to the normal colour, so only the chosen one ends up
        // highlighted; an index other than 0 or 1 leaves both normal and currentTab unchanged.
        workStatusText.setTextColor(getResources().getColor(R.color.tab_text_normal));
        projectStatusText.setTextColor(getResources().getColor(R.color.tab_text_normal));

        if (i == 0){
            currentTab = 0;
            workStatusText.setTextColor(getResources().getColor(R.color.tab_text_checked));
        }
        else if (i == 1){
            currentTab = 1;
            projectStatusText.setTextColor(getResources().getColor(R.color.tab_text_checked));

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("hehehhehe   " + currentTab);
        super.onActivityResult(requestCode, resultCode, data);
        // The work-status page is created on every setupViewPager call, but the project-status
        // page is null-checked because it is only built with the progress-report power.
        if (currentTab == 0){
            workStatusFragment.onActivityResult( requestCode, resultCode, data);
        }else if (currentTab == 1){
            if (updateProjectStatusFragment != null) {
                updateProjectStatusFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
