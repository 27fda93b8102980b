/*
 * Shows data statistics as a ViewPager with one DataStatisticsListItemFragment per category, kept
 * in step with a horizontal scroll menu and a drop-down grid of the same category names.
 * Categories come from a remote request made in onActivityCreated. On success an "all" entry with
 * an empty id is put first, and setupPager builds the pages, giving each its category id as
 * "project_id". selectedIndex is the shared position: grid taps and pager swipes pass an index to
 * menu.curr, and refreshList, the menu callback, stores it and turns the pager. On resume the
 * current page reloads when AppConfig.needRefresh is set, and on destroy the app's cache directory
 * is emptied.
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
public class DataStatisticsListFragment extends BaseFragment implements AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {
	
	private HorizontalScrollMenu menu;
	/**
	 * One page per entry of categories, in the same order; stays null until categories arrive.
	 */
	public ArrayList<Fragment> fragments;
	private TextView titleText;
	private GridView gridView;
	private RelativeLayout gridLayout;
	private TextListAdapter gridAdapter;
	/**
	 * Index shared by categories, fragments and titles; 0 is the "all" entry.
	 */
	private int selectedIndex;
	private ViewPager pager;
	private List<Attachment> categories;
	/**
	 * Page titles filled by setupPager and also given to the scroll menu.
	 */
	private String[] titles;
	private LinearLayout noDataLayout;
	
	public DataStatisticsListFragment() {
		super();
	}
	
	public DataStatisticsListFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.data_statistics_list_layout,null);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	// initView must run before loadCategories and setClickListeners, since both touch the
    	// views it finds.
    	super.onActivityCreated(savedInstanceState);
		setTitle("数据统计");
		setLeftBtnVisible();
    	setRightBtnText("搜索");
		setRightBtnVisible();
		initView();
		loadCategories();
		setClickListeners();
    }
    
    public void initView() {
    	View view = getView();
    	noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		pager = (ViewPager) view.findViewById(R.id.data_statistics_list_layout_pager);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		menu=(HorizontalScrollMenu) view.findViewById(R.id.data_statistics_list_layout_hsm_container);
    	menu.setRefreshListener(this);
    	titleText = (TextView) view.findViewById(R.id.data_statistics_list_layout_right);
    	gridLayout = (RelativeLayout)view.findViewById(R.id.data_statistics_list_layout_grid_layout);
    	gridView = (GridView) view.findViewById(R.id.data_statistics_list_layout_grid);
    	gridAdapter = new TextListAdapter(this.activity);
    	gridView.setAdapter(gridAdapter);
    }
    
    private void setClickListeners() {
    	gridLayout.setOnClickListener(this);
    	titleText.setOnClickListener(this);
    	gridView.setOnItemClickListener(this);
    }
    
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent intent = new Intent(this.activity, SearchDataStatisticsListActivity.class);
		startActivity(intent);
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The grid row id is used directly as the category index.
		selectedIndex = (int) id;
		gridAdapter.setText(categories.get(selectedIndex).getName());
		gridAdapter.notifyDataSetChanged();
		menu.curr(selectedIndex);
		gridLayout.setVisibility(View.GONE);
	}
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.data_statistics_list_layout_right:
			// The title toggles the grid and swaps the arrow image; opening it scrolls the current
			// category to the top of the grid.
			if (gridLayout.getVisibility() == View.GONE) {
				titleText.setBackgroundResource(R.mipmap.good_news_list_arrow);
		    	gridLayout.setVisibility(View.VISIBLE);
		    	gridView.smoothScrollToPositionFromTop(selectedIndex, 0);
			} else {
				titleText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
		    	gridLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.data_statistics_list_layout_grid_layout:
			titleText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
			gridLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.i("呵呵-------------");
		// Nothing happens before categories have loaded, because fragments is still null; the size
		// check keeps selectedIndex in range.
		if (null != fragments && fragments.size() > selectedIndex) {
			DataStatisticsListItemFragment fragment = (DataStatisticsListItemFragment) fragments.get(selectedIndex);
			if (AppConfig.needRefresh) {
				// The flag is cleared before the reload, so one request to refresh causes one
				// reload.
				AppConfig.needRefresh = false;
				fragment.initList(false);
			}
		}
	}

	private void setupPager() {
		int totals = categories.size();
		// The existing pages are kept when the count is unchanged. For example, 4 server
		// categories plus "all" give 5 pages and a 5-entry titles array, and a later reply with 6
		// entries rebuilds all of them.
		if (fragments == null || fragments.size() < 1 || fragments.size() != totals) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < totals; i++) {
				Bundle bundle = new Bundle();
				bundle.putString("project_id", categories.get(i).getId());
				DataStatisticsListItemFragment fragment = new DataStatisticsListItemFragment(this.activity);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
		titles = new String[totals];
		for (int i = 0; i < totals; i++) {
			titles[i] = categories.get(i).getName();
		}
		AbFragmentPagerAdapter pagerAdapter = new AbFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(totals);// 页面缓存，缓存所有页面
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			// Only page selection matters here; the menu is moved to the page the user swiped to.
			menu.curr(position);
		}
	}

	@Override
	public void refreshList(int pos) {
		// Moves the grid label, the pager (through setTxt) and the arrow together, then closes the
		// grid.
		selectedIndex = pos;
		gridAdapter.setText(categories.get(selectedIndex).getName());
		gridAdapter.notifyDataSetChanged();
		setTxt();
		titleText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
		gridLayout.setVisibility(View.GONE);
	}
	
	public void setTxt() {
		pager.setCurrentItem(selectedIndex);
	}
	
	private void loadCategories() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUser(this.activity).getUserId());
		// The wait dialog is shown, since the whole pager depends on this reply.
		StatisticsCategoryRequest statisticsCategoryRequest = new StatisticsCategoryRequest(this.activity, "请稍候...", true, true);
		statisticsCategoryRequest.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DataCount/two_classify_data", map);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every entry in the app cache directory that was last modified before now is deleted.
		clearCache(activity.getCacheDir(), System.currentTimeMillis());
	}
	
	/**
	 * Subdirectories are emptied first so their own delete can succeed. The return value counts
	 * deleted files and directories. listFiles gives null for an unreadable directory, and the
	 * catch absorbs the exception that follows.
	 */
	private int clearCache(File dir, long currentTime) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						deletedFiles += clearCache(child, currentTime);
					}
					if (child.lastModified() < currentTime) {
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
	
	private class StatisticsCategoryRequest extends ApiRequest<List<Attachment>> {
		public StatisticsCategoryRequest(Activity activity, String waitMsg, boolean waitCancel, boolean show) {
			super(activity, waitMsg, waitCancel, show); 
		}

		/**
		 * A malformed item makes the whole result null, which leads to the no-data view in
		 * onSuccess.
		 */
		@Override
		public List<Attachment> parJson(JSONObject jsonObj) {
			List<Attachment> data = new ArrayList<Attachment>();
			JSONObject item;
			try {
				JSONArray array = jsonObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					item = array.getJSONObject(i);
					Attachment category = new Attachment();
					category.setId(item.getString("id"));
					category.setName(item.getString("name"));
					data.add(category);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return data;
		}

		@Override
		public void onSuccess(List<Attachment> data) {
			// Runs even when data is null after a parse error, in which case the no-data view
			// is shown.
			noDataLayout.setVisibility(null != data ? View.GONE : View.VISIBLE);
			if (null != data) {
				categories = data;
				Attachment attachment = new Attachment();
				// The "all" page gets an empty project_id, while each other page gets its
				// category's id.
				attachment.setId("");
				attachment.setName("全部");
				categories.add(0, attachment); 
				gridAdapter.setList(categories);
				// setupPager has to run before the menu adapter is built, because it fills titles.
				setupPager();
				menu.setAdapter(new MenuItemsList(titles));
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// The pager gets no adapter, so only the no-data view is shown.
			noDataLayout.setVisibility(View.VISIBLE);
		}
	};
	
}
