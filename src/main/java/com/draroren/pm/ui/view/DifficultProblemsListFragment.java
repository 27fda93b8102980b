/*
 * Shows difficult-problem records split by category. It fetches the category list, puts a "全部"
 * entry with an empty id in front, and gives each category its own
 * DifficultProblemsListItemFragment in a ViewPager. The HorizontalScrollMenu, the ViewPager and a
 * drop-down GridView of category names share currentIndex: swipes move the menu, menu taps call
 * refreshList to move the pager, and grid taps move the menu. The intent extra type picks the
 * title and is passed to every page. On resume, a set AppConfig.needRefresh reloads the current
 * page; on destroy, cache entries modified before that moment are deleted.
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

@SuppressLint("ValidFragment")
public class DifficultProblemsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {
	/** 分类数据 */
	private List<Attachment> categories;
	/** 分类标题 */
	private String[] titles;
	/** Fragment集合 */
	public ArrayList<Fragment> fragments;
	private TextView titleView;
	/** 横向滚动导航菜单 */
	private HorizontalScrollMenu menu;
	/** ViewPager */
	private ViewPager viewPager;
	/** 分类 */
	private GridView gridView;
	private TextListAdapter gridAdapter;
	private RelativeLayout gridLayout;
	private LinearLayout noDataLayout;
	/** 1:我上报的问题 其他:我处理的问题 */
	private String type;

	@Override
	public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
		super.onCreateView(arg0, arg1, arg2);
		return arg0.inflate(R.layout.difficult_problems_list_layout, null);
	}

	public DifficultProblemsListFragment() {
	}

	public DifficultProblemsListFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the hosting activity's intent; null or any value other than "1" gives the
		// handled-problems view.
		type = activity.getIntent().getStringExtra("type");

		if ("1".equals(type)) {
			setTitle("我上报的问题");
			setRightBtnInVisible();
		} else {
			setTitle("我处理的问题");
			// The right button is shown only in handled mode, and rightBtnOnclick opens this
			// screen again with type "1".
			setRightBtnText("我上报的");
			setRightBtnVisible();
		}
		setLeftBtnVisible();
		// initView has to run before loadCategories and initListeners, because the listeners and
		// the request callback use the views it looks up.
		initView();

		loadCategories();
		initListeners();
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent intent = new Intent(activity, DifficultProblemsListActivity.class);
		intent.putExtra("type", "1");
		startActivity(intent);
	}

	public void initView() {
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		viewPager = (ViewPager) view.findViewById(R.id.difficult_problems_list_layout_pager);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		menu = (HorizontalScrollMenu) view.findViewById(R.id.difficult_problems_list_layout_hsm_container);
		menu.setRefreshListener(this);

		titleView = (TextView) view.findViewById(R.id.difficult_problems_list_layout_right);
		gridLayout = (RelativeLayout) view.findViewById(R.id.difficult_problems_list_layout_grid_layout);
		gridView = (GridView) view.findViewById(R.id.difficult_problems_list_layout_grid);
		gridAdapter = new TextListAdapter(activity);
		gridView.setAdapter(gridAdapter);

	}

	private void initListeners() {
		// This fragment handles clicks on both views in onClick and grid item taps in onItemClick.
		gridLayout.setOnClickListener(this);
		titleView.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The row id serves as the category index, which also indexes fragments and titles.
		currentIndex = (int) id;
		gridAdapter.setText(categories.get(currentIndex).getName());
		gridAdapter.notifyDataSetChanged();

		// Moves the menu to the chosen category, then closes the drop-down.
		menu.curr(currentIndex);
		gridLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.difficult_problems_list_layout_right:
			// Toggles the drop-down. Opening sets the title background to good_news_list_arrow and
			// scrolls the grid to the current category; closing sets good_news_list_arrow_down.
			if (gridLayout.getVisibility() == View.GONE) {
				titleView.setBackgroundResource(R.mipmap.good_news_list_arrow);
				gridLayout.setVisibility(View.VISIBLE);
				gridView.smoothScrollToPositionFromTop(currentIndex, 0);
			} else {
				titleView.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
				gridLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.difficult_problems_list_layout_grid_layout:
			// A tap on the area around the grid closes the drop-down the same way the title toggle
			// does.
			titleView.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
			gridLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Index of the selected category, where 0 is "全部"; it starts at 0 and is set by grid taps and
	 * refreshList.
	 */
	private int currentIndex;

	@Override
	public void onResume() {
		super.onResume();
		AppLogger.i("呵呵-------------");
		// fragments is null until the categories load, and the size check keeps get() in range.
		if (fragments != null && fragments.size() > currentIndex) {
			DifficultProblemsListItemFragment fragment = (DifficultProblemsListItemFragment) fragments.get(this.currentIndex);
			// The static flag is cleared here, so only one resume reacts to it, and only the
			// current page's list is fetched again.
			if (AppConfig.needRefresh) {
				AppConfig.needRefresh = false;
				fragment.initList(false);
			}
		}
	}

	private void initFragments() {

		int length = categories.size();
		// New pages are built only when none exist or the category count has changed; titles are
		// rebuilt on every call.
		if (fragments == null || fragments.size() < 1 || fragments.size() != length) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < length; i++) {
				Bundle bundle = new Bundle();
				bundle.putString("project_id", categories.get(i).getId());
				// Each page gets its category id as project_id (empty for "全部") and the same type
				// as this screen.
				DifficultProblemsListItemFragment f = new DifficultProblemsListItemFragment(activity, type);
				f.setArguments(bundle);
				fragments.add(f);
			}
		}
		titles = new String[length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = categories.get(i).getName();
		}
		AbFragmentPagerAdapter mAbFragmentPagerAdapter = new AbFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
		viewPager.setAdapter(mAbFragmentPagerAdapter);
		// A limit equal to the page count keeps every page's view once it has been created, so a
		// swiped-away page keeps its loaded list.
		viewPager.setOffscreenPageLimit(length);
	}

	/** 监听类 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the scroll menu in step with swipes.
			menu.curr(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void refreshList(int index) {
		// The menu calls this with the tapped index; it passes the category name to the grid
		// adapter, moves the pager and closes the drop-down.
		currentIndex = index;
		gridAdapter.setText(categories.get(currentIndex).getName());
		gridAdapter.notifyDataSetChanged();

		setTxt();
		titleView.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
		gridLayout.setVisibility(View.GONE);
	}

	public void setTxt() {
		viewPager.setCurrentItem(currentIndex);
	}

	/** 初始化列表数据 */
	private void loadCategories() {
		String uri = "http://api.example/index.php?s=/Jmobile/DataCount/two_classify";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		CategoryRequest loadRequest = new CategoryRequest(activity, "请稍候...", true, true);
		loadRequest.getJsonObjectRequest(uri, params);
	}

	private class CategoryRequest extends ApiRequest<List<Attachment>> {

		public CategoryRequest(Activity activity, String waitMessage, boolean isLoading, boolean isCancelable) {
			super(activity, waitMessage, isLoading, isCancelable);
		}

		@Override
		public List<Attachment> parJson(JSONObject jsonObject) {
			List<Attachment> list = new ArrayList<Attachment>();
			try {
				JSONArray array = jsonObject.getJSONArray("data");
				// Only id and name are read from each entry, and one malformed entry discards the
				// whole list by returning null.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Attachment item = new Attachment();
					item.setId(object.getString("id"));
					item.setName(object.getString("name"));
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}

		@Override
		public void onSuccess(List<Attachment> list) {
			noDataLayout.setVisibility(View.GONE);

			if (list != null) {
				categories = list;
				Attachment allCategory = new Attachment();
				allCategory.setId("");
				allCategory.setName("全部");
				// The "全部" entry takes index 0, which moves every server category up by one in
				// categories, fragments and titles.
				categories.add(0, allCategory);
				gridAdapter.setList(categories);
				// initFragments fills titles, so the menu adapter has to be set after it.
				initFragments();
				menu.setAdapter(new MenuItemsList(titles));
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// Only shows the no-data layout; any pages already built stay in place.
			noDataLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the current time as the cutoff, any cache entry last modified before now is
		// deleted.
		deleteExpiredFiles(activity.getCacheDir(), System.currentTimeMillis());
	}

	private int deleteExpiredFiles(File cacheDir, long expiredTime) {
		int deletedFiles = 0;
		if (cacheDir != null && cacheDir.isDirectory()) {
			try {
				// listFiles returns null for a directory it cannot read, and the catch then ends
				// the scan of that directory.
				for (File child : cacheDir.listFiles()) {
					if (child.isDirectory()) {
						// Children are handled first, so a directory is emptied before its own
						// delete is tried; File.delete fails on a directory that is not empty.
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
		// Number of files and directories removed, including those inside subdirectories.
		return deletedFiles;
	}

}
