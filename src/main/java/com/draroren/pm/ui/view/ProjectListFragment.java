/*
 * Shows projects grouped by category, with a dropdown grid, a horizontal scroll menu and a
 * ViewPager that hold one ProjectListItemFragment page per category. onActivityCreated reads the
 * intent extras and sets up the title bar. It then finds the views, requests the category list,
 * and attaches the click listeners. A successful response fills the grid, builds the pages and
 * titles, and then gives the titles to the menu. selectedIndex keeps the three widgets in step: a
 * grid tap or a menu scroll sets it and moves the others, and a page swipe moves the menu. On
 * destroy, cache files older than the current moment are deleted.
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
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目列表
 **/
@SuppressLint("ValidFragment")
public class ProjectListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, HorizontalScrollMenu.RefreshListener {
	private ViewPager viewPager;
	private HorizontalScrollMenu menu;
	private GridView gridView;
	private RelativeLayout gridLayout;
	private TextView rightText;
	/**
	 * Reused by setupViewPager when its size still equals the category count, so the existing
	 * pages survive a reload.
	 */
	public ArrayList<Fragment> fragments;
	/**
	 * Index into categories shared by the grid, the menu and the pager; it starts at 0 before any
	 * selection.
	 */
	private int selectedIndex;
	private TextListAdapter gridAdapter;
	/**
	 * Built in setupViewPager and passed to the pager adapter and the menu adapter.
	 */
	private String[] titles;
	private LinearLayout noDataLayout;
	private String fromActivity;
	/**
	 * Comes from the "type_id" extra. It is sent as category_id when loading categories, passed to
	 * search, and given to every page as "one_id".
	 */
	private String typeId;
	private String title ;
	
	public ProjectListFragment(){}
	/**
	 * Stores the hosting activity, which onActivityCreated uses to read the intent extras and the
	 * request code uses as context.
	 */
	public ProjectListFragment(Activity context){
		this.activity = context;
	}
	/**
	 * Stays null until the first successful category response. onItemClick and refreshList index
	 * into it, so they depend on that response having arrived.
	 */
	private List<Attachment> categories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.project_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fromActivity = activity.getIntent().getStringExtra("fromActivity");
		typeId = activity.getIntent().getStringExtra("type_id");
		title = activity.getIntent().getStringExtra("title");
		if(StringUtils.isEmpty(title)){
			setTitle("项目");
		}else{
			setTitle(title);
		}
		setLeftBtnVisible();
		// The search button is shown only when the screen was not opened with fromActivity
		// "baoProject".
		if (!"baoProject".equals(fromActivity)) {
			setRightBtnText("搜索");
			setRightBtnVisible();
		}
		// initView must run before the category request, because its callbacks use noDataLayout,
		// gridAdapter and menu. setClickListeners also needs the views it finds.
		initView();
		loadCategories();
		setClickListeners();
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Search is scoped to the same top-level category by passing typeId on.
		Intent intent = new Intent(activity, SearchProjectListActivity.class);
		intent.putExtra("type_id",typeId);
		startActivity(intent);
	}
	
	public void initView() {
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.list_layout_no_data);
		viewPager = (ViewPager) view.findViewById(R.id.project_list_layout_pager);
		// Swiping to a page moves the scroll menu to the same index.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		menu = (HorizontalScrollMenu) view.findViewById(R.id.project_list_layout_hsm_container);
		
		// Scrolling or tapping in the menu reports back through refreshList.
		menu.setRefreshListener(this);

		rightText = (TextView) view.findViewById(R.id.project_list_layout_right);
		gridLayout = (RelativeLayout) view.findViewById(R.id.project_list_layout_grid_layout);
		gridView = (GridView) view.findViewById(R.id.project_list_layout_grid);

		// grid适配器
		gridAdapter = new TextListAdapter(activity);
		gridView.setAdapter(gridAdapter);
	}

	private void setClickListeners() {
		gridLayout.setOnClickListener(this);
		rightText.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The row id, not the position, selects the category. The highlighted name is then pushed
		// to the grid adapter, the menu is moved, and the dropdown is closed.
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
		// 中右侧按钮点击事件
		case R.id.project_list_layout_right:
			// Toggles the dropdown and swaps the arrow image. On opening, the grid scrolls so that
			// the selected category is at the top.
			if (gridLayout.getVisibility() == View.GONE) {
				rightText.setBackgroundResource(R.mipmap.good_news_list_arrow);
				gridLayout.setVisibility(View.VISIBLE);
				gridView.smoothScrollToPositionFromTop(selectedIndex, 0);
			} else {
				rightText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
				gridLayout.setVisibility(View.GONE);
			}
			break;
		// 中分类选项父布局点击事件
		case R.id.project_list_layout_grid_layout:
			// Tapping the area around the grid closes the dropdown, the same as a second tap on
			// the arrow.
			rightText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
			gridLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void setupViewPager() {
		int nums = categories.size();
		// The pages are rebuilt only when none exist or the category count changed. For example, a
		// reload returning 5 categories when 5 pages exist keeps the old pages and their
		// arguments, while the titles below are always rebuilt.
		if (fragments == null || fragments.size() < 1 || (fragments.size() != nums)) {
			fragments = new ArrayList<Fragment>();
			for (int i = 0; i < nums; i++) {
				Bundle bundle = new Bundle();
				// Each page gets its own category id as "type_id" and the parent typeId as
				// "one_id", which its list request sends as category_two_id and category_id.
				bundle.putString("type_id", categories.get(i).getId());
				bundle.putString("one_id",typeId);
				ProjectListItemFragment fragment = new ProjectListItemFragment(
						activity, fromActivity);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}

		titles = new String[nums];
		for (int i = 0; i < nums; i++) {
			titles[i] = categories.get(i).getName();
		}
		AbFragmentPagerAdapter mAdapter = new AbFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
		viewPager.setAdapter(mAdapter);
		// Setting the limit to the page count keeps every page alive, so a page's loaded list is
		// not dropped when the user swipes away from it.
		viewPager.setOffscreenPageLimit(nums);
	}

	// 横向滚动时的回调方法
	@Override
	public void refreshList(int position) {
		// Mirrors a menu selection into the grid text and the pager position, then closes the
		// dropdown.
		this.selectedIndex = position;
		gridAdapter.setText(categories.get(selectedIndex).getName());
		gridAdapter.notifyDataSetChanged();
		setTxt();
		rightText.setBackgroundResource(R.mipmap.good_news_list_arrow_down);
		gridLayout.setVisibility(View.GONE);
	}

	public void setTxt() {
		viewPager.setCurrentItem(selectedIndex);
	}
	
	private void loadCategories() {
		Map<String,Object> params = new HashMap<String,Object>();
		// Categories are requested for the logged-in user under the top-level typeId.
		params.put("user_id", getUser(activity).getUserId());
		params.put("category_id", typeId);
		// Shows a cancelable "please wait" dialog while loading.
		CategoryListRequest categoryListRequest = new CategoryListRequest(activity,"请稍候...",true,true);
		categoryListRequest.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/EntryInfo/category", params);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		File file = activity.getCacheDir();
		// Passing the current time as the cutoff makes every file and directory last modified
		// before now a candidate for deletion.
		clearCache(file,System.currentTimeMillis());
	}
	
	/**
	 * Walks the tree depth first and returns the count of deleted entries. A directory's children
	 * are processed before the directory itself, so it can be deleted once it is empty. A null or
	 * non-directory root returns 0, and any exception is printed and ends the walk with the count
	 * reached so far.
	 */
	private int clearCache(File root, long today) {
		int count = 0;
		if (root == null || !root.isDirectory()) {
			return 0;
		}
		try {
			for (File child : root.listFiles()) {
				if (child.isDirectory()) {
					count += clearCache(child,today);
				}
				if(child.lastModified() < today){
					if (child.delete()) {
						count++;
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	private class CategoryListRequest extends ApiRequest<List<Attachment>> {
		

		public CategoryListRequest(Activity activity, String message,
				boolean showDialog, boolean cancelable) {
			super(activity, message, showDialog, cancelable);
		}

		@Override
		public List<Attachment> parJson(JSONObject result) {
			List<Attachment> list = new ArrayList<Attachment>();
			try {
				JSONArray data = result.getJSONArray("data");
				for (int i=0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					Attachment cate= new Attachment();
					cate.setId(json.getString("id"));
					cate.setName(json.getString("name"));
					list.add(cate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
			return list;
		}
		
		@Override
		public void onSuccess(List<Attachment> result) {
			// The empty view is hidden even when parsing produced null, so a bad response leaves a
			// blank screen rather than the no-data view.
			noDataLayout.setVisibility(View.GONE);
			if (result!=null) {
				categories = result;
				gridAdapter.setList(categories);
				setupViewPager();
				// The menu adapter is set after setupViewPager because titles is built there.
				menu.setAdapter(new MenuItemsList(titles));
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// A failed category request shows the no-data view and leaves the pager and menu
			// unset.
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Keeps the menu highlight on the page the user swiped to.
			menu.curr(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
