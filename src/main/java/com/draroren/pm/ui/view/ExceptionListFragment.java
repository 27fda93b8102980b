/*
 * Shows exception records grouped by project. It requests the user's project list, then builds one
 * ExceptionListItemFragment per project in a ViewPager, with the project names shown both in a
 * horizontal scroll menu and in a dropdown grid. A page swipe moves the scroll menu. A scroll menu
 * tap, through refreshList, updates the grid label and moves the pager. A grid tap updates the
 * label and the scroll menu. projects, titles and currentIndex stay unset until the project
 * request succeeds, so the selection handlers depend on that response. On destroy, old files are
 * deleted from the activity's cache directory.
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
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.HorizontalScrollMenu;
import com.draroren.pm.ui.widget.adapter.AbFragmentPagerAdapter;
import com.draroren.pm.ui.widget.adapter.MenuItemsList;
import com.draroren.pm.ui.widget.adapter.TextListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ExceptionListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {

	private List<Attachment> projects;

	private TextListAdapter gridAdapter;

	private ViewPager viewPager;

	private TextView dropdownButton;

	/**
	 * 无数据时显示的布局
	 */
	private LinearLayout noDataLayout;

	/**
	 * 所属项目下拉列表，该列表以GirdView实现
	 */
	private GridView gridView;

	/**
	 * 所属项目下拉列表布局
	 */
	private RelativeLayout gridLayout;

	/**
	 * 子fragment容器
	 */
	public ArrayList<Fragment> pageFragments;

	/**
	 * Holds project names in the same order as projects and pageFragments, so one index picks the
	 * matching entry in all three.
	 */
	private String[] titles;
	/**
	 * Index of the selected project, used as the pager page, the scroll menu item and the grid
	 * scroll position.
	 */
	private int currentIndex;

	/**
	 * 滚动菜单
	 */
	private HorizontalScrollMenu scrollMenu;

	public ExceptionListFragment() {
	}

	public ExceptionListFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater
				.inflate(R.layout.exception_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("异常");
		setLeftBtnVisible();
		// Views must be looked up before loadProjects, because the request callbacks write into
		// noDataLayout, gridAdapter, viewPager and scrollMenu. Listeners are attached last.
		initView();
		loadProjects();
		setClickListeners();
	}

	public void initView() {
		View v = getView();

		this.noDataLayout = (LinearLayout) v.findViewById(R.id.list_layout_no_data);
		viewPager = (ViewPager) v
				.findViewById(R.id.exception_list_layout_pager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		scrollMenu = (HorizontalScrollMenu) v
				.findViewById(R.id.exception_list_layout_hsm_container);
		scrollMenu.setRefreshListener(this);

		dropdownButton = (TextView) v
				.findViewById(R.id.exception_list_layout_right);

		gridLayout = (RelativeLayout) v
				.findViewById(R.id.exception_list_layout_grid_layout);
		gridView = (GridView) v.findViewById(R.id.exception_list_layout_grid);
		gridAdapter = new TextListAdapter(activity);

		gridView.setAdapter(gridAdapter);

	}

	/**
	 * 设置点击监听器
	 */
	private void setClickListeners() {
		// Taps on gridLayout and dropdownButton are routed to this fragment's onClick, and grid
		// item taps to onItemClick.
		gridLayout.setOnClickListener(this);
		dropdownButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The row id is taken as the index into projects. The chosen name is passed to the grid
		// adapter before it redraws.
		currentIndex = (int) id;
		gridAdapter.setText(projects.get(currentIndex).getName());
		gridAdapter.notifyDataSetChanged();
		// 改变滚动菜单的选择项位置
		scrollMenu.curr(currentIndex);
		gridLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exception_list_layout_right:
			// Toggles the dropdown. Opening swaps in the up-arrow image and scrolls the grid so
			// the selected project sits at the top; closing swaps the image back.
			if (gridLayout.getVisibility() == View.GONE) {
				dropdownButton.setBackgroundResource(R.mipmap.good_news_list_arrow);
				gridLayout.setVisibility(View.VISIBLE);
				gridView.smoothScrollToPositionFromTop(currentIndex, 0);
			} else {
				dropdownButton.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
				gridLayout.setVisibility(View.GONE);
			}
			break;
		// Tapping the layout area around the grid closes it.
		case R.id.exception_list_layout_grid_layout:
			gridLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 给每个section添加子Fragment
	 */
	private void setupViewPager() {
		int len = projects.size();
		// Existing page fragments are kept whenever their count equals the number of projects.
		// Otherwise a new fragment is built for each project, carrying its id in the "project_id"
		// argument. Titles are always rebuilt from projects.
		if (pageFragments == null || pageFragments.size() < 1 
				||pageFragments.size() != len) {
			pageFragments = new ArrayList<Fragment>();
			for (int i = 0; i < len; i++) {
				Bundle data = new Bundle();
				data.putString("project_id", projects.get(i).getId()); 
				ExceptionListItemFragment ff = new ExceptionListItemFragment(activity);
				ff.setArguments(data);
				pageFragments.add(ff);
			}
		}
		titles = new String[len];
		for (int i = 0; i < len; i++) {
			titles[i] = projects.get(i).getName();
		}
		AbFragmentPagerAdapter ad = new AbFragmentPagerAdapter(
				getChildFragmentManager(), pageFragments, titles);
		viewPager.setAdapter(ad);
		// An offscreen limit equal to the project count keeps every project page alive once it has
		// been created, so switching pages does not recreate them.
		viewPager.setOffscreenPageLimit(len);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only the scroll menu follows a swipe; currentIndex and the grid label keep their
			// previous values.
			scrollMenu.curr(arg0);
		}

	}

	/**
	 * 由滚动菜单的点击而切换页面
	 */
	@Override
	public void refreshList(int i) {
		// Keeps currentIndex, the grid label and the pager in step when a scroll menu item is
		// chosen.
		currentIndex = i;
		gridAdapter.setText(projects.get(currentIndex).getName());
		gridAdapter.notifyDataSetChanged();
		setTxt();
		gridLayout.setVisibility(View.GONE);
	}

	/**
	 * 切换到当前选中的页面
	 */
	public void setTxt() {
		viewPager.setCurrentItem(currentIndex);
	}

	private void loadProjects() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Requests the project list for the current user. The response passes through
		// ProjectListTask.parJson and then onSuccess or onFailed.
		params.put("user_id", getUser(getActivity()).getUserId());
		new ProjectListTask(activity, "请稍候...", true, true)
		.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Projectitem/abnormal_project_list", params);
	}

	/**
	 * 项目列表处理任务类
	 */
	private class ProjectListTask extends ApiRequest<List<Attachment>> {
		public ProjectListTask(Activity activity, String tip, boolean isShow,
				boolean isCancel) {
			super(activity, tip, isShow, isCancel);
		}

		@Override
		public List<Attachment> parJson(JSONObject jo) {
			// Each array element becomes an Attachment holding only id and name. A missing "data"
			// key or field makes the whole result null rather than a partial list.
			List<Attachment> dataList = new ArrayList<Attachment>();
			try {
				JSONArray dataArray = jo.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataJosn = dataArray.getJSONObject(i);
					Attachment entity = new Attachment();
					entity.setId(dataJosn.getString("id"));
					entity.setName(dataJosn.getString("name"));
					dataList.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dataList = null;
			}
			return dataList;
		}

		@Override
		public void onSuccess(List<Attachment> result) {
			// A null result means parsing failed, so the no-data layout is shown. An empty list
			// hides it and builds an empty pager. setupViewPager must fill titles before the
			// scroll menu adapter is built from them.
			noDataLayout.setVisibility(result == null ? View.VISIBLE : View.GONE);
			if(result != null){
				projects = result;
				gridAdapter.setList(projects);
				setupViewPager();
				scrollMenu.setAdapter(new MenuItemsList(titles));
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 删除过期的缓存
		deleteExpiredFiles(activity.getCacheDir(),
				System.currentTimeMillis());
	}

	/**
	 * Walks dir depth-first. A subdirectory's contents are deleted before the subdirectory itself
	 * is tried, so one pass can remove it once it is empty. Returns the number of entries deleted.
	 * An exception stops the loop at that level, keeps the count so far, and lets the parent level
	 * continue.
	 */
	private int deleteExpiredFiles(File dir, long dateline) {
		int count = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File file : dir.listFiles()) {
					if (file.isDirectory()) {
						count += deleteExpiredFiles(file, dateline);
					}
					if (file.lastModified() < dateline) {
						if (file.delete()) {
							count++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return count;
	}
}
