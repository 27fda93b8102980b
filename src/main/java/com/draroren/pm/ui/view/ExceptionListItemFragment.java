/*
 * Lists the exception records of one project, whose id arrives in the "project_id" argument,
 * filtered by an importance level picked from four radio-style rows. Loading is deferred:
 * onCreateView sets initialized, and the first onResume or setUserVisibleHint that finds the page
 * created and visible clears the flag and calls initList. Each created view therefore loads once
 * when it is first shown. Every request goes through ItemListTask. Its onSuccess replaces or
 * appends items depending on page, and its onFailed clears the list and shows the no-data layout.
 * Tapping a row opens ExceptionDetailActivity for that record.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.ProjectNameListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ExceptionListItemFragment extends BaseFragment implements AdapterView.OnItemClickListener,XListView.XListViewListener{

	private boolean initialized;

	private XListView listView;

	/**
	 * 列表的适配器
	 */
	private ProjectNameListAdapter listAdapter;

	private List<ProblemRecord> items;
	
	private String projectId;
	
	private LinearLayout noDataLayout;
	
	/**
	 * 当前页
	 */
	private int page = 1;
	
	/**
	 * 重要性等级，默认0 ，0 所有 1非常重要 2 重要 3 一般重要
	 */
	private String questionLevel = "0";
	
	private LinearLayout allLayout;
	private LinearLayout veryImportantLayout;
	private LinearLayout importantLayout;
	private LinearLayout generallyImportantLayout;
	
	private TextView allCheck;
	private TextView veryImportantCheck;
	private TextView importantCheck;
	private TextView generallyImportantCheck;
	
	public ExceptionListItemFragment() {
	}

	public ExceptionListItemFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here rather than earlier, so a visibility hint that arrives before the view exists
		// does nothing and the load waits for onResume.
		initialized = true;
		View view = inflater.inflate(R.layout.exception_list_item_layout, null);
		Bundle data = getArguments();
		// Without arguments the project id is an empty string, and that empty string is still sent
		// in the request.
		projectId = data != null ? data.getString("project_id") : "";
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		
		this.noDataLayout = (LinearLayout) v.findViewById(R.id.list_layout_no_data);
		allLayout = (LinearLayout) v.findViewById(R.id.exception_list_layout_all_layout);
		veryImportantLayout = (LinearLayout) v.findViewById(R.id.exception_list_layout_very_important_layout);
		importantLayout = (LinearLayout) v.findViewById(R.id.exception_list_layout_important_layout);
		generallyImportantLayout = (LinearLayout) v.findViewById(R.id.exception_list_layout_generally_important_layout);
		allCheck = (TextView) v.findViewById(R.id.exception_list_layout_all_check);
		veryImportantCheck = (TextView) v.findViewById(R.id.exception_list_layout_very_important_check);
		importantCheck = (TextView) v.findViewById(R.id.exception_list_layout_important_check);
		generallyImportantCheck = (TextView) v.findViewById(R.id.exception_list_layout_generally_important_check);
		listView = (XListView) v.findViewById(R.id.exception_list_item_layout_list);
		listAdapter = new ProjectNameListAdapter(activity);
		listView.setAdapter(listAdapter);
		// Pull-up loading is switched off here, and every later call in this class passes false
		// again; pull-down refresh stays on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		
		allLayout.setOnClickListener(this);
		veryImportantLayout.setOnClickListener(this);
		importantLayout.setOnClickListener(this);
		generallyImportantLayout.setOnClickListener(this);	
	}

	private void loadInitialData() {
		loadList();
	}

	/**
	 * 加载列表数据
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void loadList() {
		initList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 只有当该子fragment是选中的fragment时，才执行loadIfNeeded方法
		if (getUserVisibleHint()) {
			loadIfNeeded();
		}
	}

	private void loadIfNeeded() {
		if (initialized) {
			// Clearing the flag first means later visibility events or resumes do nothing until
			// the view is created again.
			initialized = false;
			loadInitialData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 只有当该子fragment是选中的fragment时，才执行loadIfNeeded方法
		if (isVisibleToUser) {
			loadIfNeeded();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取列表
	 */
	public void initList(boolean isCancel){
		// The request sends user, project and level only. page is not a parameter; it only decides
		// in onSuccess whether old rows are dropped. isCancel is true for the first load and false
		// for refresh and filter reloads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id",projectId);
		params.put("question_level",questionLevel);
		new ItemListTask(activity, getResources().getString(R.string.please_wait_a_latter),
						true, isCancel).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Projectitem/abnormal_list", params);
	}
	
	/**
	 * 数据刷新适配器
	 */
	private void refreshAdapter() {
		listAdapter.setList(items);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity, ExceptionDetailActivity.class);
		intent.putExtra("project_id", projectId);
		// The adapter row id is used as the index into items. That record's id and name go to the
		// detail screen as "project_item_id" and "title".
		intent.putExtra("project_item_id", items.get((int) id).getId());
		intent.putExtra("title",items.get((int) id).getName());
		startActivity(intent);
	}

	
	/**
	 * 处理数据为Entity的任务
	 *
	 */
	private class ItemListTask extends ApiRequest<List<ProblemRecord>> {
			
		public ItemListTask(Activity activity, String tip, boolean isShow, boolean isCancel) {
			super(activity, tip, isShow, isCancel);
		}

		@Override
		public List<ProblemRecord> parJson(JSONObject jo) {

			// Records keep only the id and the "title" field, stored as name. A JSON error sets
			// lastError and returns the records parsed before it, which onSuccess then ignores.
			List<ProblemRecord> result = new ArrayList<ProblemRecord>();
			
			try {
				JSONArray dataArray = jo.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject dataJosn = dataArray.getJSONObject(i);
					ProblemRecord entity = new ProblemRecord();
					entity.setId(dataJosn.getString("id"));
					entity.setName(dataJosn.getString("title"));
					result.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return result;
		}

		@Override
		public void onSuccess(List<ProblemRecord> result) {
			stopLoading();
			// On page 1 the adapter and items are cleared first, so even a response rejected for
			// lastError leaves an empty list. On later pages new results are appended to items.
			if(page == 1){
				listAdapter.clear();
				items = null;
			}
			if(lastError == null){
				if(result != null){
					// An empty result still shows the list and hides the no-data layout.
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					listView.setPullLoadEnable(false);
					if(items == null){
						items = result;
					}else{
						items.addAll(result);
					}
					refreshAdapter();
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// A failed request drops all rows whatever the page, shows the no-data layout and
			// stops both loading indicators.
			listAdapter.clear();
			items = null;
			noDataLayout.setVisibility(View.VISIBLE);
			stopLoading();
			listView.setPullRefreshEnable(true);
		}
	}

	/**
	 * 停止下拉和上拉刷新
	 */
	private void stopLoading(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Resetting page to 1 makes onSuccess replace the list instead of appending to it.
		page = 1;
		initList(false);
	}

	@Override
	public void onLoadMore() {
		// Raises page so the next onSuccess appends to items instead of replacing them.
		page ++;
		initList(false);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each filter row stores its level, resets all four indicator images through checkNormal,
		// marks its own and reloads without the cancel flag.
		case R.id.exception_list_layout_all_layout:
			questionLevel = "0";
			checkNormal();
			allCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			initList(false);
			break;
		case R.id.exception_list_layout_very_important_layout:
			questionLevel = "1";
			checkNormal();
			veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			initList(false);
			break;
		case R.id.exception_list_layout_important_layout:
			questionLevel = "2";
			checkNormal();
			importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			initList(false);
			break;
		case R.id.exception_list_layout_generally_important_layout:
			questionLevel = "3";
			checkNormal();
			generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			initList(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four indicators to the unchecked image; callers then mark the chosen one.
	 */
	public void checkNormal() {
		allCheck.setBackgroundResource(R.mipmap.btn_radio);
		veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
		importantCheck.setBackgroundResource(R.mipmap.btn_radio);
		generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
	}
}
