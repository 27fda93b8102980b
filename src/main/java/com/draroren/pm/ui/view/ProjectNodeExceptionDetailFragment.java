/*
 * Shows one project node's exception record, fetched from a server, and can post a status update
 * back. onActivityCreated reads the project and node ids from the host activity's intent, binds
 * the views in initView, sends the detail request through DetailLoadTask, registers click handlers
 * and builds the fixed status option list. When the request's onSuccess gets a ProjectDetail, it
 * stores it in detail and displayValues fills the image grid, remarks, up to ten summary rows, the
 * status label and the question-level marks. The status picker writes the chosen id into status,
 * and submitUpdate posts status, questionLevel, remarks and imageList through StatusUpdateTask,
 * which finishes the activity when the reply carries an info string. The fields detail, status,
 * questionLevel and imageList carry state between these steps.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.entity.Attachment;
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
 * The lint suppression is needed because the class has a constructor that takes an Activity, which
 * the ValidFragment check flags on fragments.
 */
@SuppressLint("ValidFragment")
public class ProjectNodeExceptionDetailFragment extends BaseFragment {

	/**
	 * Bound to the view with id R.id.textView; onClick matches that same id to open the history
	 * screen.
	 */
	private RelativeLayout stageHistoryRow; // 历史查看行
	private TextView updateStatusView; // 项目状态修改按钮
	private TextView submitButton; // 提交按钮
	private TextView projectStatusView; // 状态View
	private TextView numberOfDaysView; // 延期天数View
	private TextView startTime; // 开始时间
	private TextView expectedCompletionTime; // 预计完成时间
	private LinearLayout veryImportantLayout; // 非常重要的布局
	private LinearLayout importantLayout; // 重要的布局
	private LinearLayout generallyImportantLayout; // 一般重要的布局
	private TextView veryImportantCheck; // 非常重要的check
	private TextView importantCheck; // 重要的check
	private TextView generallyImportantCheck; // 一般重要的check
	private LinearLayout imageGridLayout; //图片布局
	private GridForScroll imageGrid;	//图片Grid
	private RelativeLayout responsibleTelLayout; // 联系电话布局
	private TextView responsibleName; // 负责人
	private TextView responsibleTel;// 负责人电话
	private EditText remarksEdit;	//备注输入
	private TextView remarksText; // 备注
	/**
	 * Bound to R.id.txt; the code in this class only ever clears it, at the end of displayValues.
	 */
	private EditText etExtra;

	// 问题摘要第一行
	private LinearLayout problemLayoutOne; // 问题摘要第一行layout
	/**
	 * Each of the ten summary rows has a read-only TextView, an EditText and a cancel view.
	 * displayValues shows the TextView and hides the other two.
	 */
	private TextView problemSummaryOne; // 问题摘要第一行
	private EditText problemSummaryEditOne; // 问题摘要第一行可编辑
	private TextView cancelSummaryOne; // 问题摘要第一行取消摘要

	// 问题摘要第二行
	private LinearLayout problemLayoutTwo; // 问题摘要第二行layout
	private TextView problemSummaryTwo; // 问题摘要第二行
	private EditText problemSummaryEditTwo; // 问题摘要第二行可编辑
	private TextView cancelSummaryTwo; // 问题摘要第二行取消摘要

	// 问题摘要第三行
	private LinearLayout problemLayoutThree; // 问题摘要第三行layout
	private TextView problemSummaryThree; // 问题摘要第三行
	private EditText problemSummaryEditThree; // 问题摘要第三行可编辑
	private TextView cancelSummaryThree; // 问题摘要第三行取消摘要

	// 问题摘要第四行
	private LinearLayout problemLayoutFour; // 问题摘要第四行layout
	private TextView problemSummaryFour; // 问题摘要第四行
	private EditText problemSummaryEditFour; // 问题摘要第四行可编辑
	private TextView cancelSummaryFour; // 问题摘要第四行取消摘要

	// 问题摘要第五行
	private LinearLayout problemLayoutFive; // 问题摘要第五行layout
	private TextView problemSummaryFive; // 问题摘要第五行
	private EditText problemSummaryEditFive; // 问题摘要第五行可编辑
	private TextView cancelSummaryFive; // 问题摘要第五行取消摘要

	// 问题摘要第六行
	private LinearLayout problemLayoutSix; // 问题摘要第六行layout
	private TextView problemSummarySix; // 问题摘要第六行
	private EditText problemSummaryEditSix; // 问题摘要第六行可编辑
	private TextView cancelSummarySix; // 问题摘要第六行取消摘要

	// 问题摘要第七行
	private LinearLayout problemLayoutSeven; // 问题摘要第七行layout
	private TextView problemSummarySeven; // 问题摘要第七行
	private EditText problemSummaryEditSeven; // 问题摘要第七行可编辑
	private TextView cancelSummarySeven; // 问题摘要第七行取消摘要

	// 问题摘要第八行
	private LinearLayout problemLayoutEight; // 问题摘要第八行layout
	private TextView problemSummaryEight; // 问题摘要第八行
	private EditText problemSummaryEditEight; // 问题摘要第八行可编辑
	private TextView cancelSummaryEight; // 问题摘要第八行取消摘要

	// 问题摘要第九行
	private LinearLayout problemLayoutNine; // 问题摘要第九行layout
	private TextView problemSummaryNine; // 问题摘要第九行
	private EditText problemSummaryEditNine; // 问题摘要第九行可编辑
	private TextView cancelSummaryNine; // 问题摘要第九行取消摘要

	// 问题摘要第十行
	private LinearLayout problemLayoutTen; // 问题摘要第十行layout
	private TextView problemSummaryTen; // 问题摘要第十行
	private EditText problemSummaryEditTen; // 问题摘要第十行可编辑
	private TextView cancelSummaryTen; // 问题摘要第十行取消摘要

	//工作行为
	private RelativeLayout moreOperationLayout;   //更多操作按钮

	/**
	 * Set from detail.getContentList() in displayValues. It stays null when the server reply had
	 * no usable question_content, and fillSummaryFields treats null like an empty list.
	 */
	private List<String> contentList;	//内容
	/**
	 * Null until displayValues builds it from the image URLs, so the grid's tap handler checks for
	 * null. onActivityResult can replace its contents, and submitUpdate sends whatever it holds.
	 */
	private List<String> imageList;	//图片地址列表
	/**
	 * Holds "1", "2" or "3" from the server. submitUpdate overwrites it with "0" unless status is
	 * "2" or "3".
	 */
	private String questionLevel; // 问题级别
	/**
	 * Null until DetailLoadTask.onSuccess receives a result. The phone-row click and submitUpdate
	 * both do nothing while it is null.
	 */
	private ProjectDetail detail;	//详情对象

	/**
	 * Read from the intent extras. It goes into the detail request and is passed on to the policy
	 * and history screens. submitUpdate instead uses the ids returned inside detail.
	 */
	private String projectId;	//项目ID
	private String projectItemId;	//项目节点ID

	private String title;	//标题
	/**
	 * Holds a status id "1" to "6". displayValues seeds it from the server, and a pick in the
	 * status dialog overwrites it without sending anything.
	 */
	private String status;	//项目状态
	/**
	 * Rebuilt from a freshly inflated layout every time showStatusPicker opens.
	 */
	private ListView typeListView;	//状态选择列表
	/**
	 * Built once by initStatusOptions. The picker's row positions index straight into it, so its
	 * order is the order shown in the dialog.
	 */
	private ArrayList<Attachment> typeList;	//状态数组
	/**
	 * Created empty in initView and given its list by displayValues or onActivityResult.
	 */
	private ImageListAdapter imageAdapter;
	private LinearLayout operationLayout; // 操作行为
	private LinearLayout moreOperationContainer;   //更多操作layout

	public ProjectNodeExceptionDetailFragment(){

	}

	/**
	 * Stores the host in activity. Every intent, dialog, toast and request in this class is built
	 * from that field.
	 */
	public ProjectNodeExceptionDetailFragment(Activity activity){
		this.activity = activity;
	}

	/**
	 * Inflating with a null parent means the layout is not attached here. The returned view
	 * becomes getView(), which initView reads later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.project_node_exception_detail_layout,null);
	}

	/**
	 * Order matters here. initView must run first, because loadDetail's result, setListener and
	 * the click handlers all touch the view fields it fills. initStatusOptions fills typeList, which the
	 * status picker reads when it opens.
	 */
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// getStringExtra returns null for a missing extra. A null id is then sent as-is in the
		// detail request and passed to the other screens.
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		title = activity.getIntent().getStringExtra("title");
		// A missing or empty title extra falls back to the fixed default title.
		if (StringUtils.isEmpty(title)){
			setTitle("详情");
		} else {
			setTitle(title);
		}

		// 初始化
		initView();
		// Shows both header buttons and labels the right one, whose click goes to rightBtnOnclick
		// below.
		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");
		// 请求数据
		loadDetail(true);
		// 设置监听器
		setListener();
		// 初始化状态列表
		initStatusOptions();
	}
	/**
	 * Opens the policy list for the same project and node, passing the same two ids this screen
	 * received.
	 */
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		Intent intent = new Intent(activity, PolicyListActivity.class);
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
	}

	/**
	 * Must run after onCreateView has returned its view, because getView() is null before that.
	 * Each cast must match the element type in the layout, or it throws ClassCastException.
	 */
	public void initView() {

		View view = getView();
		// This row's id is the generic R.id.textView, and the onClick switch relies on that exact
		// id.
		stageHistoryRow = (RelativeLayout) view.findViewById(R.id.textView); // 历史查看行

		problemLayoutOne = (LinearLayout) view.findViewById(R.id.exception_detail_layout_one); // 问题摘要第一行layout
		problemSummaryOne =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary); // 问题摘要第一行显示模式
		problemSummaryEditOne =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit); // 问题摘要第一行编辑模式
		cancelSummaryOne = (TextView) view.findViewById(R.id.cancle_one_summary);

		problemLayoutTwo = (LinearLayout) view.findViewById(R.id.exception_detail_layout_two); // 问题摘要第二行layout
		problemSummaryTwo =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_two); // 问题摘要第二行显示模式
		problemSummaryEditTwo =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_two); // 问题摘要第二行编辑模式
		cancelSummaryTwo = (TextView) view.findViewById(R.id.cancle_two_summary);

		problemLayoutThree = (LinearLayout) view.findViewById(R.id.exception_detail_layout_three); // 问题摘要第三行layout
		problemSummaryThree =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_three); // 问题摘要第三行显示模式
		problemSummaryEditThree =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_three); // 问题摘要第三行编辑模式
		cancelSummaryThree = (TextView) view.findViewById(R.id.cancle_three_summary);

		problemLayoutFour = (LinearLayout) view.findViewById(R.id.exception_detail_layout_four); // 问题摘要第四行layout
		problemSummaryFour =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_four); // 问题摘要第四行显示模式
		problemSummaryEditFour =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_four); // 问题摘要第四行编辑模式
		cancelSummaryFour = (TextView) view.findViewById(R.id.cancle_four_summary);

		problemLayoutFive = (LinearLayout) view.findViewById(R.id.exception_detail_layout_five); // 问题摘要第五行layout
		problemSummaryFive =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_five); // 问题摘要第五行显示模式
		problemSummaryEditFive =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_five); // 问题摘要第五行编辑模式
		cancelSummaryFive = (TextView) view.findViewById(R.id.cancle_five_summary);
		etExtra = (EditText) view.findViewById(R.id.txt);

		problemLayoutSix = (LinearLayout) view.findViewById(R.id.exception_detail_layout_six); // 问题摘要第六行layout
		problemSummarySix =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_six); // 问题摘要第六行显示模式
		problemSummaryEditSix =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_six); // 问题摘要第六行编辑模式
		cancelSummarySix = (TextView) view.findViewById(R.id.cancle_six_summary);

		problemLayoutSeven = (LinearLayout) view.findViewById(R.id.exception_detail_layout_seven); // 问题摘要第七行layout
		problemSummarySeven =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_seven); // 问题摘要第七行显示模式
		problemSummaryEditSeven =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_seven); // 问题摘要第七行编辑模式
		cancelSummarySeven = (TextView) view.findViewById(R.id.cancle_seven_summary);

		problemLayoutEight = (LinearLayout) view.findViewById(R.id.exception_detail_layout_eight); // 问题摘要第八行layout
		problemSummaryEight =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_eight); // 问题摘要第八行显示模式
		problemSummaryEditEight =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_eight); // 问题摘要第八行编辑模式
		cancelSummaryEight = (TextView) view.findViewById(R.id.cancle_eight_summary);

		problemLayoutNine = (LinearLayout) view.findViewById(R.id.exception_detail_layout_nine); // 问题摘要第九行layout
		problemSummaryNine =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_nine); // 问题摘要第九行显示模式
		problemSummaryEditNine =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_nine); // 问题摘要第九行编辑模式
		cancelSummaryNine = (TextView) view.findViewById(R.id.cancle_nine_summary);

		problemLayoutTen = (LinearLayout) view.findViewById(R.id.exception_detail_layout_ten); // 问题摘要第十行layout
		problemSummaryTen =  (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_ten); // 问题摘要第十行显示模式
		problemSummaryEditTen =  (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_ten); // 问题摘要第十行编辑模式
		cancelSummaryTen = (TextView) view.findViewById(R.id.cancle_ten_summary);


		// 项目状态修改按钮
		updateStatusView = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_update_status);
		// 提交按钮
		submitButton = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_btn);
		// 状态
		projectStatusView = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_status);
		// 延期天数
		numberOfDaysView = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_number_days);
		// 开始时间
		startTime = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_start_time);
		// 预计完成时间
		expectedCompletionTime = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_expected_completion_time);

		operationLayout = (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_caozuo_layout);// 操作行为
		// 问题级别
		veryImportantLayout = (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_very_important_layout);
		importantLayout = (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_important_layout);
		generallyImportantLayout = (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_generally_important_layout);
		// 勾选按钮
		veryImportantCheck = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_very_important_check);
		importantCheck = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_important_check);
		generallyImportantCheck = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_generally_important_check);
		// 备注
		remarksText = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_summary);
		remarksEdit = (EditText) view.findViewById(R.id.mine_task_exception_detail_layout_summary_edit);
		// 图片列表
		imageGridLayout = (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_grid_layout);

		// The adapter starts with no list. Images appear once displayValues or onActivityResult
		// hands it one.
		imageGrid=(GridForScroll) view.findViewById(R.id.mine_task_exception_detail_layout_grid);
		imageAdapter = new ImageListAdapter(activity);
		imageGrid.setAdapter(imageAdapter);
		// Any tap opens the image viewer with the whole list, because the tapped position is not
		// passed on.
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// imageList is null until the detail has loaded, so a tap before then, or on a
				// node with no images, only shows a toast.
				if(imageList!=null&&imageList.size()>0) {

					Intent intent = new Intent(activity,ImageDetailActivity.class);
					// A fresh ProjectDetail, which is not the loaded one, carries the URL list. It
					// must be Serializable to go through putSerializable.
					ProjectDetail detail = new ProjectDetail();
					detail.setImageList(imageList);
					Bundle extras = new Bundle();
					extras.putSerializable("entity", detail);
					intent.putExtras(extras);
					startActivity(intent);
				} else{
					showToast("暂无图片", activity);
				}
			}
		});
		
		// 负责人电话布局
		responsibleTelLayout = (RelativeLayout) view.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_tel_layout);
		// 负责人和电话
		responsibleName = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_name);
		responsibleTel = (TextView) view.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_tel);
		//更多操作
		moreOperationLayout = (RelativeLayout) view.findViewById(R.id.mine_task_exception_detail_layout_more_operation_layout);
		//更多操作layout
		moreOperationContainer =  (LinearLayout) view.findViewById(R.id.mine_task_exception_detail_layout_more_operation_layout_layout);
	}

	/**
	 *
	 * requestCode:2014
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2014 && resultCode == 2){
			ArrayList<String> newList = data.getStringArrayListExtra("dataList");
			imageList.clear();
			imageList.addAll(newList);
			// Adds the "camera_default" entry only while the list is short. For example, 4
			// returned paths become 5 entries ending in that entry, while 6 returned paths stay at
			// 6.
			if(imageList.size()<6){
				imageList.add("camera_default");
			}
			// The adapter is given the list again and told to redraw, since its contents changed
			// in place.
			imageAdapter.setList(imageList);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 *设置监听器
	 */
	public void setListener() {
		// Registers this fragment for every listed view. onClick switches on the view id, and ids
		// without a case reach the default branch, which does nothing beyond super.onClick.
		stageHistoryRow.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
		veryImportantLayout.setOnClickListener(this);
		importantLayout.setOnClickListener(this);
		generallyImportantLayout.setOnClickListener(this);
		updateStatusView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		//添加更多操作监听器
		moreOperationLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click, before the id switch here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textView:
			Intent intent2 = new Intent(activity, ProjectStageProHistoryActivity.class);
			intent2.putExtra("project_id", projectId);
			intent2.putExtra("project_item_id", projectItemId);
			startActivity(intent2);
			break;
		case R.id.mine_task_exception_detail_layout_project_responsible_tel_layout:
			// The phone number comes from the loaded detail, so taps before loading completes are
			// ignored.
			if (detail != null) {
				call(detail.getTel(), activity);
			}
			break;
		case R.id.mine_task_exception_detail_layout_project_update_status:

			// Only opens the dialog. The chosen status reaches the server only when submitUpdate
			// runs.
			showStatusPicker("选择状态");
			break;
		case R.id.mine_task_exception_detail_layout_btn:
			submitUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on every call, with a list adapter over typeList, which
	 * initStatusOptions filled in onActivityCreated. Picking a row updates projectStatusView and
	 * status, then closes the dialog.
	 */
	private void showStatusPicker(String title) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.type_picker, null);
		typeListView = (ListView) dialogview.findViewById(R.id.type_list);
		TypeAdapter adapter = new TypeAdapter(activity);
		typeListView.setAdapter(adapter);
		adapter.setList(typeList);
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setView(dialogview);
		ab.setTitle(title);
		// The dialog's only button is the positive one, labelled as a cancel, and it just
		// dismisses without changing status.
		ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The shown dialog is kept in a final local so that the row listener, attached after
		// show(), can dismiss it.
		final AlertDialog dialog = ab.show();
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes typeList directly, so this relies on the adapter listing
				// typeList in its own order.
				Attachment type = typeList.get(position);
				projectStatusView.setText(type.getName());
				status = type.getId();
				dialog.dismiss();
			}
		});
	}


	/**
	 * Six fixed options with ids "1" to "6". displayValues maps the same ids to the same labels
	 * separately, so a change to one list must be made in the other too.
	 */
	private void initStatusOptions() {
		typeList = new ArrayList<Attachment>();

		Attachment type1 = new Attachment();
		type1.setId("1");
		type1.setName("未开始");
		typeList.add(type1);

		Attachment type2 = new Attachment();
		type2.setId("2");
		type2.setName("正在进行");
		typeList.add(type2);

		Attachment type3 = new Attachment();
		type3.setId("3");
		type3.setName("延期");
		typeList.add(type3);

		Attachment type4 = new Attachment();
		type4.setId("4");
		type4.setName("已完成");
		typeList.add(type4);

		Attachment type5 = new Attachment();
		type5.setId("5");
		type5.setName("程序缺失");
		typeList.add(type5);

		Attachment type6 = new Attachment();
		type6.setId("6");
		type6.setName("不需进行");
		typeList.add(type6);
	}

	/**
	 * 将问题级别置成正常
	 */
	public void checkNormal() {
		veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
		importantCheck.setBackgroundResource(R.mipmap.btn_radio);
		generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
	}

	/**
	 * 加载详情数据
	 */
	private void loadDetail(boolean cancelable) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", getUser(activity).getUserId());
		paramsMap.put("project_id", projectId);
		paramsMap.put("project_item_id", projectItemId);

		// The progress text comes from a string resource. onActivityCreated passes true for
		// cancelable.
		new DetailLoadTask(activity, getResources().getString(R.string.please_wait_a_latter), true, cancelable).getJsonObjectRequest(
				"http://pm.example/index.php?s=/Jmobile/ItemInfo/abnormalDetail", paramsMap);
	}
	/**
	 * 显示数据
	 */
	public void displayValues() {
		// A new list replaces any earlier one, including changes made by onActivityResult.
		imageList = new ArrayList<String>();
		// With images, the grid is shown and fed the URLs. Without them, the grid is hidden. The
		// submit button ends hidden on every path through this method.
		if (detail.getImageIdList() != null && detail.getImageIdList().size() > 0) {
			for (int index = 0; index < detail.getImageIdList().size(); index++) {
				imageList.add(detail.getImageIdList().get(index).getUrl());
			}
			imageGridLayout.setVisibility(View.VISIBLE);
			imageAdapter.setList(imageList);
			submitButton.setVisibility(View.GONE);
		} else {
			submitButton.setVisibility(View.GONE);
			imageGridLayout.setVisibility(View.GONE);
		}
		// The edit box gets the raw remark. Only the read-only view falls back to the placeholder
		// text when the remark is empty.
		remarksEdit.setText(detail.getRemarkInfo());
		remarksText.setText(detail.getRemarkInfo());
		if (StringUtils.isEmpty(detail.getRemarkInfo())) {
			remarksText.setText("暂无");
		}
		// contentList must be set before fillSummaryFields, which reads it to fill the summary
		// rows.
		contentList = detail.getContentList();
		fillSummaryFields();
		submitButton.setVisibility(View.GONE);
		// Every summary row is put in display mode: TextView shown, EditText and cancel view
		// hidden.
		problemSummaryOne.setVisibility(View.VISIBLE);
		problemSummaryEditOne.setVisibility(View.GONE);
		problemSummaryTwo.setVisibility(View.VISIBLE);
		problemSummaryEditTwo.setVisibility(View.GONE);
		problemSummaryThree.setVisibility(View.VISIBLE);
		problemSummaryEditThree.setVisibility(View.GONE);
		problemSummaryFour.setVisibility(View.VISIBLE);
		problemSummaryEditFour.setVisibility(View.GONE);
		problemSummaryFive.setVisibility(View.VISIBLE);
		problemSummaryEditFive.setVisibility(View.GONE);
		problemSummarySix.setVisibility(View.VISIBLE);
		problemSummaryEditSix.setVisibility(View.GONE);
		problemSummarySeven.setVisibility(View.VISIBLE);
		problemSummaryEditSeven.setVisibility(View.GONE);
		problemSummaryEight.setVisibility(View.VISIBLE);
		problemSummaryEditEight.setVisibility(View.GONE);
		problemSummaryNine.setVisibility(View.VISIBLE);
		problemSummaryEditNine.setVisibility(View.GONE);
		problemSummaryTen.setVisibility(View.VISIBLE);
		problemSummaryEditTen.setVisibility(View.GONE);

		cancelSummaryOne.setVisibility(View.GONE);
		cancelSummaryTwo.setVisibility(View.GONE);
		cancelSummaryThree.setVisibility(View.GONE);
		cancelSummaryFour.setVisibility(View.GONE);
		cancelSummaryFive.setVisibility(View.GONE);
		cancelSummarySix.setVisibility(View.GONE);
		cancelSummarySeven.setVisibility(View.GONE);
		cancelSummaryEight.setVisibility(View.GONE);
		cancelSummaryNine.setVisibility(View.GONE);
		cancelSummaryTen.setVisibility(View.GONE);

		// Maps the status id to the same labels as typeList. For example, "4" shows the label of
		// typeList index 3. An unknown or null id leaves the label empty, while status still keeps
		// the raw value.
		status = detail.getStatus();
		String statusText = "";
		if ( "1".equals(detail.getStatus())) {
			statusText = "未开始";
		} else if ("2".equals(detail.getStatus())) {
			statusText = "正在进行";
		} else if ("3".equals(detail.getStatus())) {
			statusText = "延期";
		} else if ("4".equals(detail.getStatus())) {
			statusText = "已完成";
		} else if ("5".equals(detail.getStatus())) {
			statusText = "程序缺失";
		} else if ("6".equals(detail.getStatus())) {
			statusText = "不需进行";
		}
		submitButton.setVisibility(View.GONE);
		projectStatusView.setText(statusText);
		// Hides the change-status button, so after a load the picker cannot be opened from this
		// screen.
		updateStatusView.setVisibility(View.GONE);
		responsibleName.setText(isNullStr(detail.getProjectManager()));
		responsibleTel.setText(isNullStr(detail.getTel()));

		expectedCompletionTime.setText(isTimeNull(detail.getExpectCompleteTime()));
		startTime.setText(isTimeNull(detail.getStartTime()));
		numberOfDaysView.setText(detail.getDelayDay());

		// "3" checks the general marker, "2" the important one and "1" the very important one. Any
		// other value leaves questionLevel and all three markers as they were, which on a first
		// load means questionLevel stays null.
		if (("3").equals(detail.getQuestionLevel())) {
			questionLevel = "3";
			checkNormal();
			generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		} else if (("2").equals(detail.getQuestionLevel())) {
			questionLevel = "2";
			checkNormal();
			importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		} else if (("1").equals(detail.getQuestionLevel())) {
			questionLevel = "1";
			checkNormal();
			veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		}
		etExtra.setText("");
	}

	/**
	 * This method fills the ten summary rows from contentList. Row k shows item
	 * k-1 in both its text view and its edit box. Rows past the list size are hidden.
	 */
	private void fillSummaryFields() {

		// All twenty row fields are cleared first, so a shorter list on a reload does not leave
		// old text in the rows it no longer fills.
		problemSummaryOne.setText("");
		problemSummaryEditOne.setText("");

		problemSummaryTwo.setText("");
		problemSummaryEditTwo.setText("");

		problemSummaryThree.setText("");
		problemSummaryEditThree.setText("");

		problemSummaryFour.setText("");
		problemSummaryEditFour.setText("");

		problemSummaryFive.setText("");
		problemSummaryEditFive.setText("");

		problemSummarySix.setText("");
		problemSummaryEditSix.setText("");

		problemSummarySeven.setText("");
		problemSummaryEditSeven.setText("");

		problemSummaryEight.setText("");
		problemSummaryEditEight.setText("");

		problemSummaryNine.setText("");
		problemSummaryEditNine.setText("");

		problemSummaryTen.setText("");
		problemSummaryEditTen.setText("");

		// Each branch handles one exact size from 1 to 9, and the last one handles 10 or more. For
		// example, 3 items show rows one to three and hide four to ten. A list longer than 10
		// shows its first ten items.
		if(contentList!=null&&contentList.size()>=1) {
			// Every branch sets all ten layouts' visibility explicitly, so a row hidden by an
			// earlier short list comes back when a longer list arrives.
			if (contentList.size() == 1) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));
				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.GONE);
				problemLayoutThree.setVisibility(View.GONE);
				problemLayoutFour.setVisibility(View.GONE);
				problemLayoutFive.setVisibility(View.GONE);
				problemLayoutSix.setVisibility(View.GONE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 2) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));
				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.GONE);
				problemLayoutFour.setVisibility(View.GONE);
				problemLayoutFive.setVisibility(View.GONE);
				problemLayoutSix.setVisibility(View.GONE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 3) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));
				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.GONE);
				problemLayoutFive.setVisibility(View.GONE);
				problemLayoutSix.setVisibility(View.GONE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 4) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));
				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.GONE);
				problemLayoutSix.setVisibility(View.GONE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 5) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.GONE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 6) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemSummarySix.setText(contentList.get(5));
				problemSummaryEditSix.setText(contentList.get(5));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.VISIBLE);
				problemLayoutSeven.setVisibility(View.GONE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 7) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemSummarySix.setText(contentList.get(5));
				problemSummaryEditSix.setText(contentList.get(5));

				problemSummarySeven.setText(contentList.get(6));
				problemSummaryEditSeven.setText(contentList.get(6));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.VISIBLE);
				problemLayoutSeven.setVisibility(View.VISIBLE);
				problemLayoutEight.setVisibility(View.GONE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 8) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemSummarySix.setText(contentList.get(5));
				problemSummaryEditSix.setText(contentList.get(5));

				problemSummarySeven.setText(contentList.get(6));
				problemSummaryEditSeven.setText(contentList.get(6));

				problemSummaryEight.setText(contentList.get(7));
				problemSummaryEditEight.setText(contentList.get(7));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.VISIBLE);
				problemLayoutSeven.setVisibility(View.VISIBLE);
				problemLayoutEight.setVisibility(View.VISIBLE);
				problemLayoutNine.setVisibility(View.GONE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() == 9) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemSummarySix.setText(contentList.get(5));
				problemSummaryEditSix.setText(contentList.get(5));

				problemSummarySeven.setText(contentList.get(6));
				problemSummaryEditSeven.setText(contentList.get(6));

				problemSummaryEight.setText(contentList.get(7));
				problemSummaryEditEight.setText(contentList.get(7));

				problemSummaryNine.setText(contentList.get(8));
				problemSummaryEditNine.setText(contentList.get(8));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.VISIBLE);
				problemLayoutSeven.setVisibility(View.VISIBLE);
				problemLayoutEight.setVisibility(View.VISIBLE);
				problemLayoutNine.setVisibility(View.VISIBLE);
				problemLayoutTen.setVisibility(View.GONE);
			} else if (contentList.size() >= 10) {
				problemSummaryOne.setText(contentList.get(0));
				problemSummaryEditOne.setText(contentList.get(0));

				problemSummaryTwo.setText(contentList.get(1));
				problemSummaryEditTwo.setText(contentList.get(1));

				problemSummaryThree.setText(contentList.get(2));
				problemSummaryEditThree.setText(contentList.get(2));

				problemSummaryFour.setText(contentList.get(3));
				problemSummaryEditFour.setText(contentList.get(3));

				problemSummaryFive.setText(contentList.get(4));
				problemSummaryEditFive.setText(contentList.get(4));

				problemSummarySix.setText(contentList.get(5));
				problemSummaryEditSix.setText(contentList.get(5));

				problemSummarySeven.setText(contentList.get(6));
				problemSummaryEditSeven.setText(contentList.get(6));

				problemSummaryEight.setText(contentList.get(7));
				problemSummaryEditEight.setText(contentList.get(7));

				problemSummaryNine.setText(contentList.get(8));
				problemSummaryEditNine.setText(contentList.get(8));

				problemSummaryTen.setText(contentList.get(9));
				problemSummaryEditTen.setText(contentList.get(9));

				problemLayoutOne.setVisibility(View.VISIBLE);
				problemLayoutTwo.setVisibility(View.VISIBLE);
				problemLayoutThree.setVisibility(View.VISIBLE);
				problemLayoutFour.setVisibility(View.VISIBLE);
				problemLayoutFive.setVisibility(View.VISIBLE);
				problemLayoutSix.setVisibility(View.VISIBLE);
				problemLayoutSeven.setVisibility(View.VISIBLE);
				problemLayoutEight.setVisibility(View.VISIBLE);
				problemLayoutNine.setVisibility(View.VISIBLE);
				problemLayoutTen.setVisibility(View.VISIBLE);
			}
		}else {
			// For a null or empty list, only row one is shown. Its placeholder text goes into the
			// read-only view, while the edit box is left empty.
			problemLayoutOne.setVisibility(View.VISIBLE);
			problemLayoutTwo.setVisibility(View.GONE);
			problemLayoutThree.setVisibility(View.GONE);
			problemLayoutFour.setVisibility(View.GONE);
			problemLayoutFive.setVisibility(View.GONE);
			problemLayoutSix.setVisibility(View.GONE);
			problemLayoutSeven.setVisibility(View.GONE);
			problemLayoutEight.setVisibility(View.GONE);
			problemLayoutNine.setVisibility(View.GONE);
			problemLayoutTen.setVisibility(View.GONE);
			problemSummaryOne.setText("暂无");
			problemSummaryEditOne.setText("");
		}

	}

	/**
	 * Does nothing before the detail loads. The ids sent are the ones the server returned in
	 * detail, not the intent extras.
	 */
	private void submitUpdate() {
		if (detail == null) {
			return;
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", getUser(activity).getUserId());
		paramsMap.put("project_id", detail.getProjectId());
		paramsMap.put("project_item_id", detail.getProjectItemId());
		// For example, status "4" with level "1" sends level "0", while status "3" keeps "1". The
		// reset is written to the field, so it persists after the call.
		if (!("2").equals(status) && !("3").equals(status)) {
			questionLevel = "0";
		}
		paramsMap.put("project_item_status", status);
		paramsMap.put("question_level", questionLevel);	//问题级别
		// Remarks come from the edit box, trimmed, and not from the read-only view, so the
		// placeholder text is never sent.
		paramsMap.put("remarks", remarksEdit.getText().toString().trim());

		// imageList is passed as the file list and holds whatever displayValues or
		// onActivityResult last put there. The reply is handled by StatusUpdateTask.
		new StatusUpdateTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true).postFile(
				"http://pm.example/index.php?s=/Jmobile/ItemInfo/updateItemStatus", imageList, paramsMap);
	}

	/**
	 * An inner class, so onSuccess can write the fragment's detail field and call displayValues
	 * directly.
	 */
	private class DetailLoadTask extends ApiRequest<ProjectDetail> {

		public DetailLoadTask(Activity activity, String showText, boolean isCancelable, boolean canCancel) {
			super(activity, showText, isCancelable, canCancel);
		}
		@Override
		public ProjectDetail parJson(JSONObject json) {
			// getString throws JSONException for a missing key. The catch then returns the detail
			// filled only up to that key. For example, a missing "status" also leaves the
			// permissions, question level, contents and images unset.
			ProjectDetail detail = new ProjectDetail();
			try {
				JSONObject data = json.getJSONObject("data");

				detail.setProjectId(data.getString("project_id"));
				detail.setProjectItemId(data.getString("project_item_id"));
				detail.setProjectManager(data.getString("project_manager"));
				detail.setTel(data.getString("tel"));
				detail.setStartTime(data.getString("start_time"));
				detail.setExpectCompleteTime(data.getString("expect_complete_time"));
				detail.setRemarkInfo(data.getString("remark_info"));
				detail.setDelayDay(data.getString("delay_day"));
				detail.setStatus(data.getString("status"));
				detail.setPicPermission(data.getString("pic_permission"));
				detail.setRemarkPermission(data.getString("remark_permission"));
				detail.setStatusPermission(data.getString("status_permission"));
				detail.setQuestionLevel(data.getString("question_level"));
				detail.setRemarkInfo(data.getString("remark_info"));

				// question_content is skipped when it is JSON null or its string form is empty.
				// Otherwise it must be a JSON array, and each element is read as a string.
				if (!data.isNull("question_content") && !StringUtils.isEmpty(data.getString("question_content"))) {
					ArrayList<String> contentList = new ArrayList<String>();
					JSONArray contentArray = data.getJSONArray("question_content");
					for (int i = 0; i < contentArray.length(); i++) {
						contentList.add(contentArray.getString(i));
					}
					detail.setContentList(contentList);
				}

				// image follows the same guard. Each element must be an object with "id" and
				// "url", and the url is what displayValues puts in the grid.
				if (!data.isNull("image") && !StringUtils.isEmpty(data.getString("image"))) {
					List<Attachment> imageIdList = new ArrayList<Attachment>();
					JSONArray imageListArray = data.getJSONArray("image");
					for (int index = 0; index < imageListArray.length(); index++) {
						JSONObject imageObject = imageListArray.getJSONObject(index);
						Attachment entity = new Attachment();
						entity.setId(imageObject.getString("id"));
						entity.setUrl(imageObject.getString("url"));
						imageIdList.add(entity);
					}
					detail.setImageIdList(imageIdList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Never returns null, even after a parse error, so onSuccess can receive a partly
			// filled detail.
			return detail;
		}

		@Override
		public void onSuccess(ProjectDetail data) {
			// Only a non-null result replaces detail and redraws the screen.
			if (data != null) {
				detail = data;
				displayValues();
			}
		}

		/**
		 * Does nothing on failure: detail stays as it was, which on a first load leaves it null
		 * and the screen unfilled.
		 */
		@Override
		public void onFailed(VolleyError error) {
		}
	}

	/**
	 * The reply must carry an "info" string. Parsing stores any error in lastError, which
	 * onSuccess checks.
	 */
	private class StatusUpdateTask extends ApiRequest<String> {

		public StatusUpdateTask(Activity activity, String showText, boolean isCancelable, boolean canCancel) {
			super(activity, showText, isCancelable, canCancel);
		}

		/**
		 * Returns the info string, or null with lastError set when "info" is missing.
		 */
		@Override
		public String parJson(JSONObject json) {
			String detail = null;
			try {
				detail = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return detail;
		}

		/**
		 * Shows the success toast and closes the host activity only when lastError is unset and
		 * the info string is present. Otherwise the screen stays open with no message.
		 */
		@Override
		public void onSuccess(String data) {
			if (lastError != null) {
			} else {
				if (data != null) {
					ProjectNodeExceptionDetailFragment.this.showToast("更新成功", activity);
					activity.finish();
				}
			}
		}

		/**
		 * Does nothing on failure, so the screen stays as it was and no message is shown.
		 */
		@Override
		public void onFailed(VolleyError error) {
		}
	}
}
