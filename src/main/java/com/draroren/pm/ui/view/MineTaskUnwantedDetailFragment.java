/*
 * Shows the read-only detail of one task item: the responsible person and phone, status, start and
 * expected completion times, a summary and an image grid. onActivityCreated reads project_id,
 * project_item_id and title from the host activity's intent, binds the views in initView, then
 * calls loadDetail and finally setListener. MineTaskDetailCallback parses the response data into a
 * ProjectDetail, stores it in detail and calls displayValues to fill the views. Taps on the
 * stage-history row, the phone row, the image grid and the right title button each open another
 * screen or place a call, using the ids and detail held in fields.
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
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.UploadedImageListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineTaskUnwantedDetailFragment extends BaseFragment {

	private String projectId;
	private String projectItemId;
	private String title;
	/**
	 * Null until the detail request succeeds; the phone row checks it before calling.
	 */
	private ProjectDetail detail;

	private RelativeLayout stageHistoryLayout;
	private TextView responsibleNameText;// 责任人名字
	private RelativeLayout responsibleTelLayout;
	private TextView responsibleTelText;
	private TextView statusText;// 状态
	private TextView startTimeText;// 开始时间
	private TextView expectCompleteText;// 预计完成时间
	private TextView summaryText;// 概述

	private LinearLayout imageGridLayout;
	private UploadedImageListAdapter imageAdapter; // 已上传图片列表
	private GridForScroll imageGrid; // 已上传图片列表
	/**
	 * Filled with attachment URLs by displayValues; both the grid adapter and the image viewer
	 * read this same list.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	// 不写这个construct在异常退出时会有强制关闭
	public MineTaskUnwantedDetailFragment() {
	}

	public MineTaskUnwantedDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.mine_task_unwanted_detail_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		title = activity.getIntent().getStringExtra("title");
		// Falls back to a fixed label when the intent carries no title or an empty one.
		if (StringUtils.isEmpty(title)) {
			setTitle("详情");
		} else {
			setTitle(title);
		}
		initView();

		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");

		// initView must already have bound the views, because onSuccess writes into them through
		// displayValues.
		loadDetail();

		setListener();
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Forwards both ids so the policy list is scoped to this item.
		Intent intent = new Intent(activity, PolicyListActivity.class);
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
	}

	public void initView() {
		View rootView = getView();
		stageHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.textView);// 阶段进展
		responsibleNameText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_name);
		responsibleTelLayout = (RelativeLayout) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_tel_layout);
		responsibleTelText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_tel);
		statusText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_status);
		startTimeText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_start_time);
		expectCompleteText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_project_expected_completion_time);
		summaryText = (TextView) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_summary);

		imageGridLayout = (LinearLayout) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_grid_layout);
		imageGrid = (GridForScroll) rootView.findViewById(R.id.mine_task_unwanted_detail_layout_grid);
		imageAdapter = new UploadedImageListAdapter(activity);
		imageGrid.setAdapter(imageAdapter);

		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Any cell opens the viewer with the whole URL list, wrapped in a ProjectDetail
				// and passed as a serializable extra; the tapped position is not passed.
				if (imageUrls != null && imageUrls.size() > 0) {
					Intent intent = new Intent(activity, ImageDetailActivity.class);
					ProjectDetail image = new ProjectDetail();
					image.setImageList(imageUrls);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", image);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					showToast("暂无图片", activity);
				}
			}
		});
	}

	public void setListener() {
		// The fragment itself is the click listener, and onClick dispatches on the view id.
		stageHistoryLayout.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textView:
			Intent intent = new Intent(activity, ProjectStageProHistoryActivity.class);
			intent.putExtra("project_id", projectId);
			intent.putExtra("project_item_id", projectItemId);
			startActivity(intent);
			break;
		case R.id.mine_task_unwanted_detail_layout_project_responsible_tel_layout:
			// Phone taps made before the detail has loaded do nothing.
			if (detail != null) {
				call(detail.getTel(), activity);
			}
			break;

		default:
			break;
		}
	}

	private void loadDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);

		// Unlike the list fragment's refresh, this request passes true as its use-cache flag.
		new MineTaskDetailCallback(activity, getResources().getString(R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/newDetail", params);
	}

	/**
	 * 我的任务详情
	 * 
	 */
	private class MineTaskDetailCallback extends ApiRequest<ProjectDetail> {

		public MineTaskDetailCallback(Activity context, String message, boolean isShowProgress, boolean isNeedCache) {
			super(context, message, isShowProgress, isNeedCache);
		}

		@Override
		public ProjectDetail parJson(JSONObject object) {
			ProjectDetail entity = new ProjectDetail();
			try {
				// Every field read with getString is required; the first missing one throws and
				// leaves the later fields unset, but the partly filled entity is still returned.
				JSONObject jsonObject = object.getJSONObject("data");
				entity.setProjectId(jsonObject.getString("project_id"));
				entity.setProjectItemId(jsonObject.getString("project_item_id"));
				entity.setProjectManager(jsonObject.getString("project_manager"));
				entity.setTel(jsonObject.getString("tel"));
				entity.setStartTime(jsonObject.getString("start_time"));
				entity.setExpectCompleteTime(jsonObject.getString("expect_complete_time"));
				entity.setRemarkInfo(jsonObject.getString("remark_info"));
				entity.setDelayDay(jsonObject.getString("delay_day"));

				entity.setStatus(jsonObject.getString("status"));
				entity.setPicPermission(jsonObject.getString("pic_permission"));
				entity.setRemarkPermission(jsonObject.getString("remark_permission"));
				entity.setStatusPermission(jsonObject.getString("status_permission"));

				entity.setRemarkInfo(jsonObject.getString("remark_info"));

				// The image key may be absent, null or an empty string; in each of those cases no
				// image list is set, and displayValues hides the grid.
				if (!jsonObject.isNull("image") && !StringUtils.isEmpty(jsonObject.getString("image"))) {
					List<Attachment> imageList = new ArrayList<Attachment>();
					JSONArray dataArray = jsonObject.getJSONArray("image");
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject image0 = dataArray.getJSONObject(i);
						Attachment image = new Attachment();
						image.setId(image0.getString("id"));
						image.setUrl(image0.getString("url"));
						imageList.add(image);
					}
					entity.setImageIdList(imageList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public void onSuccess(ProjectDetail result) {
			// A null result is ignored, so detail is replaced only by a non-null result.
			if (result != null) {
				detail = result;
				displayValues();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
		}
	}

	public void displayValues() {
		// URLs are appended to imageUrls, and that same list then becomes the adapter's list.
		if (detail.getImageIdList() != null && detail.getImageIdList().size() > 0) {
			for (int i = 0; i < detail.getImageIdList().size(); i++) {
				imageUrls.add(detail.getImageIdList().get(i).getUrl());
			}
			imageGridLayout.setVisibility(View.VISIBLE);
			imageAdapter.setList(imageUrls);
		} else {
			imageGridLayout.setVisibility(View.GONE);
		}

		summaryText.setText(detail.getRemarkInfo());
		// An empty or missing remark shows a fixed placeholder instead of blank text.
		if (StringUtils.isEmpty(detail.getRemarkInfo())) {
			summaryText.setText("暂无");
		}
		String status = "";
		// Status codes "1" through "6" map to fixed labels; any other value, including null, shows
		// an empty status. For example, "3" shows the delayed label.
		if ("1".equals(detail.getStatus())) {
			status = "未开始";
		} else if ("2".equals(detail.getStatus())) {
			status = "正在进行";
		} else if ("3".equals(detail.getStatus())) {
			status = "延期";
		} else if ("4".equals(detail.getStatus())) {
			status = "已完成";
		} else if ("5".equals(detail.getStatus())) {
			status = "程序缺失";
		} else if ("6".equals(detail.getStatus())) {
			status = "不需进行";
		} else {
			status = "";
		}
		statusText.setText(status);

		responsibleNameText.setText(isNullStr(detail.getProjectManager()));
		responsibleTelText.setText(isNullStr(detail.getTel()));
		expectCompleteText.setText(isTimeNull(detail.getExpectCompleteTime()));
		startTimeText.setText(isTimeNull(detail.getStartTime()));
	}
}
