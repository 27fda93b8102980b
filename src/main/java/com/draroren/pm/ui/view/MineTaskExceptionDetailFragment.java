/*
 * Shows the detail page of one project item's exception and lets the user edit and submit its
 * status, question level, up to ten question summaries, a remark and up to six photos. On start,
 * the host intent's project ids drive an async detail request, and the parsed result fills the
 * views and sets which parts are editable. Submitting starts a background thread that recompresses
 * the picked photos into cache files. That thread then posts a message to the handler, which calls
 * submitStatus to post the form and files. The shared lists picPaths, contentList and uploadPaths
 * carry the state between these steps.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.ui.widget.adapter.TypeAdapter;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that objects to a fragment constructor taking arguments, because of
 * the constructor that takes an Activity.
 */
@SuppressLint("ValidFragment")
public class MineTaskExceptionDetailFragment extends BaseFragment {

	/**
	 * Row containers for the three question-level radio choices. A click on one sets questionLevel
	 * to "1", "2" or "3".
	 */
	private LinearLayout veryImportantLayout, importantLayout, generalLayout;
	private RelativeLayout moreOperationLayout;
	private TextView veryImportantCheck, importantCheck, generalCheck;
	private RelativeLayout responsibleTelLayout;
	private GridForScroll photoGrid;
	private EditText remarkEdit;
	private TextView responsibleName, responsibleTel, projectStatusText,
			projectUpdateStatus, startTime, expectedEndTime, delayDays,
			remarkText;
	/**
	 * Status id "1" to "6", matching the entries built by initStatusList. It starts as the server
	 * status in displayValues, can be changed by the status picker, and is sent as
	 * project_item_status.
	 */
	private String statusCode;
	/**
	 * Read from the host intent extras. They are used for the detail request and for the history
	 * screen.
	 */
	private String projectId, projectItemId;
	/**
	 * Set only by a successful detail load. The grid click handler and displayValues read its
	 * permission flags, and submitStatus reads its ids, so those paths expect the load to have
	 * finished.
	 */
	private ProjectDetail itemDetail;
	/**
	 * Model of the photo grid: server image URLs, local paths from the picker, and an optional
	 * trailing "camera_default" entry that acts as the add tile. Real photos plus that tile never
	 * go above six entries through the code here.
	 */
	private List<String> picPaths;

	private LinearLayout moreOperationContainer;
	private RelativeLayout historyLayout;
	/**
	 * Status choices shown by the picker dialog. Index positions in the picker map straight onto
	 * this list.
	 */
	private ArrayList<Attachment> typeList;
	private ListView typeListView;
	private WaitDialog waitDialog;
	private String title;
	/**
	 * Filled by the compression thread with the files to upload. It is read by submitStatus only
	 * after the handler receives the finish message.
	 */
	private ArrayList<String> uploadPaths = new ArrayList<String>();
	private LinearLayout photoGridLayout;
	/**
	 * Guards against starting a second compression run while one is in progress. It is cleared in
	 * the handler, on the main thread.
	 */
	private boolean compressing = false;
	private LinearLayout addOneLayout;
	private EditText contentEdit;
	private TextView moreOperationCancel;
	private TextView moreOperationIcon;
	private LinearLayout operationPanel;
	private ImageListAdapter photoAdapter;
	/**
	 * "0" means no level chosen, and "1" to "3" come from the three radio rows. It must stay a
	 * numeric string, because submitStatus parses it with Integer.valueOf.
	 */
	private String questionLevel = "0";
	private LinearLayout summaryLayoutOne;
	private TextView summaryTextOne;
	private EditText summaryEditOne;
	private LinearLayout summaryLayoutTwo;
	private TextView summaryTextTwo;
	private EditText summaryEditTwo;
	private LinearLayout summaryLayoutThree;
	private TextView summaryTextThree;
	private EditText summaryEditThree;
	private LinearLayout summaryLayoutFour;
	private TextView summaryTextFour;
	private EditText summaryEditFour;
	private LinearLayout summaryLayoutFive;
	private TextView summaryTextFive;
	private EditText summaryEditFive;
	private LinearLayout summaryLayoutSix;
	private TextView summaryTextSix;
	private EditText summaryEditSix;
	private LinearLayout layoutSeven;
	private TextView summaryTextSeven;
	private EditText summaryEditSeven;
	private LinearLayout layoutEight;
	private TextView summaryTextEight;
	private EditText summaryEditEight;
	private LinearLayout layoutNine;
	private TextView summaryTextNine;
	private EditText summaryEditNine;
	private LinearLayout layoutTen;
	private TextView summaryTextTen;
	private EditText summaryEditTen;
	private TextView cancelOne;
	private TextView cancelTwo;
	private TextView cancelThree;
	private TextView cancelFour;
	private TextView cancelFive;
	private TextView cancelSix;
	private TextView cancelSeven;
	private TextView cancelEight;
	private TextView cancelNine;
	private TextView cancelTen;
	/**
	 * Snapshot of the summary rows' text. Index i corresponds to the i-th visible row, counted
	 * from the top, because rows are only ever shown as a contiguous block starting at row one.
	 */
	private List<String> contentList;
	/**
	 * Comma-terminated list of server image ids the user removed from the grid, for example
	 * "12,15,". It is sent as del_pic_ids.
	 */
	private String deletedPicIds = "";
	// 用于检测字符串中的汉字
	private String chineseRegex = "[\u4e00-\u9fa5]";
	/**
	 * Compiled once and reused by isContainsChinese for every photo path.
	 */
	private Pattern chinesePattern = Pattern.compile(chineseRegex);

	/**
	 * No-argument constructor, the form the framework uses when it recreates a fragment.
	 */
	public MineTaskExceptionDetailFragment() {
		super();
	}

	/**
	 * Stores the host activity for the intent reads, dialogs and requests made below.
	 */
	public MineTaskExceptionDetailFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated without a parent, so the root's layout params from XML are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.mine_task_exception_detail_layout,
				null);
		return view;
	}

	/**
	 * Order matters here: views are bound before listeners are attached and before the detail
	 * response can arrive and write into them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		title = activity.getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(title)) {
			setTitle("详情");
		} else {
			setTitle(title);
		}
		// Must run before setListener and before the detail callback, since both dereference the
		// view fields assigned here.
		initView();
		setLeftBtnVisible();
		setRightBtnText("提交");
		// Asynchronous. displayValues runs later, from DetailLoadTask.onSuccess, and only if a
		// result is returned.
		loadDetail(true);
		setListener();
		// The picker list is only needed when the status row is clicked, which can happen only
		// after this call has run.
		initStatusList();
	}
/**提交按钮点击*/
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		waitDialog.show();
		compressSelectedImages();
	}

	public void initView() {
		View view = getView();
		// A translucent cancellable dialog. Cancelling it only hides it, because the listener is
		// empty: the compression thread keeps running, and the handler still submits when it
		// finishes.
		waitDialog = new WaitDialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		waitDialog.setWaitText("正在压缩图片，请稍候...");
		waitDialog.setCancelable(true);
		waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		// The row with this id opens the stage history screen in onClick.
		historyLayout = (RelativeLayout) view.findViewById(R.id.textView);
		moreOperationIcon = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_more_operation_img);
		moreOperationCancel = (TextView) view
				.findViewById(R.id.mine_task_detail_layout_more_operation_cancel);
		summaryLayoutOne = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_one);
		summaryTextOne = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_one);
		summaryEditOne = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_one);
		cancelOne = (TextView) view.findViewById(R.id.cancle_one_summary);
		summaryLayoutTwo = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_two);
		summaryTextTwo = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_two);
		summaryEditTwo = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_two);
		cancelTwo = (TextView) view.findViewById(R.id.cancle_two_summary);
		summaryLayoutThree = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_three);
		summaryTextThree = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_three);
		summaryEditThree = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_three);
		cancelThree = (TextView) view.findViewById(R.id.cancle_three_summary);
		summaryLayoutFour = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_four);
		summaryTextFour = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_four);
		summaryEditFour = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_four);
		cancelFour = (TextView) view.findViewById(R.id.cancle_four_summary);
		summaryLayoutFive = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_five);
		summaryTextFive = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_five);
		summaryEditFive = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_five);
		cancelFive = (TextView) view.findViewById(R.id.cancle_five_summary);
		contentEdit = (EditText) view.findViewById(R.id.txt);
		summaryLayoutSix = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_six);
		summaryTextSix = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_six);
		summaryEditSix = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_six);
		cancelSix = (TextView) view.findViewById(R.id.cancle_six_summary);
		layoutSeven = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_seven);
		summaryTextSeven = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_seven);
		summaryEditSeven = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_seven);
		cancelSeven = (TextView) view.findViewById(R.id.cancle_seven_summary);
		layoutEight = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_eight);
		summaryTextEight = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_eight);
		summaryEditEight = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_eight);
		cancelEight = (TextView) view.findViewById(R.id.cancle_eight_summary);
		layoutNine = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_nine);
		summaryTextNine = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_nine);
		summaryEditNine = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_nine);
		cancelNine = (TextView) view.findViewById(R.id.cancle_nine_summary);
		layoutTen = (LinearLayout) view
				.findViewById(R.id.exception_detail_layout_ten);
		summaryTextTen = (TextView) view
				.findViewById(R.id.exception_detail_layout_problem_summary_ten);
		summaryEditTen = (EditText) view
				.findViewById(R.id.exception_detail_layout_problem_summary_edit_ten);
		cancelTen = (TextView) view.findViewById(R.id.cancle_ten_summary);
		addOneLayout = (LinearLayout) view.findViewById(R.id.add_one);
		responsibleName = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_name);
		responsibleTelLayout = (RelativeLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_tel_layout);
		responsibleTel = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_responsible_tel);

		moreOperationContainer = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_more_operation_layout_layout);
		moreOperationLayout = (RelativeLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_more_operation_layout);
		operationPanel = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_caozuo_layout);
		veryImportantLayout = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_very_important_layout);
		importantLayout = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_important_layout);
		generalLayout = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_generally_important_layout);
		veryImportantCheck = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_very_important_check);
		importantCheck = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_important_check);
		generalCheck = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_generally_important_check);

		projectStatusText = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_status);
		projectUpdateStatus = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_update_status);
		startTime = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_start_time);
		delayDays = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_number_days);
		expectedEndTime = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_project_expected_completion_time);
		remarkText = (TextView) view
				.findViewById(R.id.mine_task_exception_detail_layout_summary);
		remarkEdit = (EditText) view
				.findViewById(R.id.mine_task_exception_detail_layout_summary_edit);
		photoGridLayout = (LinearLayout) view
				.findViewById(R.id.mine_task_exception_detail_layout_grid_layout);
		photoGrid = (GridForScroll) view
				.findViewById(R.id.mine_task_exception_detail_layout_grid);
		// The adapter receives picPaths through setList in displayValues and onActivityResult, so
		// later edits to picPaths appear after notifyDataSetChanged.
		photoAdapter = new ImageListAdapter(activity);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without pic permission the grid is read-only and clicks do nothing.
				if (!"1".equals(itemDetail.getPicPermission())) {
					return;
				}
				// The add tile is only ever the last entry, so a click there opens photo selection
				// instead of removing anything.
				if (position == parent.getCount() - 1
						&& "camera_default".equals(picPaths.get(position))) {
					selectPhoto();
				} else {
					
					// Six entries with a real photo in the last slot means the grid is full and
					// has no add tile. Removing one must append the tile again. For example, six
					// photos, remove the third: five photos plus "camera_default".
					if (picPaths.size() == 6 && !"camera_default".equals(picPaths.get(5))) {
						// 列表已满：删除后补回添加按钮
						for (int i = 0; itemDetail.getImageIdList() != null
								&& i < itemDetail.getImageIdList().size(); i++) {
							if (picPaths.get(position).equals(
									itemDetail.getImageIdList().get(i)
											.getUrl())) {
								deletedPicIds += itemDetail
										.getImageIdList().get(i).getId()
										+ ",";
							}
						}
						picPaths.remove(position);
						picPaths.add("camera_default");
					}else {
						// 如果item是正常图片
						for (int i = 0; itemDetail.getImageIdList() != null
								&& i < itemDetail.getImageIdList().size(); i++) {
							if (picPaths.get(position).equals(
									itemDetail.getImageIdList().get(i)
											.getUrl())) {
								deletedPicIds += itemDetail.getImageIdList().get(i).getId() + ",";
							}
						}
						picPaths.remove(position);
					}
					// The adapter holds the same list object, so a refresh is enough to show the
					// removal.
					photoAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**拍照*/
	@Override
	public void choisePhoto() {
		File filePath = new File(appDir);
		File picDir = new File(pmDir);
		// mkdir creates only the last directory level, so appDir is created first and then pmDir.
		if (!filePath.exists()) {
			filePath.mkdir();
		}
		if (!picDir.exists()) {
			picDir.mkdir();
		}
		// The limit is six minus the real photos already listed. For example, two server images
		// and the add tile give 6 - 2 = 4.
		int maxNum = 6;
		// 现在图片数量
		if (picPaths != null) {
			ArrayList<String> bb = nonDefaultItems(picPaths);
			maxNum = maxNum - bb.size();
		}
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("is_show_camera", true);
		// 最大可选择图片数量
		intent.putExtra("max_num", maxNum);
		// 选择模式
		intent.putExtra("select_mode", 1);
		// Request code 2017 is the code onActivityResult checks.
		startActivityForResult(intent, 2017);
	}
	
	/**设置 附件 2017*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				ArrayList<String> list = data
						.getStringArrayListExtra("picker_result");
				if (picPaths != null) {
					// 原始的图片
					picPaths = nonDefaultItems(picPaths);
					picPaths.addAll(list);
				}
				// For example, three existing photos plus two picks give five, so the tile is
				// appended. With six photos there is no tile.
				if (picPaths.size() < 6)
					picPaths.add("camera_default");
				photoAdapter.setList(picPaths);
				photoAdapter.notifyDataSetChanged();
			}
		}
	}
	/**去除 list<String> 中默认的图片*/
	private ArrayList<String> nonDefaultItems(List<String> selectList) {
		ArrayList<String> aa = new ArrayList<String>();
		if (selectList != null)
			for (String path : selectList) {
				if (!path.contains("default"))
					aa.add(path);
			}
		return aa;
	}


	/**注册事件监听*/
	public void setListener() {
		historyLayout.setOnClickListener(this);
		cancelOne.setOnClickListener(this);
		cancelTwo.setOnClickListener(this);
		cancelThree.setOnClickListener(this);
		cancelFour.setOnClickListener(this);
		cancelFive.setOnClickListener(this);
		cancelSix.setOnClickListener(this);
		cancelSeven.setOnClickListener(this);
		cancelEight.setOnClickListener(this);
		cancelNine.setOnClickListener(this);
		cancelTen.setOnClickListener(this);
		addOneLayout.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
		veryImportantLayout.setOnClickListener(this);
		importantLayout.setOnClickListener(this);
		generalLayout.setOnClickListener(this);
		projectUpdateStatus.setOnClickListener(this);
		moreOperationLayout.setOnClickListener(this);
		moreOperationCancel.setOnClickListener(this);
	}
	/**注册点击事件*/
	@Override
	public void onClick(View v) {
		// Dispatches by view id. Several cases reshape contentList and the ten summary rows, which
		// must stay in step.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.textView:
			Intent intent = new Intent(activity,
					ProjectStageProHistoryActivity.class);
			intent.putExtra("project_id", projectId);
			intent.putExtra("project_item_id", projectItemId);
			startActivity(intent);
			break;
		case R.id.cancle_one_summary:
			// When rows two to five are all hidden, this clears the whole question section: the
			// level, the radios, all texts and the panel. The result is the same as the panel's
			// own cancel button.
			if (summaryLayoutTwo.getVisibility() == View.GONE
					&& summaryLayoutThree.getVisibility() == View.GONE
					&& summaryLayoutFour.getVisibility() == View.GONE
					&& summaryLayoutFive.getVisibility() == View.GONE) {
				questionLevel = "0";
				checkNormal();
				contentList.clear();
				operationPanel.setVisibility(View.GONE);
				moreOperationCancel.setVisibility(View.GONE);
				moreOperationIcon.setBackgroundResource(R.mipmap.detail_right_btn);
				summaryEditOne.setText("");
				summaryEditTwo.setText("");
				summaryEditThree.setText("");
				summaryEditFour.setText("");
				summaryEditFive.setText("");
				summaryEditSix.setText("");
				summaryEditSeven.setText("");
				summaryEditEight.setText("");
				summaryEditNine.setText("");
				summaryEditTen.setText("");
				summaryLayoutOne.setVisibility(View.VISIBLE);
				summaryLayoutTwo.setVisibility(View.GONE);
				summaryLayoutThree.setVisibility(View.GONE);
				summaryLayoutFour.setVisibility(View.GONE);
				summaryLayoutFive.setVisibility(View.GONE);
				summaryLayoutSix.setVisibility(View.GONE);
				layoutSeven.setVisibility(View.GONE);
				layoutEight.setVisibility(View.GONE);
				layoutNine.setVisibility(View.GONE);
				layoutTen.setVisibility(View.GONE);
			} else {
				// Otherwise the current texts are captured, the first entry is dropped, and the
				// rows are redrawn, so each later entry moves up one row.
				collectSummaries();
				summaryEditTwo.setText("");
				contentList.remove(0);
				refreshSummaryViews();
			}

			break;
		case R.id.cancle_two_summary:
			// Each row's cancel follows the same pattern. Visible texts are captured in row order,
			// the entry at this row's index is removed, and the rows are redrawn. For example,
			// rows a, b, c with row two cancelled become a and c in rows one and two, and row
			// three is hidden.
			collectSummaries();
			summaryEditTwo.setText("");
			contentList.remove(1);
			refreshSummaryViews();
			break;
		case R.id.cancle_three_summary:
			collectSummaries();
			summaryEditThree.setText("");
			contentList.remove(2);
			refreshSummaryViews();
			break;
		case R.id.cancle_four_summary:
			collectSummaries();
			summaryEditFour.setText("");
			contentList.remove(3);
			refreshSummaryViews();
			break;
		case R.id.cancle_five_summary:
			collectSummaries();
			summaryEditFive.setText("");
			contentList.remove(4);
			refreshSummaryViews();
			break;
		case R.id.cancle_six_summary:
			collectSummaries();
			summaryEditSix.setText("");
			contentList.remove(5);
			refreshSummaryViews();
			break;
		case R.id.cancle_seven_summary:
			collectSummaries();
			summaryEditSeven.setText("");
			contentList.remove(6);
			refreshSummaryViews();
			break;
		case R.id.cancle_eight_summary:
			collectSummaries();
			summaryEditEight.setText("");
			contentList.remove(7);
			refreshSummaryViews();
			break;
		case R.id.cancle_nine_summary:
			collectSummaries();
			summaryEditNine.setText("");
			contentList.remove(8);
			refreshSummaryViews();
			break;
		case R.id.cancle_ten_summary:
			collectSummaries();
			summaryEditTen.setText("");
			contentList.remove(9);
			refreshSummaryViews();
			break;
		case R.id.mine_task_detail_layout_more_operation_cancel:
			// Closes the question panel and discards everything in it. The level goes back to "0",
			// so submitStatus will not demand summary text.
			questionLevel = "0";
			checkNormal();
			contentList.clear();
			operationPanel.setVisibility(View.GONE);
			moreOperationCancel.setVisibility(View.GONE);
			moreOperationIcon.setBackgroundResource(R.mipmap.detail_right_btn);
			summaryEditOne.setText("");
			summaryEditOne.setText("");
			summaryEditTwo.setText("");
			summaryEditThree.setText("");
			summaryEditFour.setText("");
			summaryEditFive.setText("");
			summaryEditSix.setText("");
			summaryEditSeven.setText("");
			summaryEditEight.setText("");
			summaryEditNine.setText("");
			summaryEditTen.setText("");
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.GONE);
			summaryLayoutThree.setVisibility(View.GONE);
			summaryLayoutFour.setVisibility(View.GONE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			break;
		// Reveals the first hidden row among rows two to ten, in order. This keeps the visible
		// rows contiguous, which the index-based removal above relies on.
		case R.id.add_one:
			if (summaryLayoutTwo.getVisibility() == View.GONE) {
				summaryLayoutTwo.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (summaryLayoutThree.getVisibility() == View.GONE) {
				summaryLayoutThree.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (summaryLayoutFour.getVisibility() == View.GONE) {
				summaryLayoutFour.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (summaryLayoutFive.getVisibility() == View.GONE) {
				summaryLayoutFive.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (summaryLayoutSix.getVisibility() == View.GONE) {
				summaryLayoutSix.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (layoutSeven.getVisibility() == View.GONE) {
				layoutSeven.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (layoutEight.getVisibility() == View.GONE) {
				layoutEight.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (layoutNine.getVisibility() == View.GONE) {
				layoutNine.setVisibility(View.VISIBLE);
				addOneLayout.setVisibility(View.VISIBLE);
			} else if (layoutTen.getVisibility() == View.GONE) {
				layoutTen.setVisibility(View.VISIBLE);
				// Once row ten is shown there is no row left to add, so the add button is hidden.
				addOneLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.mine_task_exception_detail_layout_project_responsible_tel_layout:
			if (itemDetail != null) {
				// The call is skipped until the detail has loaded, since the number comes from
				// itemDetail.
				call(itemDetail.getTel(), activity);
			}
			break;
		case R.id.mine_task_exception_detail_layout_project_update_status:
			showStatusPicker("选择状态");
			break;
		case R.id.mine_task_exception_detail_layout_more_operation_layout:
			// Toggles the question panel. The arrow icon and the panel's cancel button follow its
			// visibility.
			if (operationPanel.getVisibility() == View.VISIBLE) {
				operationPanel.setVisibility(View.GONE);
				moreOperationCancel.setVisibility(View.GONE);
				moreOperationIcon.setBackgroundResource(R.mipmap.detail_right_btn);
			} else {
				operationPanel.setVisibility(View.VISIBLE);
				moreOperationCancel.setVisibility(View.VISIBLE);
				moreOperationIcon.setBackgroundResource(R.mipmap.detail_down_btn);
			}
			break;
		case R.id.mine_task_exception_detail_layout_very_important_layout:
			// Records the level, and checkNormal clears all three radios so that only this one is
			// drawn as checked.
			questionLevel = "1";
			checkNormal();
			veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			break;
		case R.id.mine_task_exception_detail_layout_important_layout:
			questionLevel = "2";
			checkNormal();
			importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			break;
		case R.id.mine_task_exception_detail_layout_generally_important_layout:
			questionLevel = "3";
			checkNormal();
			generalCheck.setBackgroundResource(R.mipmap.btn_radio_check);
			break;
		case R.id.mine_task_exception_detail_layout_btn:
			// Same path as the title-bar submit: the waiting dialog first, then compression, then
			// the handler submits.
			waitDialog.show();
			compressSelectedImages();
			break;
		}
		;
	}
	/**获取 summary*/
	private void collectSummaries() {
		contentList.clear();
		if (summaryLayoutOne.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditOne.getText().toString());
		if (summaryLayoutTwo.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditTwo.getText().toString());
		if (summaryLayoutThree.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditThree.getText().toString());
		if (summaryLayoutFour.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditFour.getText().toString());
		if (summaryLayoutFive.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditFive.getText().toString());
		if (summaryLayoutSix.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditSix.getText().toString());
		if (layoutSeven.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditSeven.getText().toString());
		if (layoutEight.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditEight.getText().toString());
		if (layoutNine.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditNine.getText().toString());
		if (layoutTen.getVisibility() == View.VISIBLE)
			contentList.add(summaryEditTen.getText().toString());
	}
	/**提交状态*/
	private void compressSelectedImages() {
		// A second tap during a run is ignored. The flag is reset only in the handler.
		if (compressing) {
			return;
		}
		compressing = true;
		// A fresh list for each run, so files from an earlier, abandoned submit are not sent
		// again.
		uploadPaths = new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Works on picPaths without the add tile. An entry that decodeFile cannot read,
				// such as a server URL, yields a null bitmap. The exception that follows is caught
				// below, and that entry is not added to uploadPaths.
				for (String path : nonDefaultItems(picPaths)) {
					File imgFile = new File(path);
					if (!imgFile.exists()) {
						try {
							imgFile.createNewFile();
						} catch (IOException e) {
							Logger.i("-------22222");
							e.printStackTrace();
						}
					}
					// Paths containing CJK ideographs skip recompression and are uploaded as they
					// are.
					if (!isContainsChinese(path)) {
						// 压缩图片
						Bitmap bitmap = null;
						FileOutputStream fos = null;
						try {
							bitmap = BitmapFactory.decodeFile(path);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							Logger.i("呵呵-----" + getBitmapsize(bitmap));
							// The quality is chosen by the number of decimal digits in the
							// bitmap's byte size. Nine or more digits (at least 100,000,000 bytes)
							// gives quality 5, and eight digits gives 15. Anything smaller gives
							// 100. For example, 4000x3000 at four bytes per pixel is 48,000,000
							// bytes, which has eight digits, so quality 15.
							if (("" + getBitmapsize(bitmap)).length() > 8) {
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										5, baos);
							} else if (("" + getBitmapsize(bitmap)).length() > 7) {
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										15, baos);
							} else {
								bitmap.compress(Bitmap.CompressFormat.JPEG,
										100, baos);
							}
							// The JPEG goes to a copy in the cache folder; the picked photo stays
							// as it was.
							imgFile = File.createTempFile("upload", ".jpg", activity.getCacheDir());
							// The encoded bytes are written in full to the new cache file before
							// its path is recorded for upload.
							fos = new FileOutputStream(imgFile);
							fos.write(baos.toByteArray());
							fos.close();

							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
							// Only files written without an exception are added, so a failed photo
							// is silently left out of the upload.
							uploadPaths.add(imgFile.getPath());
						} catch (Exception e) {
							Logger.i("-------1111");
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					} else {
						uploadPaths.add(path);
					}
				}
				// Sent after every path has been handled. The handler processes it on its own
				// looper, after all writes to uploadPaths are done.
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**验证 图片名称*/
	public boolean isContainsChinese(String str) {
		Matcher m = chinesePattern.matcher(str);
		return m.find();
	}
	/**计算bitmap 大小*/
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. Its
	 * messages therefore run there, not on the compression thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The flag is cleared and the dialog closed before submitStatus runs. If
				// submitStatus returns early on validation, the user can then tap submit again.
				compressing = false;
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.dismiss();
				submitStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**选择状态*/
	private void showStatusPicker(String dialogTitle) {
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);
		View dialogProvinceInput = inflater.inflate(R.layout.type_picker, null);
		typeListView = (ListView) dialogProvinceInput
				.findViewById(R.id.type_list);
		TypeAdapter adapter = new TypeAdapter(this.activity);
		typeListView.setAdapter(adapter);
		adapter.setList(typeList);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setView(dialogProvinceInput);
		builder.setTitle(dialogTitle);
		// The only button, whatever its label, just closes the dialog and leaves statusCode
		// unchanged.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show returns the dialog, which is kept in a final local so that the row click listener
		// can close it.
		final AlertDialog dialog = builder.show();

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter was given typeList itself, so the clicked position indexes it
				// directly.
				Attachment item = typeList.get(position);
				projectStatusText.setText(item.getName());
				statusCode = item.getId();
				dialog.dismiss();
			}
		});
	}
	/**加载 状态*/
	private void initStatusList() {
		typeList = new ArrayList<Attachment>();

		Attachment item = new Attachment();
		item.setId("1");
		item.setName("未开始");
		typeList.add(item);

		Attachment item2 = new Attachment();
		item2.setId("2");
		item2.setName("正在进行");
		typeList.add(item2);

		Attachment item3 = new Attachment();
		item3.setId("3");
		item3.setName("延期");
		typeList.add(item3);

		Attachment item4 = new Attachment();
		item4.setId("4");
		item4.setName("已完成");
		typeList.add(item4);

		Attachment item5 = new Attachment();
		item5.setId("5");
		item5.setName("程序缺失");
		typeList.add(item5);

		Attachment item6 = new Attachment();
		item6.setId("6");
		item6.setName("不需进行");
		typeList.add(item6);
	}
	
	
	/**
	 * Resets all three level radios to unchecked. Callers then mark one as checked, or none when
	 * the level is "0".
	 */
	public void checkNormal() {
		veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
		importantCheck.setBackgroundResource(R.mipmap.btn_radio);
		generalCheck.setBackgroundResource(R.mipmap.btn_radio);
	}

	/**加载详情*/
	private void loadDetail(boolean showWaitDialog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		new DetailLoadTask(
				activity,
				getResources().getString(R.string.please_wait_a_latter),
				true, showWaitDialog)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/abnormalDetail",
						params);
	}

	/**
	 * Detail request. It turns the data object of the response into a ProjectDetail and hands it
	 * to displayValues.
	 */
	private class DetailLoadTask extends ApiRequest<ProjectDetail> {

		public DetailLoadTask(Activity activity, String waitText,
				boolean waitCancelable, boolean showWaitDialog) {
			super(activity, waitText, waitCancelable, showWaitDialog);
		}

		@Override
		public ProjectDetail parJson(JSONObject json) {
			ProjectDetail projectDetail = new ProjectDetail();
			try {
				JSONObject dataJson = json.getJSONObject("data");
				projectDetail
						.setProjectId(dataJson.getString("project_id"));
				projectDetail.setProjectItemId(dataJson.getString("project_item_id"));
				projectDetail.setProjectManager(dataJson
						.getString("project_manager"));
				projectDetail.setTel(dataJson.getString("tel"));
				projectDetail
						.setStartTime(dataJson.getString("start_time"));
				projectDetail.setExpectCompleteTime(dataJson
						.getString("expect_complete_time"));
				projectDetail.setRemarkInfo(dataJson.getString("remark_info"));
				projectDetail.setDelayDay(dataJson.getString("delay_day"));
				projectDetail.setStatus(dataJson.getString("status"));
				projectDetail.setPicPermission(dataJson
						.getString("pic_permission"));
				projectDetail.setRemarkPermission(dataJson
						.getString("remark_permission"));
				projectDetail.setStatusPermission(dataJson
						.getString("status_permission"));
				projectDetail.setQuestionLevel(dataJson.getString("question_level"));
				projectDetail.setRemarkInfo(dataJson.getString("remark_info"));
				// question_content is optional. When it is null or empty the content list stays
				// unset, and displayValues then falls back to an empty list.
				if (!dataJson.isNull("question_content")&& !StringUtils.isEmpty(dataJson.getString("question_content"))) {
					ArrayList<String> conten = new ArrayList<String>();
					JSONArray jsonArray = dataJson.getJSONArray("question_content");
					for (int i=0;i<jsonArray.length();i++) {
						conten.add(jsonArray.getString(i));
					}
					projectDetail.setContentList(conten);
				}
				// image is optional. Each entry gives an id and a url, and the url is the key the
				// grid uses to find the id when a photo is removed.
				if (!dataJson.isNull("image")
						&& !StringUtils.isEmpty(dataJson.getString("image"))) {
					List<Attachment> imageList = new ArrayList<Attachment>();
					JSONArray jsonArray = dataJson.getJSONArray("image");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Attachment attachment = new Attachment();
						attachment.setId(jsonObject.getString("id"));
						attachment.setUrl(jsonObject.getString("url"));
						imageList.add(attachment);
					}
					projectDetail.setImageIdList(imageList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return projectDetail;
		}

		@Override
		public void onSuccess(ProjectDetail projectDetail) {
			if (projectDetail != null) {
				itemDetail = projectDetail;
				displayValues();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
		}
	}

	/**
	 * Fills every view from itemDetail and applies its permission flags. A flag value of "1" means
	 * editable, and any other value, null included, means read-only.
	 */
	public void displayValues() {
		// Rebuilt from the server images on every load, so earlier local picks are discarded.
		picPaths = new ArrayList<String>();
		if (itemDetail.getImageIdList() != null
				&& itemDetail.getImageIdList().size() > 0) {
			for (int i = 0; i < itemDetail.getImageIdList().size(); i++) {
				picPaths.add(itemDetail.getImageIdList().get(i).getUrl());
			}
			photoGridLayout.setVisibility(View.VISIBLE);
			// With photo permission, the add tile is appended after the server images while fewer
			// than six are present.
			if ("1".equals(itemDetail.getPicPermission())) {
				if (picPaths.size() < 6) {
					picPaths.add("camera_default");
				}
				photoAdapter.setList(picPaths);
				photoAdapter.notifyDataSetChanged();
			} else {
				photoAdapter.setList(picPaths);
			}
		} else {
			// No server images: with photo permission the grid shows only the add tile, and
			// without it the whole photo area is hidden.
			if ("1".equals(itemDetail.getPicPermission())) {
				photoGrid.setAdapter(photoAdapter);
				picPaths.add("camera_default");
				photoAdapter.setList(picPaths);
				photoAdapter.notifyDataSetChanged();
			} else {
				photoGridLayout.setVisibility(View.GONE);
			}
		}

		Logger.i("------------selectList--" + picPaths);
		// Both views get the server remark. Only one of them is shown, chosen by the remark
		// permission, and the read-only one shows placeholder text when the remark is empty.
		remarkEdit.setText(itemDetail.getRemarkInfo());
		remarkText.setText(itemDetail.getRemarkInfo());
		if (StringUtils.isEmpty(itemDetail.getRemarkInfo())) {
			remarkText.setText("暂无");
		}
		if ("1".equals(itemDetail.getRemarkPermission())) {
			remarkEdit.setVisibility(View.VISIBLE);
			remarkText.setVisibility(View.GONE);
		} else {
			/**
			 * 如果不等于1，考虑null情况
			 */
			if (StringUtils.isEmpty(itemDetail.getRemarkInfo())) {
				remarkText.setText("暂无");
			}
			remarkText.setVisibility(View.VISIBLE);
			remarkEdit.setVisibility(View.GONE);
		}

		// An empty list is used when the response had no question content. refreshSummaryViews
		// handles that by showing the empty state.
		contentList = itemDetail.getContentList();
		if (contentList == null) {
			contentList = new ArrayList<String>();
		}
		// Renders the rows before the permission block below, which decides whether each row shows
		// its edit field or its read-only text.
		refreshSummaryViews();

		// With status permission, every row is editable and has its cancel button. Otherwise the
		// rows are read-only, the cancel buttons are hidden, and so is the add button.
		if ("1".equals(itemDetail.getStatusPermission())) {
			summaryEditOne.setVisibility(View.VISIBLE);
			summaryTextOne.setVisibility(View.GONE);
			summaryEditTwo.setVisibility(View.VISIBLE);
			summaryTextTwo.setVisibility(View.GONE);
			summaryEditThree.setVisibility(View.VISIBLE);
			summaryTextThree.setVisibility(View.GONE);
			summaryEditFour.setVisibility(View.VISIBLE);
			summaryTextFour.setVisibility(View.GONE);
			summaryEditFive.setVisibility(View.VISIBLE);
			summaryTextFive.setVisibility(View.GONE);
			summaryEditSix.setVisibility(View.VISIBLE);
			summaryTextSix.setVisibility(View.GONE);
			summaryEditSeven.setVisibility(View.VISIBLE);
			summaryTextSeven.setVisibility(View.GONE);
			summaryEditEight.setVisibility(View.VISIBLE);
			summaryTextEight.setVisibility(View.GONE);
			summaryEditNine.setVisibility(View.VISIBLE);
			summaryTextNine.setVisibility(View.GONE);
			summaryEditTen.setVisibility(View.VISIBLE);
			summaryTextTen.setVisibility(View.GONE);
			cancelOne.setVisibility(View.VISIBLE);
			cancelTwo.setVisibility(View.VISIBLE);
			cancelThree.setVisibility(View.VISIBLE);
			cancelFour.setVisibility(View.VISIBLE);
			cancelFive.setVisibility(View.VISIBLE);
			cancelSix.setVisibility(View.VISIBLE);
			cancelSeven.setVisibility(View.VISIBLE);
			cancelEight.setVisibility(View.VISIBLE);
			cancelNine.setVisibility(View.VISIBLE);
			cancelTen.setVisibility(View.VISIBLE);

		} else {
			// Overrides the add-button visibility that refreshSummaryViews just set, so read-only
			// users cannot add rows.
			addOneLayout.setVisibility(View.GONE);
			summaryTextOne.setVisibility(View.VISIBLE);
			summaryEditOne.setVisibility(View.GONE);
			summaryTextTwo.setVisibility(View.VISIBLE);
			summaryEditTwo.setVisibility(View.GONE);
			summaryTextThree.setVisibility(View.VISIBLE);
			summaryEditThree.setVisibility(View.GONE);
			summaryTextFour.setVisibility(View.VISIBLE);
			summaryEditFour.setVisibility(View.GONE);
			summaryTextFive.setVisibility(View.VISIBLE);
			summaryEditFive.setVisibility(View.GONE);
			summaryTextSix.setVisibility(View.VISIBLE);
			summaryEditSix.setVisibility(View.GONE);
			summaryTextSeven.setVisibility(View.VISIBLE);
			summaryEditSeven.setVisibility(View.GONE);
			summaryTextEight.setVisibility(View.VISIBLE);
			summaryEditEight.setVisibility(View.GONE);
			summaryTextNine.setVisibility(View.VISIBLE);
			summaryEditNine.setVisibility(View.GONE);
			summaryTextTen.setVisibility(View.VISIBLE);
			summaryEditTen.setVisibility(View.GONE);
			cancelOne.setVisibility(View.GONE);
			cancelTwo.setVisibility(View.GONE);
			cancelThree.setVisibility(View.GONE);
			cancelFour.setVisibility(View.GONE);
			cancelFive.setVisibility(View.GONE);
			cancelSix.setVisibility(View.GONE);
			cancelSeven.setVisibility(View.GONE);
			cancelEight.setVisibility(View.GONE);
			cancelNine.setVisibility(View.GONE);
			cancelTen.setVisibility(View.GONE);
		}
		// Keeps the server status as the default, so a submit without using the picker sends the
		// status unchanged.
		statusCode = itemDetail.getStatus();
		String status = "";
		// Same id-to-label pairs as initStatusList. Any other value shows an empty label.
		if ("1".equals(itemDetail.getStatus())) {
			status = "未开始";
		} else if ("2".equals(itemDetail.getStatus())) {
			status = "正在进行";
		} else if ("3".equals(itemDetail.getStatus())) {
			status = "延期";
		} else if ("4".equals(itemDetail.getStatus())) {
			status = "已完成";
		} else if ("5".equals(itemDetail.getStatus())) {
			status = "程序缺失";
		} else if ("6".equals(itemDetail.getStatus())) {
			status = "不需进行";
		}
		if ("1".equals(itemDetail.getStatusPermission())) {
			projectStatusText.setText(status);
			projectUpdateStatus.setVisibility(View.VISIBLE);
		} else {
			projectStatusText.setText(status);
			projectUpdateStatus.setVisibility(View.GONE);
		}

		// The submit button is shown if any editing permission is "1", and hidden when everything
		// on the page is read-only.
		if ("1".equals(itemDetail.getPicPermission())
				|| "1".equals(itemDetail.getRemarkPermission())
				|| "1".equals(itemDetail.getStatusPermission())
				|| "1".equals(itemDetail.getStatusPermission())) {
			setRightBtnVisible();
		} else {
			setRightBtnInVisible();
		}
		responsibleName.setText(isNullStr(itemDetail.getProjectManager()));
		responsibleTel.setText(isNullStr(itemDetail.getTel()));
		expectedEndTime.setText(isTimeNull(itemDetail.getExpectCompleteTime()));
		startTime.setText(isTimeNull(itemDetail.getStartTime()));
		delayDays.setText(itemDetail.getDelayDay());
		// Restores the saved level and its radio. Any other value leaves questionLevel as it was,
		// "0" on first load.
		if ("3".equals(itemDetail.getQuestionLevel())) {
			questionLevel = "3";
			checkNormal();
			generalCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		} else if ("2".equals(itemDetail.getQuestionLevel())) {
			questionLevel = "2";
			checkNormal();
			importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		} else if ("1".equals(itemDetail.getQuestionLevel())) {
			questionLevel = "1";
			checkNormal();
			veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
		}
		// 问题描述
		contentEdit.setText("");
	}

	/**
	 * Clears all twenty row texts, then shows the first n rows for a list of n entries, filling
	 * each row's read-only text and edit field with the same string. The add button stays visible
	 * below ten rows. A list longer than ten matches no branch, so the texts stay cleared and row
	 * visibility is left as it was.
	 */
	private void refreshSummaryViews() {
		summaryTextOne.setText("");
		summaryEditOne.setText("");
		summaryTextTwo.setText("");
		summaryEditTwo.setText("");
		summaryTextThree.setText("");
		summaryEditThree.setText("");
		summaryTextFour.setText("");
		summaryEditFour.setText("");
		summaryTextFive.setText("");
		summaryEditFive.setText("");
		summaryTextSix.setText("");
		summaryEditSix.setText("");
		summaryTextSeven.setText("");
		summaryEditSeven.setText("");
		summaryTextEight.setText("");
		summaryEditEight.setText("");
		summaryTextNine.setText("");
		summaryEditNine.setText("");
		summaryTextTen.setText("");
		summaryEditTen.setText("");
		// An empty list still shows row one, with placeholder text in the read-only view and an
		// empty edit field.
		if (contentList == null || contentList.size() < 1) {
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.GONE);
			summaryLayoutThree.setVisibility(View.GONE);
			summaryLayoutFour.setVisibility(View.GONE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
			summaryTextOne.setText("暂无");
			summaryEditOne.setText("");
		} else if (contentList.size() == 1) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.GONE);
			summaryLayoutThree.setVisibility(View.GONE);
			summaryLayoutFour.setVisibility(View.GONE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 2) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.GONE);
			summaryLayoutFour.setVisibility(View.GONE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 3) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.GONE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 4) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.GONE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 5) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.GONE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 6) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryTextSix.setText(contentList.get(5));
			summaryEditSix.setText(contentList.get(5));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.VISIBLE);
			layoutSeven.setVisibility(View.GONE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 7) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryTextSix.setText(contentList.get(5));
			summaryEditSix.setText(contentList.get(5));
			summaryTextSeven.setText(contentList.get(6));
			summaryEditSeven.setText(contentList.get(6));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.VISIBLE);
			layoutSeven.setVisibility(View.VISIBLE);
			layoutEight.setVisibility(View.GONE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 8) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryTextSix.setText(contentList.get(5));
			summaryEditSix.setText(contentList.get(5));
			summaryTextSeven.setText(contentList.get(6));
			summaryEditSeven.setText(contentList.get(6));
			summaryTextEight.setText(contentList.get(7));
			summaryEditEight.setText(contentList.get(7));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.VISIBLE);
			layoutSeven.setVisibility(View.VISIBLE);
			layoutEight.setVisibility(View.VISIBLE);
			layoutNine.setVisibility(View.GONE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 9) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryTextSix.setText(contentList.get(5));
			summaryEditSix.setText(contentList.get(5));
			summaryTextSeven.setText(contentList.get(6));
			summaryEditSeven.setText(contentList.get(6));
			summaryTextEight.setText(contentList.get(7));
			summaryEditEight.setText(contentList.get(7));
			summaryTextNine.setText(contentList.get(8));
			summaryEditNine.setText(contentList.get(8));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.VISIBLE);
			layoutSeven.setVisibility(View.VISIBLE);
			layoutEight.setVisibility(View.VISIBLE);
			layoutNine.setVisibility(View.VISIBLE);
			layoutTen.setVisibility(View.GONE);
			addOneLayout.setVisibility(View.VISIBLE);
		} else if (contentList.size() == 10) {
			summaryTextOne.setText(contentList.get(0));
			summaryEditOne.setText(contentList.get(0));
			summaryTextTwo.setText(contentList.get(1));
			summaryEditTwo.setText(contentList.get(1));
			summaryTextThree.setText(contentList.get(2));
			summaryEditThree.setText(contentList.get(2));
			summaryTextFour.setText(contentList.get(3));
			summaryEditFour.setText(contentList.get(3));
			summaryTextFive.setText(contentList.get(4));
			summaryEditFive.setText(contentList.get(4));
			summaryTextSix.setText(contentList.get(5));
			summaryEditSix.setText(contentList.get(5));
			summaryTextSeven.setText(contentList.get(6));
			summaryEditSeven.setText(contentList.get(6));
			summaryTextEight.setText(contentList.get(7));
			summaryEditEight.setText(contentList.get(7));
			summaryTextNine.setText(contentList.get(8));
			summaryEditNine.setText(contentList.get(8));
			summaryTextTen.setText(contentList.get(9));
			summaryEditTen.setText(contentList.get(9));
			summaryLayoutOne.setVisibility(View.VISIBLE);
			summaryLayoutTwo.setVisibility(View.VISIBLE);
			summaryLayoutThree.setVisibility(View.VISIBLE);
			summaryLayoutFour.setVisibility(View.VISIBLE);
			summaryLayoutFive.setVisibility(View.VISIBLE);
			summaryLayoutSix.setVisibility(View.VISIBLE);
			layoutSeven.setVisibility(View.VISIBLE);
			layoutEight.setVisibility(View.VISIBLE);
			layoutNine.setVisibility(View.VISIBLE);
			layoutTen.setVisibility(View.VISIBLE);
			addOneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Submit request. Success is signalled by an "info" string in the response.
	 */
	private class UpdateStatusTask extends ApiRequest<String> {

		public UpdateStatusTask(Activity activity, String waitText,
				boolean waitCancelable, boolean showWaitDialog) {
			super(activity, waitText, waitCancelable, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json) {
			String str = null;
			try {
				str = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return str;
		}

		@Override
		public void onSuccess(String info) {
			if (lastError == null) {
				if (info != null) {
					showToast("更新成功", activity);
					AppConfig.needRefresh = true;
					activity.finish();
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
		}
	}

	/**
	 * Builds and posts the form once compression is done: ids, removed image ids, joined
	 * summaries, status, level, remark and the compressed files.
	 */
	private void submitStatus() {
		// Hides the soft keyboard before the toast or the request starts.
		hideKeyboard(activity);
		Logger.i("呵呵"+deletedPicIds);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", itemDetail.getProjectId());
		params.put("del_pic_ids", deletedPicIds);
		params.put("project_item_id", itemDetail.getProjectItemId());
		
		// Re-reads the rows here so that text typed since the last add or cancel is included.
		collectSummaries();
		String tmpString = "";
		if (contentList != null) {
			for (int i = 0; i < contentList.size(); i++) {
				// Each non-empty entry is trimmed and followed by "!@!". For example, ["a", " b ",
				// ""] gives "a!@!b!@!".
				if (!StringUtils.isEmpty(contentList.get(i)) && !"".equals(contentList.get(i))) {
					tmpString = i == 0 ? contentList.get(i).trim() + "!@!" : tmpString
							+ contentList.get(i).trim() + "!@!";
				}
			}
		}
		// A chosen level needs at least one non-empty summary. Otherwise a toast is shown and
		// nothing is sent.
		if (Integer.valueOf(questionLevel) > 0 && (StringUtils.isEmpty(tmpString))) {
			showToast("请输入问题说明", activity);
			return;
		}
		params.put("question_content", tmpString);

		// Only statuses "2" and "3" keep the chosen level. Any text then forces at least level
		// "3". For example, status "4" with text and level "1" becomes "0" and then "3", while
		// status "2" with level "1" stays "1".
		if (!"2".equals(statusCode) && !"3".equals(statusCode)) {
			questionLevel = "0";
		}
		if (!StringUtils.isEmpty(tmpString)&& Integer.valueOf(questionLevel) <= 0) {
			questionLevel = "3";
		}
		params.put("project_item_status", statusCode);
		params.put("question_level", questionLevel);
		// The remark is taken from the edit field even when it is hidden. In that case it still
		// holds the server remark that displayValues set.
		params.put("remarks", remarkEdit.getText().toString().trim());

		// uploadPaths is filtered again in case it holds a "default" entry. The files and params
		// are sent as one upload.
		new UpdateStatusTask(
				activity,
				getResources().getString(R.string.please_wait_a_latter),
				true, true)
				.postFile("http://api.example/index.php?s=/Jmobile/ItemInfo/updateItemStatus",
						nonDefaultItems(uploadPaths), params);
	}

}
