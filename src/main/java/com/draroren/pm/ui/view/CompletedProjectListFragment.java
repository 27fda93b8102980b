/*
 * Shows a paged, pull-to-refresh list of finished projects fetched from a remote API, with two
 * drop-down grids above it: one picks a sort order, the other a category. Picking an entry stores
 * its id in sortOrder or categoryId, resets page to 1 and reloads. Refresh and load-more change
 * page and reload. Each load builds a FinishedProjectRequest that captures the page it asked for
 * and ignores replies for any other page. Categories come from a separate request made in
 * onActivityCreated, and a row tap opens ProjectDetailActivity with that project's id and title.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.entity.Plan;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.CompletedProjectListAdapter;
import com.draroren.pm.ui.widget.adapter.TextListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 已完成项目
 */
@SuppressLint("ValidFragment")
public class CompletedProjectListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {
	
	private GridForScroll statusGrid;
	private TextListAdapter statusAdapter;
	private List<Attachment> statusList;
	private LinearLayout noDataLayout;
	private RelativeLayout typeGridLayout;
	private GridForScroll typeGrid;
	private TextListAdapter typeAdapter;
	private CompletedProjectListAdapter listAdapter;
	private XListView listView;
	private List<Plan> projectList;
	private List<Attachment> categoryList;
	private LinearLayout statusLayout;
	private TextView statusText;
	private LinearLayout timeLayout;
	private TextView timeText;
	private RelativeLayout statusGridLayout;
	/**
	 * Empty until a category is picked from the grid; sent as category_id on every project load.
	 */
	private String categoryId = "";
	/**
	 * One-based page number sent with each load; page 1 replaces the list, higher pages append to
	 * it.
	 */
	private int page = 1;
	/**
	 * Defaults to "0", the id of the second sort choice built in initSortOptions.
	 */
	private String sortOrder = "0";
	/**
	 * Holds sortOrder while the sort grid is open, because opening the grid blanks sortOrder.
	 */
	private String statusSortOrder = "0";
	/**
	 * Label text saved when a grid opens, so closing it without a choice can put the label back.
	 */
	private String statusLabel = "";
	private String timeLabel = "";
	
	public CompletedProjectListFragment() {
		super();
	}
	
	public CompletedProjectListFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.completed_project_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters: initSortOptions must build statusList before initViews hands it to
		// the sort adapter, and views must exist before listeners attach; the first load shows the
		// wait dialog.
		super.onActivityCreated(savedInstanceState);
		setTitle("已完成项目");
		setLeftBtnVisible();
		initSortOptions();
		initViews();
		setClickListeners();
		loadCategories();
		loadProjects(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches reload the current page with the current filters, without the wait dialog.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			loadProjects(false);
		} else if (requestCode == 1 && resultCode == 1997) {
			loadProjects(false);
		}
	}
	
	private void initViews() {
		View view = getView();
		noDataLayout = (LinearLayout) view.findViewById(R.id.order_list_door_layout_no_data);
		statusLayout = (LinearLayout) view.findViewById(R.id.order_list_door_layout_screening_by_status_layout);
		statusText = (TextView) view.findViewById(R.id.order_list_door_layout_screening_by_status);
		timeLayout = (LinearLayout) view.findViewById(R.id.order_list_door_layout_screening_by_time_layout);
		timeText = (TextView) view.findViewById(R.id.order_list_door_layout_screening_by_time);
		statusGridLayout = (RelativeLayout) view.findViewById(R.id.order_list_door_layout_screening_by_status_grid_layout);
		statusGrid = (GridForScroll) view.findViewById(R.id.order_list_door_layout_screening_by_status_grid);
		statusAdapter = new TextListAdapter(this.activity);
		statusGrid.setAdapter(statusAdapter);
		// statusList is already filled at this point by initSortOptions, so the sort grid has its
		// two fixed entries from the start.
		statusAdapter.setList(statusList);
		typeGridLayout = (RelativeLayout) view.findViewById(R.id.order_list_door_layout_screening_by_type_grid_layout);
		typeGrid = (GridForScroll) view.findViewById(R.id.order_list_door_layout_screening_by_type_grid);
		typeAdapter = new TextListAdapter(this.activity);
		typeGrid.setAdapter(typeAdapter);
		listAdapter = new CompletedProjectListAdapter(this.activity);
		listView = (XListView) view.findViewById(R.id.order_list_door_layout_list_view);
		listView.setAdapter(listAdapter);
		// Load-more stays off until a reply holds at least 10 rows.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
	}
	
	private void setClickListeners() {
		typeGridLayout.setOnClickListener(CompletedProjectListFragment.this);
		statusGridLayout.setOnClickListener(CompletedProjectListFragment.this);
		listView.setOnItemClickListener(CompletedProjectListFragment.this);
		listView.setXListViewListener(CompletedProjectListFragment.this);
		statusLayout.setOnClickListener(CompletedProjectListFragment.this);
		timeLayout.setOnClickListener(CompletedProjectListFragment.this);
		statusGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id is the index into statusList, so the first entry sets sortOrder to
				// "1" and the second to "0".
				sortOrder = statusList.get((int) id).getId();
				statusText.setText(statusList.get((int) id).getName());
				statusText.setTextColor(getResources().getColor(R.color.tab_text_checked));
				// A new order starts again from the first page.
				page = 1;
				loadProjects(true);
				statusGridLayout.setVisibility(View.GONE);
			}
		});
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the first entry, which CategoryOptionRequest inserts, sets categoryId to
				// "0".
				categoryId = categoryList.get((int) id).getId();
				timeText.setText(categoryList.get((int) id).getName());
				timeText.setTextColor(getResources().getColor(R.color.tab_text_checked));
				page = 1;
				loadProjects(true);
				typeGridLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.order_list_door_layout_screening_by_status_layout:
				// The current label and order are saved before resetStatusFilter overwrites them.
				statusLabel = statusText.getText().toString();
				statusSortOrder = sortOrder;
				// This also clears sortOrder to "". Closing the grid without a choice restores it
				// from statusSortOrder.
				resetStatusFilter();
				hideFilters();
				statusAdapter.setText(statusLabel);
				statusAdapter.notifyDataSetChanged();
				statusGridLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.order_list_door_layout_screening_by_time_layout:
				// When the category request failed or has not answered, categoryList is null, so
				// the grid is never opened and only a toast is shown.
				if (categoryList == null || categoryList.size() < 1) {
					showToast("亲，暂无类别~~", activity);
					return;
				}
				timeLabel = timeText.getText().toString();
				// Only the label is reset here; categoryId keeps its value, so closing the grid
				// needs only the label restored.
				resetTypeFilter();
				hideFilters();
				typeAdapter.setText(timeLabel);
				typeAdapter.notifyDataSetChanged();
				typeGridLayout.setVisibility(View.VISIBLE);
				break;
			// A tap on the backdrop around the category grid closes it, and the saved label comes
			// back unless it was the placeholder text.
			case R.id.order_list_door_layout_screening_by_type_grid_layout:
				hideFilters();
				resetTypeFilter();
				if (!"按类别筛选".equals(timeLabel)) {
					timeText.setText(timeLabel);
					timeText.setTextColor(getResources().getColor(R.color.tab_text_checked));
				}
				break;
			case R.id.order_list_door_layout_screening_by_status_grid_layout:
				resetStatusFilter();
				hideFilters();
				// This has to come after resetStatusFilter, which has just set sortOrder to "".
				sortOrder = statusSortOrder;
				// Restores the sort order saved when the grid was opened, and the label and
				// colour of a chosen order.
				if (!"按启动时间排序".equals(statusLabel)) {
					statusText.setText(statusLabel);
					statusText.setTextColor(getResources().getColor(R.color.tab_text_checked));
				}
				break;
		}
	}
	
	/**
	 * Hides both grids, so at most one filter panel shows at a time.
	 */
	private void hideFilters() {
		statusGridLayout.setVisibility(View.GONE);
		typeGridLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Blanks sortOrder as well as the label; callers that need the old order copy it into
	 * statusSortOrder first.
	 */
	private void resetStatusFilter() {
		sortOrder = "";
		statusText.setText("按启动时间排序");
		statusText.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Unlike resetStatusFilter, this leaves categoryId unchanged.
	 */
	private void resetTypeFilter() {
		timeText.setText("按类别筛选");
		timeText.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, ProjectDetailActivity.class);
		// The row id, not the position, indexes projectList.
		intent.putExtra("id", projectList.get((int) id).getId());
		intent.putExtra("title", projectList.get((int) id).getTitle());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Page 1 makes onSuccess clear the old rows before showing the reply.
		page = 1;
		loadProjects(false);
	}

	@Override
	public void onLoadMore() {
		// For example, after a first page of 10 rows, page becomes 2 and the reply is appended to
		// projectList.
		page ++;
		loadProjects(false);
	}

	private void loadCategories() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUser(this.activity).getUserId());
		// The last argument is false here, so no wait dialog is shown, unlike the first project
		// load.
		CategoryOptionRequest categoryOptionRequest = new CategoryOptionRequest(this.activity, getResources().getString(R.string.please_wait_a_latter), true, false);
		categoryOptionRequest.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/projectitem/category_one", map);
	}

	/**
	 * Sends user_id, page as a string, sort and category_id; showLoadingDialog becomes the
	 * request's last constructor argument.
	 */
	private void loadProjects(boolean showLoadingDialog) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUser(this.activity).getUserId());
		map.put("page", page + "");
		map.put("sort", sortOrder);
		map.put("category_id", categoryId);
		FinishedProjectRequest finishedProjectRequest = new FinishedProjectRequest(this.activity, getResources().getString(R.string.please_wait_a_latter), true, showLoadingDialog);
		finishedProjectRequest.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/projectitem/finish_project", map);
	}
	
	private void refreshListAdapter() {
		listAdapter.setList(projectList);
	}

	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * The fixed sort choices: index 0 has id "1" and index 1 has id "0", matching the default
	 * sortOrder.
	 */
	private void initSortOptions() {
		statusList = new ArrayList<Attachment>();
		Attachment asc = new Attachment();
		asc.setId("1");
		asc.setName("正序排序");
		statusList.add(asc);
		Attachment desc = new Attachment();
		desc.setId("0");
		desc.setName("倒叙排序");
		statusList.add(desc);
	}
	
	private class FinishedProjectRequest extends ApiRequest<List<Plan>> {
		/**
		 * Set when the request is built, from the page loadProjects used. If load-more sets page 2
		 * and a refresh then sets page 1 before that reply comes back, the page-2 reply sees 2 !=
		 * 1 and is dropped.
		 */
		private final int requestPage = page;

		boolean refreshing;
		
		public FinishedProjectRequest(Activity activity, String waitMsg, boolean waitCancel, boolean show) {
			super(activity, waitMsg, waitCancel, show); 
		}

		@Override
		public List<Plan> parJson(JSONObject jsonObj) {
			// Any missing field or non-array "data" gives a null result and sets lastError, so a
			// partly read page is never shown.
			List<Plan> projects = null;
			try {
				JSONArray array = jsonObj.getJSONArray("data");
				projects = new ArrayList<Plan>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Plan project = new Plan();
					project.setId(item.getString("project_id"));
					project.setTitle(item.getString("title"));
					project.setStartTime(item.getString("start_time"));
					project.setEndTime(item.getString("end_time"));
					projects.add(project);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				projects = null;
			}
			return projects;
		}

		@Override
		public void onSuccess(List<Plan> data) {
			// A stale reply returns before stopLoading, which leaves the indicators to the reply
			// for the current page.
			if (requestPage != page) {
				return;
			}
			stopLoading();
			// On page 1 the adapter and projectList are emptied, so the reply replaces the old
			// rows instead of adding to them.
			if (refreshing || page == 1) {
				listAdapter.clear();
				projectList = null;
			}
			// When parJson recorded an error, every view update below is skipped.
			if (lastError == null) {
				if (data != null) {
					listView.setPullRefreshEnable(true);
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// A short page is taken as the last one: 7 rows turn load-more off, while
					// exactly 10 turn it on even if no more pages exist.
					if (data.size() < 10) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// After the page-1 reset projectList is null, so it takes the reply list
					// itself; later pages are appended to it.
					if (projectList == null) {
						projectList = data;
					} else {
						projectList.addAll(data);
					}
					refreshListAdapter();
				} else {
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// The same stale-page check as in onSuccess.
			if (requestPage != page) {
				return;
			}
			listView.setPullLoadEnable(false);
			// Only a first-page failure swaps the list for the no-data view and turns off
			// pull-to-refresh; on later pages the rows already shown stay.
			if (page == 1) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(false);
			}
		}
	}
	
	private class CategoryOptionRequest extends ApiRequest<List<Attachment>> {
		public CategoryOptionRequest(Activity activity, String waitMsg, boolean waitCancel, boolean show) {
			super(activity, waitMsg, waitCancel, show); 
		}

		/**
		 * One bad item makes the whole result null, which leaves categoryList unset.
		 */
		@Override
		public List<Attachment> parJson(JSONObject jsonObj) {
			List<Attachment> data = new ArrayList<Attachment>();
			try {
				JSONArray array = jsonObj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Attachment attachment = new Attachment();
					attachment.setId(item.getString("id"));
					attachment.setName(item.getString("name"));
					data.add(attachment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return data;
		}

		@Override
		public void onSuccess(List<Attachment> data) {
			if (null != data) {
				// The "all" entry with id "0" is put at index 0, ahead of the server's categories,
				// so grid ids still match list indexes.
				categoryList = data;
				Attachment all = new Attachment();
				all.setId("0");
				all.setName("全部");
				categoryList.add(0, all);
				typeAdapter.setList(categoryList);
			}
		}

		/**
		 * categoryList stays null, so opening the category panel only shows the toast.
		 */
		@Override
		public void onFailed(VolleyError error) {

		}
	};
}
