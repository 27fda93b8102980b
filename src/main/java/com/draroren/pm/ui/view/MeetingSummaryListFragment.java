/*
 * Shows a paged list of meeting summaries. onActivityCreated binds the list and adapter, sets
 * listeners and requests page 1. Pull-to-refresh resets to page 1 and load-more asks for the next
 * page, each through a MeetingListRequest that remembers which page it was built for. Page 1
 * replaces the held list, later pages append to it, and tapping a row opens WebInfoActivity on
 * that item's detail URL.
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

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.EventItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.XListView;
import com.draroren.pm.ui.widget.adapter.MeetingSummaryAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MeetingSummaryListFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.XListViewListener{
	
	private XListView listView;
	private MeetingSummaryAdapter adapter;
	private LinearLayout noDataLayout;
	/**
	 * The page most recently requested; it is sent as "page", and each request's callbacks compare
	 * it with their own page.
	 */
	private int pageIndex = 1;
	/**
	 * Accumulates rows across pages; null means nothing has loaded since the last page-1 reply.
	 */
	private List<EventItem> meetings;

	public MeetingSummaryListFragment(){}
	
	public MeetingSummaryListFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState); 
		return inflater.inflate(R.layout.meeting_summary_list_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("会议纪要");
		setLeftBtnVisible();
		initView();
		setListener();
		initList(true);
	}
	
	/**
	 * 初始控件
	 */
	public void initView(){
		View v = getView();
		noDataLayout = (LinearLayout)v.findViewById(R.id.meeting_summary_list_layout_no_data);
		listView = (XListView)v.findViewById(R.id.meeting_summary_list_layout_list);
		adapter = new MeetingSummaryAdapter(activity);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 设置监听
	 */
	public void setListener(){
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Intent intent = new Intent(activity,WebInfoActivity.class);
		intent.putExtra("title", "详情");
		// The row is found by the id argument cast to int, and the detail URL carries the user id
		// and token as path segments with the item id last.
		intent.putExtra("id", meetings.get((int)id).getId());
		intent.putExtra("flag", "meeting");
		intent.putExtra("url", "http://api.example/index.php?s=/Jmobile/DateInfo/detail/user_id/"+getUser(activity).getUserId()+"/token/"+getUser(activity).getToken()+"/id/"+meetings.get((int)id).getId());
		startActivity(intent);
	}
	
	/**
	 * 获取列表数据
	 */
	public void initList(boolean progress) {
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("user_id", getUser(activity).getUserId());
		param.put("page", ""+pageIndex);
		MeetingListRequest request = new MeetingListRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, progress);
		request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/DateInfo/lists", param);
	}

	private void refreshAdapter(){
		adapter.setList(meetings);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current pageIndex without a progress dialog.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			initList(false);
		}
	}
	
	//停止加载。
	private void stopLoading() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	@Override
	public void onRefresh() {
		pageIndex = 1;
		initList(false);
	}
	@Override
	public void onLoadMore() {
		// Increments before requesting, so the new request captures the next page number.
		pageIndex++;
		initList(false);
	}

	private class MeetingListRequest extends ApiRequest<List<EventItem>>{
		/**
		 * Captured when the request is built, and initList builds it right after pageIndex
		 * changes, so each request knows the page it asked for.
		 */
		private final int requestPage = pageIndex;
		public MeetingListRequest(Activity activity, String waitMessage,
				boolean shouldCache, boolean progressShow) {
			super(activity, waitMessage, shouldCache, progressShow);
		}
		@Override
		public List<EventItem> parJson(JSONObject jsonObject) {
			try {
				return JSON.parseArray(jsonObject.getString("data"), EventItem.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return null;
		}
		@Override
		public void onSuccess(List<EventItem> entrys) {
			// Drops stale replies. For example, load-more sets page 2, then a refresh sets page 1;
			// the page-2 reply arrives with 2 != 1 and is ignored, so it cannot append to the
			// fresh page-1 rows.
			if (requestPage != pageIndex) {
				return;
			}
			stopLoading();
			if(pageIndex==1) {
				adapter.clear();
				meetings = null;
			}
			if(lastError==null) {
				if(entrys != null){
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
					// Fewer than 10 rows is treated as the last page: 7 rows turns load-more off,
					// while 10 keeps it on.
					if(entrys.size()<10) {
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					// After a page-1 clear the list is null, so it takes the reply's list object
					// itself; later pages are added into that same object.
					if(meetings == null) {
						meetings = entrys;
					}else {
						meetings.addAll(entrys);
					}
					refreshAdapter();
				}else{
					listView.setPullLoadEnable(false);
				}
			}
		}
		@Override
		public void onFailed(VolleyError error) {
			if (requestPage != pageIndex) {
				return;
			}
			stopLoading();
			if(pageIndex==1) {
				adapter.clear();
				meetings = null;
			}
			listView.setPullLoadEnable(false);
			// A failure on a later page keeps the loaded rows and only turns off load-more; the
			// empty view appears only when no rows are held.
			if(meetings == null || meetings.size()<1){
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setPullRefreshEnable(true);
			}
		}
	}
	
	
}
