package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.ui.widget.adapter.MyFragmentPagerAdapter;
import com.draroren.pm.utils.Logger;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is silenced because of the extra constructor that takes an Activity.
 */
@SuppressLint("ValidFragment")
public class SupervisorAuditFragment extends BaseFragment {

	private LinearLayout waitingApprovalTab;
	private LinearLayout iLaunchedTab;
	private TextView waitingApprovalText;
	private TextView iLaunchedText;
	private ViewPager viewPager;
	/**
	 * Never assigned here, so it stays 0 and feeds slideWidth in the page listener.
	 */
	private int tabIndex = 0;
	private int tabOffset;
	/**
	 * Start multiplier for the slide animation; onPageSelected replaces it with the selected
	 * index.
	 */
	private int currentPage = 1;// 页卡的当前位置
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private WaitingApprovalFragment waitingApprovalFragment;
	private ILaunchedFragment iLaunchedFragment;
	private MyFragmentPagerAdapter pagerAdapter;

	/**
	 * No-argument form used when the framework recreates the fragment; activity is left unset by
	 * it.
	 */
	public SupervisorAuditFragment() {
	}

	/**
	 * Keeps the host activity so setupViewPager can hand it to both child pages.
	 */
	public SupervisorAuditFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; initViews later finds the children through getView().
		return inflater.inflate(R.layout.supervisor_audit_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle("主管审核");
		this.setLeftBtnVisible();
		initViews();
		setClickListeners();
		setupViewPager();
	}

	private void initViews() {
		View view = this.getView();
		iLaunchedTab = (LinearLayout) view
				.findViewById(R.id.supervisor_audit_layout_i_launched);
		iLaunchedText = (TextView) view
				.findViewById(R.id.supervisor_audit_layout_i_launched_text);
		waitingApprovalTab = (LinearLayout) view
				.findViewById(R.id.supervisor_audit_layout_waiting_approval);
		waitingApprovalText = (TextView) view
				.findViewById(R.id.supervisor_audit_layout_waiting_approval_text);
		viewPager = (ViewPager) view
				.findViewById(R.id.supervisor_audit_layout_viewpager);
	}

	private void setupViewPager() {
		// 为页面Fragment添加数据
		if (fragments.size() != 0) {
			fragments.clear();
		}
		waitingApprovalFragment = new WaitingApprovalFragment(this.activity);
		fragments.add(waitingApprovalFragment);
		iLaunchedFragment = new ILaunchedFragment(this.activity);
		fragments.add(iLaunchedFragment);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		pagerAdapter.setFragments(fragments);
		viewPager.setAdapter(pagerAdapter);
		// Highlights the first tab so it matches the page set just below.
		updateTabColors(0);
		viewPager.setCurrentItem(0);
	}

	private void setClickListeners() {
		iLaunchedTab.setOnClickListener(this);
		waitingApprovalTab.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any click id other than the two tabs gets only the base handling.
		super.onClick(v);
		if (id == R.id.supervisor_audit_layout_waiting_approval) {
			updateTabColors(0);
			viewPager.setCurrentItem(0);
		} else if (id == R.id.supervisor_audit_layout_i_launched) {
			updateTabColors(1);
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Resets both texts to normal and then highlights one; an index other than 0 or 1 leaves both
	 * normal.
	 */
	private void updateTabColors(int tab) {
		waitingApprovalText.setTextColor(getResources().getColor(
				R.color.tab_text_normal));
		iLaunchedText.setTextColor(getResources().getColor(
				R.color.tab_text_normal));

		if (tab == 0) {
			waitingApprovalText.setTextColor(getResources().getColor(
					R.color.tab_text_checked));
			
		} else if (tab == 1) {
			iLaunchedText.setTextColor(getResources().getColor(
					R.color.tab_text_checked));
		}
	}

	public class MyOnPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		/**
		 * With tabIndex and tabOffset both 0, slideWidth is 0*2+0 = 0, and slideSpan is 0.
		 */
		int slideWidth = tabIndex * 2 + tabOffset;
		int slideSpan = slideWidth * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Makes the tab for the current page focusable; focusability is never cleared here.
			int page = viewPager.getCurrentItem();
			if (page == 1) {
				iLaunchedTab.setFocusable(true);
			} else if (page == 0) {
				waitingApprovalTab.setFocusable(true);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Logger.i("onPageScrolled" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from slideWidth*currentPage to slideWidth*arg0; for example, going from page
			// 1 to 0 gives 0*1 to 0*0, so with slideWidth 0 the pager does not move.
			Animation mAnimation = new TranslateAnimation(slideWidth
					* currentPage,// XFromDelta
					slideWidth * arg0,// 视图移动到的X坐标
					0,// YFromDelta
					0);// YToDelta
			// Updated after the animation is built, so the next slide starts where this one ends.
			currentPage = arg0;
			mAnimation.setFillAfter(true);// True:图片停在动画结束位置
			mAnimation.setDuration(300);
			viewPager.startAnimation(mAnimation);
			updateTabColors(arg0);
		}
	}

}
