/*
 * Shows one project node's details and lets its status be changed and submitted with remarks and
 * images. When the activity is created, it reads the project, node and title from the host
 * activity's intent, binds the views, sends a detail request through ItemDetailCallback and builds
 * the fixed status list. The parsed ProjectDetail is kept in projectItem and shown by
 * displayValues, which also rebuilds imageList and seeds currentStatus. The status picker, the
 * image grid and onActivityResult change currentStatus and imageList. submitUpdate posts them with
 * the remarks through UpdateStatusCallback, which closes the activity when the reply carries an
 * info field.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.ui.widget.adapter.TypeAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目节点详情
 */
@SuppressLint("ValidFragment")
public class ProjectNodeDetailFragment extends BaseFragment{

	private String projectId;
	private String pageTitle;
	private String projectItemId;
	
	private RelativeLayout stageHistoryLayout;
	private TextView responsibleName;
	private RelativeLayout responsibleTelLayout;
	private TextView responsibleTel;
	
	private LinearLayout moreOperationContainer;
	private RelativeLayout moreOperationLayout;
	private LinearLayout operationLayout;
	private LinearLayout veryImportantLayout;
	private LinearLayout importantLayout;
	private LinearLayout generallyImportantLayout;
	private String questionLevel;
	
	private TextView veryImportantCheck;
	private TextView importantCheck;
	private TextView generallyImportantCheck;
	
	private TextView submitButton;
	
	private TextView statusView;
	private TextView updateStatusView;
	private TextView startTimeView;
	private TextView delayDaysView;
	private TextView expectedCompletionView;
	
	private TextView summaryView;
	private EditText summaryEdit;
	
	private LinearLayout imageGridLayout;
    private GridForScroll imageGrid;
    private ImageListAdapter imageAdapter;
    private List<String> imageList;
    
    /**
     * Null until the detail request succeeds; onClick checks it before dialling, but submitUpdate
     * dereferences it without a check.
     */
    private ProjectDetail projectItem;
    /**
     * The six fixed statuses built by loadStatusList; the picker's row position indexes straight
     * into this list.
     */
    private ArrayList<Attachment> statusList;
    /**
     * Status id "1" to "6"; seeded from the loaded detail and replaced when a picker row is
     * chosen.
     */
    private String currentStatus;
    private ListView typeListView;
	
	public ProjectNodeDetailFragment() {
		super();
	}
	/**
	 * Keeps the hosting activity in the inherited activity field, which every intent, request and
	 * dialog here uses.
	 */
	public ProjectNodeDetailFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.project_node_detail_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The extras are read before loadDetail runs, because the request parameters are built
		// from them.
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		pageTitle = activity.getIntent().getStringExtra("title");
		
		if (StringUtils.isEmpty(pageTitle))
		{
			setTitle("详情");
		}
		else
		{
			setTitle(pageTitle);
		}
		// Views must be bound before setListener and before any response reaches displayValues,
		// which writes into them.
		initView();
		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");
		// true is passed through as the isShow flag of ItemDetailCallback.
		loadDetail(true);
		setListener();
		loadStatusList();
	}
	
	
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent intent = new Intent(activity,PolicyListActivity.class);
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
		
	}

	
	public void initView(){
		View view = getView();
		stageHistoryLayout = (RelativeLayout)view.findViewById(R.id.textView);
		responsibleName = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_responsible_name);
		responsibleTelLayout = (RelativeLayout)view.findViewById(R.id.mine_task_detail_layout_project_responsible_tel_layout);
		responsibleTel = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_responsible_tel);
		
		moreOperationContainer = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_more_operation_layout_layout);
		moreOperationLayout = (RelativeLayout)view.findViewById(R.id.mine_task_detail_layout_more_operation_layout);
		operationLayout = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_caozuo_layout);
		veryImportantLayout = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_very_important_layout);
		importantLayout = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_important_layout);
		generallyImportantLayout = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_generally_important_layout);
		
		veryImportantCheck = (TextView)view.findViewById(R.id.mine_task_detail_layout_very_important_check);
		importantCheck = (TextView)view.findViewById(R.id.mine_task_detail_layout_important_check);
		generallyImportantCheck = (TextView)view.findViewById(R.id.mine_task_detail_layout_generally_important_check);
		submitButton = (TextView)view.findViewById(R.id.mine_task_detail_layout_btn);
		
		statusView = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_status);
		updateStatusView = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_update_status);
		startTimeView = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_start_time);
		delayDaysView = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_number_days);
		expectedCompletionView = (TextView)view.findViewById(R.id.mine_task_detail_layout_project_expected_completion_time);
		
		summaryView = (TextView)view.findViewById(R.id.mine_task_detail_layout_summary);
		summaryEdit = (EditText)view.findViewById(R.id.mine_task_detail_layout_summary_edit);
		imageGridLayout = (LinearLayout)view.findViewById(R.id.mine_task_detail_layout_grid_layout);
		imageGrid = (GridForScroll)view.findViewById(R.id.mine_task_detail_layout_grid);
		imageAdapter = new ImageListAdapter(activity);
        imageGrid.setAdapter(imageAdapter);
        // A tap on any cell opens the whole image list, wrapped in a new ProjectDetail sent as the
        // serializable "entity" extra; with no images only a toast is shown.
        imageGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 
				if (imageList != null && imageList.size() > 0)
				 {
					 Intent intent = new Intent(activity,ImageDetailActivity.class);
		         	 ProjectDetail projectItem = new ProjectDetail();
		        	 projectItem.setImageList(imageList);
		        	 Bundle bundle = new Bundle();
		        	 bundle.putSerializable("entity", projectItem);
		        	 intent.putExtras(bundle);
		        	 startActivity(intent);
				 }
				 else
				 {
					 showToast("暂无图片", activity);
				 }
				
			}
		});
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list replaces imageList in place, and the marker string is appended while
        // fewer than six entries remain; for example, 4 returned paths give 5 entries and 6 paths
        // give 6.
        if (requestCode == 2014 && resultCode == 2)
        {
            ArrayList<String> dataList = data.getStringArrayListExtra("dataList");
            imageList.clear();
            imageList.addAll(dataList);
            if(imageList.size() < 6)
            {
                imageList.add("camera_default");
            }
            imageAdapter.setList(imageList);
            imageAdapter.notifyDataSetChanged();
        }

    }
	
	public void setListener(){
		stageHistoryLayout.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
		veryImportantLayout.setOnClickListener(this);
		importantLayout.setOnClickListener(this);
		generallyImportantLayout.setOnClickListener(this);
		updateStatusView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		moreOperationLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		// Dispatch is on the clicked view's id, so each case here must match an id registered in
		// setListener.
		switch (v.getId()) {
		case R.id.textView:
			intent = new Intent(activity,ProjectStageProHistoryActivity.class);
			intent.putExtra("project_id", projectId);
			intent.putExtra("project_item_id", projectItemId);
			startActivity(intent);
			break;
		case R.id.mine_task_detail_layout_project_responsible_tel_layout:
			if (projectItem != null)
			{
				call(projectItem.getTel(), activity);
			}
			break;
			
		case R.id.mine_task_detail_layout_project_update_status:
			showStatusPicker("选择状态");
			break;
		case R.id.mine_task_detail_layout_more_operation_layout:
			// Toggles the operation panel between GONE and VISIBLE on each tap.
			if(operationLayout.getVisibility() == View.VISIBLE)
			{
				operationLayout.setVisibility(View.GONE);
			}
			else
			{
				operationLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.mine_task_detail_layout_btn:
			submitUpdate();
			break;
		default:
			break;
		}

	}
	
	/**
	 * A new list view and adapter are built on each call, both fed the same statusList.
	 */
	private void showStatusPicker(String title) {
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.type_picker, null);
		typeListView = (ListView)view.findViewById(R.id.type_list);
		TypeAdapter adapter = new TypeAdapter(activity);
		typeListView.setAdapter(adapter);
		adapter.setList(statusList);
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setView(view);
		dialog.setTitle(title);
		// This button only dismisses the dialog, so statusView and currentStatus keep their
		// previous values.
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {  //设置取消按钮

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		// The AlertDialog returned by show() is held so that the row listener below can dismiss it
		// after a choice.
		final AlertDialog dialog1 = dialog.show();
		typeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Attachment entity = statusList.get(position);
				statusView.setText(entity.getName());
				currentStatus = entity.getId();
				dialog1.dismiss();
				
			}
		});
		
	}
	
	/**
	 * The ids here must stay in step with the id-to-label chain in displayValues, or a loaded
	 * status shows a different label from the picker's.
	 */
	private void loadStatusList() {
		statusList = new ArrayList<Attachment>();
		Attachment item1 = new Attachment();
		item1.setId("1");
		item1.setName("未开始");
		statusList.add(item1);
		
		Attachment item2 = new Attachment();
		item2.setId("2");
		item2.setName("正在进行");
		statusList.add(item2);
		
		Attachment item3 = new Attachment();
		item3.setId("3");
		item3.setName("延期");
		statusList.add(item3);
		
		Attachment item4 = new Attachment();
		item4.setId("4");
		item4.setName("已完成");
		statusList.add(item4);
		
		Attachment item5 = new Attachment();
		item5.setId("5");
		item5.setName("程序缺失");
		statusList.add(item5);
		
		Attachment item6 = new Attachment();
		item6.setId("6");
		item6.setName("不需进行");
		statusList.add(item6);
	}
	
	public void checkNormal(){
		veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
		importantCheck.setBackgroundResource(R.mipmap.btn_radio);
		generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
	}
	
	/**
	 * 节点详情
	 */
	private void loadDetail(boolean isShow) {
		// The detail is requested by user, project and node id.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		ItemDetailCallback itemDetailCallback =
				this.new ItemDetailCallback(activity,getResources().getString(R.string.please_wait_a_latter), true, isShow);
		String url = "http://api.example/index.php?s=/Jmobile/ItemInfo/newDetail";
		itemDetailCallback.getJsonObjectRequest(url, params);
	}
	
	private class ItemDetailCallback extends ApiRequest<ProjectDetail> {
		
		public ItemDetailCallback(Activity activity, String waitText, boolean cancelable, boolean isShow) {
			super(activity, waitText, cancelable, isShow);
		} 
		@Override
		public ProjectDetail parJson(JSONObject jsonObject) {
			ProjectDetail projectDetail = new ProjectDetail();
			try {
				// Any missing key throws JSONException, which is caught, so the object comes back
				// only partly filled; if "delay_day" is absent, the status and permission fields
				// stay unset.
				JSONObject data = jsonObject.getJSONObject("data");
				projectDetail.setProjectId(data.getString("project_id"));
				projectDetail.setProjectItemId(data.getString("project_item_id"));
				projectDetail.setProjectManager(data.getString("project_manager"));
				projectDetail.setTel(data.getString("tel"));
				projectDetail.setStartTime(data.getString("start_time"));
				projectDetail.setExpectCompleteTime(data.getString("expect_complete_time"));
				projectDetail.setRemarkInfo(data.getString("remark_info"));
				projectDetail.setDelayDay(data.getString("delay_day"));
				projectDetail.setStatus(data.getString("status"));
				projectDetail.setPicPermission(data.getString("pic_permission"));
				projectDetail.setRemarkPermission(data.getString("remark_permission"));
				projectDetail.setStatusPermission(data.getString("status_permission"));
				
				projectDetail.setRemarkInfo(data.getString("remark_info"));
				// The image array is parsed only when the field is non-null and not an empty
				// string; the text "[]" passes that check and yields an empty list, and each
				// element must carry id and url.
				if(!data.isNull("image") && !StringUtils.isEmpty(data.getString("image")))
		   		{
					List<Attachment> imgList = new ArrayList<Attachment>();
		    		JSONArray images = data.getJSONArray("image");
		    		for(int i = 0; i < images.length(); i++)
		    		{
		    			JSONObject image = images.getJSONObject(i);
		    			Attachment img = new Attachment();
		    			img.setId(image.getString("id"));
		    			img.setUrl(image.getString("url"));
		    			imgList.add(img);
		    		}
		    		projectDetail.setImageIdList(imgList);
		 		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return projectDetail;
		}

		@Override
		public void onSuccess(ProjectDetail result) {
			if(result != null)
			{
				// The result is stored before displayValues runs, because that method reads
				// projectItem throughout.
				projectItem = result;
				displayValues();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
		}
		
	}
	
	/**
	 * 显示详情
	 */
	public void displayValues(){
		// imageList is rebuilt from the attachment URLs each time, and the grid is shown only when
		// there is at least one image.
		imageList = new ArrayList<String>();
		 if(projectItem.getImageIdList() != null && projectItem.getImageIdList().size() > 0)
		 {
			 for(int i = 0; i < projectItem.getImageIdList().size(); i++)
			 {
				 imageList.add(projectItem.getImageIdList().get(i).getUrl());
			 }
			 
			 imageGridLayout.setVisibility(View.VISIBLE);
			 imageAdapter.setList(imageList);
			 imageAdapter.notifyDataSetChanged();
			 submitButton.setVisibility(View.GONE);
			 
		 }
		 else
		 {
			 submitButton.setVisibility(View.GONE);
			 imageGridLayout.setVisibility(View.GONE);
		 }
		 
		 // Both summary views get the remark, but only the read-only view stays visible, and it
		 // falls back to the placeholder text when the remark is empty.
		 summaryEdit.setText(projectItem.getRemarkInfo());
		 summaryView.setText(projectItem.getRemarkInfo());
		 if(StringUtils.isEmpty(projectItem.getRemarkInfo()))
			{
				summaryView.setText("暂无");
			}
		 
			submitButton.setVisibility(View.GONE);
			if(StringUtils.isEmpty(projectItem.getRemarkInfo()))
			{
				summaryView.setText("暂无");
			}
			summaryView.setVisibility(View.VISIBLE);
			summaryEdit.setVisibility(View.GONE);
			 
			String status = "";
			// Seeding currentStatus here means a submit without a picker choice resends the loaded
			// status.
			currentStatus = projectItem.getStatus();
			// An id outside "1" to "6" leaves the label as the empty string.
			if("1".equals(projectItem.getStatus()))
			{
				status = "未开始";
			}
			else if("2".equals(projectItem.getStatus()))
			{
				status = "正在进行";
			}
			else if("3".equals(projectItem.getStatus()))
			{
				status = "延期";
			}
			else if("4".equals(projectItem.getStatus()))
			{
				status = "已完成";
			}
			else if("5".equals(projectItem.getStatus()))
			{
				status = "程序缺失";
			}
			else if("6".equals(projectItem.getStatus()))
			{
				status = "不需进行";
			}
			
			submitButton.setVisibility(View.GONE);
			statusView.setText(status);
			// The status-change link is hidden and made not focusable, so the picker cannot be
			// reached from this view.
			updateStatusView.setVisibility(View.GONE);
			updateStatusView.setFocusable(false);
			
			responsibleName.setText(isNullStr(projectItem.getProjectManager()));
			responsibleTel.setText(isNullStr(projectItem.getTel()));
			
			expectedCompletionView.setText(isTimeNull(projectItem.getExpectCompleteTime()));
			startTimeView.setText(isTimeNull(projectItem.getStartTime()));
			// A non-empty value is wrapped in the label; for example, "3" is shown as "已进行3天".
			if(StringUtils.isEmpty(projectItem.getDelayDay()))
			{
				delayDaysView.setText("暂无");
			}
			else
			{
				delayDaysView.setText("已进行" + projectItem.getDelayDay() + "天");
			}

		 
	}
	
	private void submitUpdate()
	{
		Map<String,String> params = new HashMap<String, String>();
		 params.put("user_id", getUser(activity).getUserId());
		 params.put("project_id", projectItem.getProjectId());
		 params.put("project_item_id", projectItem.getProjectItemId());
		 // questionLevel is forced to "0" unless the status is "2" or "3"; for example, status "4"
		 // sends "0", while "2" sends whatever questionLevel already holds.
		 if(!"2".equals(currentStatus) && !"3".equals(currentStatus))
		 {
			 questionLevel="0";
		 }
		 params.put("project_item_status", currentStatus);
		 params.put("question_level", questionLevel);
		 // The remarks are taken from the edit field and trimmed of surrounding whitespace.
		 params.put("remarks", summaryEdit.getText().toString().trim());
		 //请求接口的封装，修改状态
		 UpdateStatusCallback call = this.new UpdateStatusCallback(activity,getResources().getString(R.string.please_wait_a_latter), true, true);
		 String url = "http://api.example/index.php?s=/Jmobile/ItemInfo/updateItemStatus";
		 // imageList goes to postFile together with the string parameters.
		 call.postFile(url, imageList, params);
	}
	
	/**
	 * 提交更新状态回调
	 *
	 */
	private class UpdateStatusCallback extends ApiRequest<String> {

		public UpdateStatusCallback(Activity activity, String waitText,boolean cancelable, boolean isShow) {
			super(activity, waitText, cancelable, isShow);
		}
		
		@Override
		public String parJson(JSONObject jsonObject) {
			String info = "";
			try {
				// A reply without "info" records a lastError and returns null, which onSuccess
				// treats as not updated.
				info = jsonObject.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result) {
			// Only a reply with no recorded error and a non-null info shows the toast and closes
			// the host activity.
			if(lastError==null && result != null)
		   	{
				showToast("更新成功", activity);
				activity.finish();
		   	}

		}

		@Override
		public void onFailed(VolleyError error) {
		} 
		
	}
	 

}
