/*
 * Runs the work-status publishing screen, where the user enters a title and summary, uploads one
 * main image and up to six content images, picks approvers, and then submits everything to the
 * server. On start-up a request fetches default approvers; if that request fails, the user picks
 * approvers by hand from a phone book screen. Picked images go one at a time through the base
 * class's compress and upload callbacks, and each returned URL is collected before submission is
 * allowed. The pickMode, uploadMode and approverMode strings are shared state that decide how each
 * result, callback and tap is handled.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.ApproverGridAdapter;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.utils.ImageLoader;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作动态发布页面
 */
@SuppressLint("ValidFragment")
public class WorkStatusFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	// 标题名称控件
	private EditText titleEdit;
	// 图片控件布局
	private RelativeLayout imageLayout;
	// 图片控件
	private ImageView imageView;
	// 内容摘要输入框
	private EditText summaryEdit;
	// 审批人列表
	private GridForScroll approverGrid;
	// 提交按钮
	private TextView submitButton;
	// 审批人Adapter
	private ApproverGridAdapter approverAdapter;
	// 图片列表Adapter
	private ImageListAdapter photoAdapter;
	// 图片选择网格
	private GridForScroll photoGrid;
	// 本地图片地址
	private String localImagePath;
	// 已上传图片集合
	private ArrayList<String> uploadedUrls;
	// 主体图片地址
	private String mainImageUrl;
	// 本地图片地址集合
	private ArrayList<String> photoPaths;
	// 审批人集合
	private List<Approver> approvers;
	// 已上传图片索引
	private int uploadIndex;
	// 图片选择模式("0"：选择内容图片，"1":选择主体图片)
	private String pickMode = "0";
	// 当前上传图片所属的选择模式
	private String uploadMode = "0";
	// 审批人模式(默认1：手动选择审批人，2：使用默认审批人)
	private String approverMode = "1";
	public WorkStatusFragment() {
		super();
	}

	/**
	 * Stores the host activity, which is used for adapters, toasts, intents and network tasks
	 * throughout.
	 */
	public WorkStatusFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.work_status_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must exist before listeners are attached, and the approver adapter must exist
		// before getData's callbacks replace its list.
		initView();
		setListener();
		getData(true);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		View view = getView();
		submitButton = (TextView) view.findViewById(R.id.work_status_layout_btn);
		titleEdit = (EditText) view.findViewById(R.id.work_status_layout_title_name);
		imageLayout = (RelativeLayout) view.findViewById(R.id.work_status_layout_img_layout);
		imageView = (ImageView) view.findViewById(R.id.work_status_layout_img);
		summaryEdit = (EditText) view.findViewById(R.id.work_status_layout_summary);
		approverGrid = (GridForScroll) view.findViewById(R.id.work_status_layout_approver_grid);
		approverAdapter = new ApproverGridAdapter(activity);
		approverGrid.setAdapter(approverAdapter);
		// In manual mode the approver list always ends with a type "1" placeholder entry that acts
		// as the add button; real approvers are inserted before it.
		approvers = new ArrayList<>();
		Approver approver = new Approver();
		approver.setType("1");
		approvers.add(approver);
		approverAdapter.setList(approvers);
		approverAdapter.notifyDataSetChanged();
		photoGrid = (GridForScroll) view.findViewById(R.id.work_status_layout_img_grid);
		photoAdapter = new ImageListAdapter(activity);
		photoGrid.setAdapter(photoAdapter);
		// The "camera_default" entry is the add-photo tile and sits at the end of the list while
		// fewer than six real photos are chosen.
		photoPaths = new ArrayList<>();
		photoPaths.add("camera_default");
		photoAdapter.setList(photoPaths);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置控件监听
	 */
	public void setListener() {
		// The fragment itself handles clicks through its onClick override, which calls the base
		// handler first.
		submitButton.setOnClickListener(this);
		imageLayout.setOnClickListener(this);
		approverGrid.setOnItemClickListener(this);
		photoGrid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.work_status_layout_img_layout:
				// 选择图片
				pickMode = "1";
				// pickMode must be set before selectPhoto, because choisePhoto and
				// onActivityResult read it to decide between the main image and content images.
				selectPhoto();
				break;
			case R.id.work_status_layout_btn:
				// Submission only happens after every required field, upload and approver check in
				// checkInput has passed.
				if (checkInput()) {
					submitWorkStatus();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
			case R.id.work_status_layout_approver_grid:
				// Taps are ignored in default-approver mode, so the server-supplied list cannot be
				// edited.
				if ("1".equals(approverMode)) {
					// Only the trailing placeholder opens the phone book; tapping any real
					// approver removes it from the list.
					if (position == parent.getCount() - 1 &&
							"1".equals(approvers.get(position).getType())) {
						Intent intent = new Intent(activity, PhoneBookActivity.class);
						intent.putExtra("from", "workStatus");
						getParentFragment().startActivityForResult(intent, 2018);
					} else {
						if (approvers != null && position < approvers.size()) {
							approvers.remove(position);
						}
						approverAdapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.work_status_layout_img_grid:
				// Tapping the trailing add tile opens the picker; tapping any other tile removes
				// that photo.
				if (position == parent.getCount() - 1 && "camera_default".equals(photoPaths.get(position))) {
					pickMode = "0";
					selectPhoto();
				} else {
					// When the list holds six real photos it has no add tile, so one is appended
					// first, leaving the add tile in place after the removal.
					if (photoPaths.size() == 6 && !"camera_default".equals(photoPaths.get(5))) {
						photoPaths.add("camera_default");
					}
					// Removing the same index from uploadedUrls keeps uploaded URLs aligned with
					// the local photo list.
					if (uploadedUrls != null) {
						if (position < uploadedUrls.size()) {
							uploadedUrls.remove(position);
						}
					}
					if (photoPaths != null) {
						if (position < photoPaths.size()) {
							photoPaths.remove(position);
						}
					}
					photoAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 选择图片
	 */
	@Override
	public void choisePhoto() {
		File fileAppDir = new File(appDir);
		File filePmDir = new File(pmDir);
		if (!fileAppDir.exists()) {
			fileAppDir.mkdir();
		}
		if (!filePmDir.exists()) {
			filePmDir.mkdir();
		}
		// 选择模式：主体图片为0，内容图片为1
		int selectModel = "1".equals(pickMode) ? 0 : 1;
		// The picker limit is six minus the real photos already chosen; for example, two photos
		// plus the add tile gives a limit of 4.
		int maxNum = photoPaths != null ? 6 - filterDefaultPhotos(photoPaths).size() : 6;
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		// 显示拍照入口
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", selectModel);
		// 最多选择照片数量
		intent.putExtra("max_num", maxNum);
		// Request code 2017 is matched in onActivityResult to receive the picker's selected paths.
		getParentFragment().startActivityForResult(intent, 2017);
	}

	/**
	 * 过滤掉占位图片
	 */
	private ArrayList<String> filterDefaultPhotos(ArrayList<String> bList) {
		ArrayList<String> tempList = new ArrayList<>();
		if (bList != null) {
			for (String s : bList) {
				if (!s.contains("default")) {
					tempList.add(s);
				}
			}
		}
		return tempList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2017 && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> files = data.getStringArrayListExtra("picker_result");
			// uploadMode records the target at selection time, so the upload callbacks that follow
			// credit the right field even if pickMode changes later.
			uploadMode = pickMode;
			if ("1".equals(pickMode)) {
				// The main image is picked in single-select mode, so only the first returned path
				// is used.
				localImagePath = files.get(0);
				try {
					ImageLoader.from(activity).displayImage(imageView, localImagePath, R.mipmap
									.add_img_default,
							100, 100);
				} catch (IOException e) {
					e.printStackTrace();
				}
				selectPhotoOk(localImagePath);
			} else {
				if (photoPaths != null) {
					// The add tile is stripped before new paths are appended and is then re-added
					// at the end only if there is room for more photos.
					photoPaths = filterDefaultPhotos(photoPaths);
					photoPaths.addAll(files);
				}
				if (photoPaths.size() < 6) {
					photoPaths.add("camera_default");
				}
				photoAdapter.setList(photoPaths);
				photoAdapter.notifyDataSetChanged();
				// All content photos are uploaded again from index 0, so earlier URLs are
				// discarded and the chain restarts with the first photo.
				uploadedUrls = new ArrayList<>();
				uploadIndex = 0;
				selectPhotoOk(photoPaths.get(uploadIndex));
			}
		}
		// Result code 2016 from the phone book screen carries the chosen approver as a
		// serializable extra.
		if (requestCode == 2018 && resultCode == 2016 && data
				!= null) {
			Approver approver = (Approver) data.getSerializableExtra("approver");
			int k = 0;
			for (Approver approver1 : approvers) {
				// k counts existing entries with the same user id, so any match rejects the new
				// approver as a duplicate.
				if (approver.getUserId().equals(approver1.getUserId())) {
					k++;
				}
			}
			if (k == 0) {
				// Inserting at size minus one keeps the add placeholder as the last entry.
				approvers.add(approvers.size() - 1, approver);
				approverAdapter.setList(approvers);
			} else {
				showToast("不可重复添加相同的审批人", activity);
			}
		}
	}

	@Override
	public void compressOk(String compressPath) {
		super.compressOk(compressPath);
		// The compressed image path is passed straight on to the upload request.
		submitImgTask(compressPath);
	}

	@Override
	public void uploadImageOk(String imgUrl) {
		super.uploadImageOk(imgUrl);
		if ("1".equals(uploadMode)) {
			// A main-image upload finishes the chain in a single step.
			mainImageUrl = imgUrl;
			showToast("图片上传成功", activity);
		} else {
			uploadedUrls.add(imgUrl);
			// After each content upload the index advances; with three real photos, the third
			// success makes uploadIndex 3, which is not below 3, so the chain ends with the
			// success toast.
			uploadIndex++;
			if (!(filterDefaultPhotos(photoPaths) != null && uploadIndex < (filterDefaultPhotos
					(photoPaths).size()))) {
				showToast("图片上传成功", activity);
			} else {
				// Otherwise the next photo starts its compress-and-upload step, so uploads run one
				// after another.
				selectPhotoOk(photoPaths.get(uploadIndex));
			}
		}
	}

	@Override
	public void uploadImageFailed(String path) {
		if ("1".equals(uploadMode)) {
			showToast("图片上传失败", activity);
		} else {
			// The index is zero-based, so uploadIndex 1 is reported to the user as the second
			// image.
			showToast("第" + (uploadIndex + 1) + "张图片上传失败", activity);
		}
	}

	/**
	 * 校验用户输入数据
	 */
	private boolean checkInput() {
		if (StringUtils.isEmpty(titleEdit.getText().toString().trim())) {
			showToast("请输入标题名称", activity);
		} else if (StringUtils.isEmpty(mainImageUrl)) {
			showToast("请上传首页图片", activity);
		} else if (StringUtils.isEmpty(summaryEdit.getText().toString().trim())) {
			showToast("请输入内容", activity);
		} else if (filterDefaultPhotos(photoPaths).size() > (uploadedUrls == null ? 0 : uploadedUrls.size())) {
			showToast("内容图片未全部上传", activity);
		} else if ("1".equals(approverMode) && (approvers == null || approvers.size() < 2)) {
			showToast("请选择审批人", activity);
		} else if ("2".equals(approverMode) && (approvers == null || approvers.size() < 1)) {
			showToast("请选择审批人", activity);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 提交数据
	 */
	private void submitWorkStatus() {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("user_id", getUser(activity).getUserId());
		String descImgs = "";
		// 图片组织成string传到后台 （"http://1.jpg,http://2.jpg,http://3.jpg"）格式
		for (int i = 0; uploadedUrls != null && i < uploadedUrls.size(); i++) {
			// URLs are joined with a trailing comma, which is then cut off; for example "a" and
			// "b" become "a,b," and then "a,b".
			descImgs += uploadedUrls.get(i) + ",";
		}
		parameter.put("desc_img", StringUtils.isEmpty(descImgs) ? "" : descImgs.substring(0, descImgs
				.length() - 1));
		String approver = "";
		if ("1".equals(approverMode)) {
			// Manual mode stops one entry short so that the placeholder's id is not sent.
			for (int i = 0; i < approvers.size() - 1; i++) {
				approver += approvers.get(i).getUserId() + ",";
			}
		} else {
			for (int i = 0; i < approvers.size(); i++) {
				approver += approvers.get(i).getUserId() + ",";
			}
		}
		// checkInput guarantees at least one approver id here, so the string is non-empty before
		// its last comma is removed.
		parameter.put("approver_ids", approver.substring(0, approver.length() - 1));
		parameter.put("title", titleEdit.getText().toString().trim());
		parameter.put("desc", summaryEdit.getText().toString().trim());
		parameter.put("main_img", mainImageUrl);
		ReleaseTask task = new ReleaseTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
		task.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/WorkDynamic/release", parameter);
	}

	/**
	 * 获取默认审批人
	 */
	public void getData(boolean loading) {
		Map<String, Object> parameter = new HashMap<>();
		parameter.put("user_id", getUser(activity).getUserId());
		parameter.put("type", "1");
		DefaultApproverTask task = new DefaultApproverTask(activity,
				getResources().getString(R.string.please_wait_a_latter), true, loading);
		task.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Permission/default_approver", parameter);
	}

	/**
	 * 发布任务类
	 */
	private class ReleaseTask extends ApiRequest<String> {

		public ReleaseTask(Activity activity, String text, boolean bool, boolean
				flag) {
			super(activity, text, bool, flag);
		}

		@Override
		public String parJson(JSONObject jo) {
			String info = null;
			try {
				info = jo.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String info) {
			// A success toast, hiding the keyboard and closing the activity happen only when
			// parsing produced no error and some info.
			if (lastError == null && info != null) {
				WorkStatusFragment.this.showToast("更新成功", activity);
				WorkStatusFragment.this.hideKeyboard(activity);
				activity.finish();
			}
		}

		@Override
		public void onFailed(VolleyError error) {

		}
	}

	private class DefaultApproverTask extends ApiRequest<List<Approver>> {
		public DefaultApproverTask(Activity activity, String text, boolean bool, boolean flag) {
			super(activity, text, bool, flag);
		}

		@Override
		public List<Approver> parJson(JSONObject jo) {
			List<Approver> approvers = null;
			try {
				String appro = jo.getString("data");
				approvers = JSON.parseArray(appro, Approver.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return approvers;
		}

		@Override
		public void onSuccess(List<Approver> approvers) {
			if (lastError == null && approvers != null && approvers.size() > 0) {
				// Server entries are copied into new Approver objects, mapping user_id and
				// user_name onto the userId and userName fields used elsewhere.
				WorkStatusFragment.this.approvers = new ArrayList<>();
				for (int i = 0; i < approvers.size(); i++) {
					Approver approver = new Approver();
					approver.setUserId(approvers.get(i).getUser_id());
					approver.setUserName(approvers.get(i).getUser_name());
					WorkStatusFragment.this.approvers.add(approver);
				}
				if (WorkStatusFragment.this.approvers != null && WorkStatusFragment.this.approvers.size() > 0) {
					// Switching to mode "2" locks the list against taps and makes submission
					// include every entry; the last entry is tagged type "2".
					approverMode = "2";
					WorkStatusFragment.this.approvers.get(WorkStatusFragment.this.approvers.size() - 1).setType("2");
					approverAdapter.setList(WorkStatusFragment.this.approvers);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// On failure the screen falls back to manual selection with only the add placeholder
			// in the list.
			approverMode = "1";
			approvers = new ArrayList<>();
			Approver approver = new Approver();
			approver.setType("1");
			approvers.add(approver);
			approverAdapter.setList(approvers);
			approverAdapter.notifyDataSetChanged();
		}
	}
}
