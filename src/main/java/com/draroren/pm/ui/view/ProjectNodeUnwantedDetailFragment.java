/*
 * Shows the detail of one project item and lets the user open its policy list, its progress
 * history or its images, or dial its manager. onActivityCreated reads project_id, project_item_id
 * and title from the host activity's intent, binds the views, sends one detail request and then
 * attaches click listeners. DetailRequestTask parses the response into a ProjectDetail, and
 * onSuccess stores it in detail and calls displayValues. displayValues fills the text views and
 * collects image URLs into imageUrls. The phone row and the image grid both read that shared
 * state, so they only act once the response has been handled.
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
public class ProjectNodeUnwantedDetailFragment extends BaseFragment {

	/**
	 * Found under the id textView; tapping it opens the item's progress history with the same two
	 * ids.
	 */
	private RelativeLayout stageHistoryLayout;
	private TextView managerText;
	private RelativeLayout telLayout;
	private TextView telText;
	private TextView statusText;
	/** 开始时间 */
	private TextView startTimeText;
	/** 预计完成时间 */
	private TextView expectTimeText;

	/** 摘要 */
	private TextView summaryText;
	private LinearLayout imageLayout;
	/** 图片 */
	private GridForScroll imageGrid;
	private UploadedImageListAdapter imageAdapter;

	private String projectId;
	private String projectItemId;
	private String title;

	/**
	 * Null until onSuccess assigns the parsed response; displayValues relies on it being set.
	 */
	private ProjectDetail detail;

	/**
	 * Filled only by displayValues; the same list feeds the grid adapter and the image viewer
	 * launched from a grid tap.
	 */
	private List<String> imageUrls = new ArrayList<String>();

	public ProjectNodeUnwantedDetailFragment() {

	}

	/**
	 * Sets the activity field used by every intent, request and extra read in this fragment; the
	 * empty constructor leaves it as the base class has it.
	 */
	public ProjectNodeUnwantedDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so layout params on the layout's root element are not applied
		// from container.
		return inflater.inflate(R.layout.project_node_unwanted_detail_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		title = activity.getIntent().getStringExtra("title");
		// Falls back to a generic title when the extra is missing or empty.
		if (StringUtils.isEmpty(title)) {
			setTitle("详情");
		} else {
			setTitle(title);
		}
		// initView must run before setListener, which attaches listeners to views looked up there.
		initView();
		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");
		loadDetail();
		setListener();
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent intent = new Intent(activity,
				PolicyListActivity.class);
		// The policy list receives the same ids this fragment was opened with.
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
	}

	public void initView() {
		// getView returns the view built in onCreateView, which runs before onActivityCreated
		// calls this method.
		View root = getView();

		stageHistoryLayout = (RelativeLayout) root
				.findViewById(R.id.textView);
		managerText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_name);
		telLayout = (RelativeLayout) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_tel_layout);
		telText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_responsible_tel);
		statusText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_status);
		startTimeText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_start_time);
		expectTimeText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_project_expected_completion_time);
		summaryText = (TextView) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_summary);
		imageLayout = (LinearLayout) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_grid_layout);
		imageGrid = (GridForScroll) root
				.findViewById(R.id.mine_task_unwanted_detail_layout_grid);
		imageAdapter = new UploadedImageListAdapter(activity);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// Every cell opens the viewer with the whole URL list, wrapped in a new
				// ProjectDetail under the key "entity"; the tapped position is not passed on.
				if (imageUrls != null && imageUrls.size() > 0) {
					Intent intent = new Intent(activity,
							ImageDetailActivity.class);
					ProjectDetail detail=new ProjectDetail();
					detail.setImageList(imageUrls);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", detail);
					intent.putExtras(bundle);

					startActivity(intent);
				} else {
					showToast("暂无图片", activity);
				}

			}
		});
	}

	public void setListener() {
		// Both rows route to this fragment's onClick, which tells them apart by view id.
		stageHistoryLayout.setOnClickListener(this);
		telLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.textView:
				Intent intent1 = new Intent(activity,
						ProjectStageProHistoryActivity.class);
				intent1.putExtra("project_id", projectId);
				intent1.putExtra("project_item_id", projectItemId);
				startActivity(intent1);
				break;
			case R.id.mine_task_unwanted_detail_layout_project_responsible_tel_layout:
				// detail is only assigned in onSuccess, so the tap does nothing until the load has
				// finished.
				if (detail != null) {
					call(detail.getTel(), activity);
				}
				break;
		}
	}

	/**
	 * This only starts the detail request. The views are filled in displayValues
	 * when the response arrives.
	 */
	private void loadDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The request carries the current user's id alongside the two ids from the intent.
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);

		// The waiting dialog is shown and the request can be cancelled.
		new DetailRequestTask(
				activity,
				getResources().getString(
						R.string.please_wait_a_latter),
				true, true)
				.getJsonObjectRequest(
						"http://pm-api.example/index.php?s=/Jmobile/ItemInfo/newDetail", params);
	}

	/**
	 * Called only from onSuccess after detail is set. URLs are appended to imageUrls, which is not
	 * cleared here, and the image section is hidden when the response had no images.
	 */
	public void displayValues() {
		if (detail.getImageIdList() != null
				&& detail.getImageIdList().size() > 0) {

			for (int i = 0; i < detail.getImageIdList().size(); i++) {
				imageUrls.add(detail.getImageIdList().get(i).getUrl());

			}
			imageLayout.setVisibility(View.VISIBLE);
			imageAdapter.setList(imageUrls);
		} else {
			imageLayout.setVisibility(View.GONE);
		}

		summaryText.setText(detail.getRemarkInfo());
		// An empty remark is replaced by a placeholder after the raw value has been set.
		if (StringUtils.isEmpty(detail.getRemarkInfo())) {
			summaryText.setText("暂无");
		}
		// Maps the status code to a label, e.g. "3" becomes 延期; any code outside 1 to 6, or null,
		// leaves the label empty.
		String status = "";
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
		}
		statusText.setText(status);

		managerText.setText(isNullStr(detail.getProjectManager()));
		telText.setText(isNullStr(detail.getTel()));
		expectTimeText
				.setText(isTimeNull(detail.getExpectCompleteTime()));
		startTimeText.setText(isTimeNull(detail.getStartTime()));
	}

	/**
	 * 获取节点详情
	 *
	 */
	private class DetailRequestTask extends ApiRequest<ProjectDetail> {

		public DetailRequestTask(Activity activity, String waitingMessage,
		                         boolean canCancel, boolean showWaitingDialog) {
			super(activity, waitingMessage, canCancel, showWaitingDialog);

		}

		/**
		 * Reads every field from the "data" object. getString throws JSONException for a missing
		 * key; the catch logs it, and the detail is returned with only the fields set before that
		 * key. For example, a missing "delay_day" leaves the status, the permissions and the
		 * images unset.
		 */
		@Override
		public ProjectDetail parJson(JSONObject jsonObj) {
			ProjectDetail detail = new ProjectDetail();
			try {
				jsonObj = jsonObj.getJSONObject("data");
				detail.setProjectId(jsonObj.getString("project_id"));
				detail.setProjectItemId(jsonObj.getString("project_item_id"));
				detail.setProjectManager(jsonObj.getString("project_manager"));
				detail.setTel(jsonObj.getString("tel"));
				detail.setStartTime(jsonObj.getString("start_time"));
				detail.setExpectCompleteTime(jsonObj.getString("expect_complete_time"));
				detail.setRemarkInfo(jsonObj.getString("remark_info"));
				detail.setDelayDay(jsonObj.getString("delay_day"));
				detail.setStatus(jsonObj.getString("status"));
				detail.setPicPermission(jsonObj.getString("pic_permission"));
				detail.setRemarkPermission(jsonObj.getString("remark_permission"));
				detail.setStatusPermission(jsonObj.getString("status_permission"));
				detail.setRemarkInfo(jsonObj.getString("remark_info"));
				// Images are parsed only when "image" is present, not JSON null and not an empty
				// string; each element needs both "id" and "url".
				if (!jsonObj.isNull("image")
						&& !StringUtils.isEmpty(jsonObj
						.getString("image"))) {
					List<Attachment> imageIdList = new ArrayList<Attachment>();
					JSONArray imageJsonArray = jsonObj
							.getJSONArray("image");
					for (int i = 0; i < imageJsonArray.length(); i++) {
						JSONObject jsonObject = imageJsonArray.getJSONObject(i);
						Attachment entity = new Attachment();
						entity.setId(jsonObject.getString("id"));
						entity.setUrl(jsonObject.getString("url"));
						imageIdList.add(entity);
					}
					detail.setImageIdList(imageIdList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Returned even after a parse error, so onSuccess receives a partly filled object
			// rather than null.
			return detail;
		}

		@Override
		public void onSuccess(ProjectDetail obj) {
			if (obj != null) {
				detail = obj;
				displayValues();
			}

		}

		/**
		 * Failures are ignored: detail stays null and the views keep their layout defaults.
		 */
		@Override
		public void onFailed(VolleyError obj) {

		}
	}
}
