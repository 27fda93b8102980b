/*
 * Collects a problem report made of a text summary, up to six photos and approvers, then posts it
 * with the project and item ids from the intent extras. At start it asks the server for default
 * approvers. If any come back, approverType becomes "2" and the list is fixed; otherwise
 * approverType stays "1" and a trailing placeholder approver opens PhoneBookActivity for picking.
 * While fewer than six photos are chosen, photos ends with a "camera_default" entry that opens the
 * picker. Photos upload one at a time: uploadImageOk records each id and calls selectPhotoOk on
 * the next photo. validateInput blocks the submit until every real photo has an id.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alibaba.fastjson.JSON;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.adapter.PhotoGridAdapter;
import com.draroren.pm.ui.widget.adapter.ApproverGridAdapter;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题上报
 */
@SuppressLint("ValidFragment")
public class ProblemReportFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private GridForScroll photoGrid;
	/**
	 * Photo paths in grid order, ending with "camera_default" while there are fewer than six real
	 * photos.
	 */
	private ArrayList<String> photos;
	/**
	 * Server ids of the uploaded photos, kept aligned by index with photos. It stays null until
	 * the first upload run starts.
	 */
	private ArrayList<String> imageIds;
	/**
	 * Index in photos of the photo whose upload is in progress.
	 */
	private int photoIndex;
	/**
	 * True while an upload run is active, so a new pick does not start a second run.
	 */
	private boolean uploading;
	private PhotoGridAdapter photoAdapter;
	private GridForScroll approverGrid;
	private ApproverGridAdapter approverAdapter;
	private List<Approver> approvers;
	private TextView submitButton;
	private EditText summaryInput;

	/**
	 * Set to "2" when default approvers arrive, otherwise "1". Only "1" enables the picker and
	 * removal taps, and it also changes how many entries validateInput and submitReport count.
	 */
	private String approverType = "1";
	private String projectId;
	private String projectItemId;

	public ProblemReportFragment() {
		super();
	}

	public ProblemReportFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.problem_report_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		setTitle("问题上报");
		setLeftBtnVisible();
		initView();
		setListener();
		// Runs after initView because the approver callbacks use approverAdapter.
		getData(true);
	}

	public void initView() {
		View view = getView();
		submitButton = (TextView) view.findViewById(R.id.problem_report_layout_btn);
		summaryInput = (EditText) view.findViewById(R.id.problem_report_layout_summary);
		approverGrid = (GridForScroll) view.findViewById(R.id.problem_report_layout_approver_grid);
		approverAdapter = new ApproverGridAdapter(activity);
		approverGrid.setAdapter(approverAdapter);
		// The form starts in manual mode with only the placeholder approver, so the grid shows its
		// add cell until the defaults reply.
		approvers = new ArrayList<Approver>();
		Approver approver = new Approver();
		approver.setType("1");
		approvers.add(approver);
		approverAdapter.setList(approvers);
		approverAdapter.notifyDataSetChanged();
		photoGrid = (GridForScroll) view.findViewById(R.id.problem_report_layout_img_grid);
		photoAdapter = new PhotoGridAdapter(activity);
		photoGrid.setAdapter(photoAdapter);
		photos = new ArrayList<String>();
		photos.add("camera_default");
		photoAdapter.setList(photos);
		photoAdapter.notifyDataSetChanged();
	}

	public void setListener() {
		submitButton.setOnClickListener(this);
		approverGrid.setOnItemClickListener(this);
		photoGrid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.problem_report_layout_btn:
			if (validateInput()) {
				submitReport();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.problem_report_layout_img_grid:
			// Tapping the last cell when it is the placeholder opens the picker; tapping any other
			// cell removes that photo.
			if (position == parent.getCount() - 1 && "camera_default".equals(photos.get(position))) {
				selectPhoto();
			} else {
				// With six real photos there is no placeholder, so one is added back first. For
				// example, 6 photos plus the placeholder makes 7; removing position 2 leaves 5
				// photos and the placeholder last.
				if (photos.size() == 6 && !"camera_default".equals(photos.get(5))) {
					photos.add("camera_default");
				}
				// The id at the same index is removed too, so imageIds stays aligned with photos.
				if (imageIds != null && position < imageIds.size()) {
					imageIds.remove(position);
				}
				if (photos != null && position < photos.size()) {
					photos.remove(position);
				}
				photoAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.problem_report_layout_approver_grid:
			if ("1".equals(approverType)) {
				if (position == parent.getCount() - 1 && "1".equals(approvers.get(position).getType())) {
					Intent intent = new Intent(activity, PhoneBookActivity.class);
					intent.putExtra("from", "workStatus");
					// Request code 2018 is the one onActivityResult checks for a picked approver.
					startActivityForResult(intent, 2018);
				} else {
					// In mode "1", tapping a chosen approver removes it; in mode "2" approver taps
					// do nothing.
					if (approvers != null && position < approvers.size()) {
						approvers.remove(position);
					}
					approverAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开相册
	 */
	@Override
	public void choisePhoto() {
		File pmFile = new File(appDir);
		File appFile = new File(pmDir);
		if (!pmFile.exists()) {
			pmFile.mkdir();
		}
		if (!appFile.exists()) {
			appFile.mkdir();
		}
		int num = 6;
		if (photos != null) {
			// The picker limit is six minus the real photos, so with 4 photos already chosen the
			// picker allows 2.
			num = 6 - removeDefaultPhotos(photos).size();
		}
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 1);
		intent.putExtra("max_num", num);
		startActivityForResult(intent, 2017);
	}

	/**
	 * Builds a new list of the entries whose text does not contain "default", which drops the
	 * camera placeholder. A null input gives an empty list, never null.
	 */
	private ArrayList<String> removeDefaultPhotos(ArrayList<String> photos) {
		ArrayList<String> p = new ArrayList<>();
		if (photos != null) {
			for (String photo : photos) {
				if (!photo.contains("default")) {
					p.add(photo);
				}
			}
		}
		return p;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				ArrayList<String> list = data.getStringArrayListExtra("picker_result");
				if (photos != null) {
					// The placeholder is stripped before the new picks are appended, so it can be
					// added back once at the end.
					photos = removeDefaultPhotos(photos);
					photos.addAll(list);
				}
				// For example, 2 old photos plus 3 new picks makes 5, so the placeholder returns;
				// 6 photos leaves it out.
				if (photos.size() < 6) {
					photos.add("camera_default");
				}
				photoAdapter.setList(photos);
				photoAdapter.notifyDataSetChanged();
				// A new run clears imageIds and starts again at index 0, so every photo is
				// uploaded again. If a run is already going, it reaches the new picks because
				// uploadImageOk reads the current list size at each step.
				if (!uploading) {
					imageIds = new ArrayList<String>();
					photoIndex = 0;
					uploading = true;
					selectPhotoOk(photos.get(photoIndex));
				}
			}
		}
		// Only this request and result code pair carries an approver from PhoneBookActivity.
		if (requestCode == 2018 && resultCode == 2016 && data != null) {
			Approver approver = (Approver) data.getSerializableExtra("approver");
			int timer = 0;
			for (Approver a : approvers) {
				if (approver.getUserId().equals(a.getUserId())) {
					timer++;
				}
			}
			if (timer == 0) {
				// The new approver goes in before the last entry so the placeholder stays last.
				approvers.add(approvers.size() - 1, approver);
				approverAdapter.setList(approvers);
			} else {
				showToast("不可重复添加相同的审批人", activity);
			}
		}
	}

	/**
	 * 压缩成功
	 */
	@Override
	public void compressOk(String path) {
		super.compressOk(path);
		// The compressed file is passed straight to submitImgTask for upload.
		submitImgTask(path);
	}

	/**
	 * 上传图片
	 */
	@Override
	public void uploadImageOk(String imageId) {
		super.uploadImageOk(imageId);
		imageIds.add(imageId);
		photoIndex++;
		// With 3 photos, the third id makes photoIndex 3, which is >= 3, so the run ends.
		if (removeDefaultPhotos(photos) == null || photoIndex >= removeDefaultPhotos(photos).size()) {
			uploading = false;
			showToast("图片上传成功", activity);
		} else {
			selectPhotoOk(photos.get(photoIndex));
		}
	}

	@Override
	public void uploadImageFailed(String imageId) {
		// A failure ends the run and keeps the ids uploaded so far, so validateInput refuses to
		// submit until a new pick starts a fresh run.
		uploading = false;
		showToast("第" + (photoIndex + 1) + "张图片上传失败", activity);
	}

	/**
	 * 验证用户输入
	 */
	private boolean validateInput() {
		if (StringUtils.isEmpty(summaryInput.getText().toString().trim())) {
			showToast("请输入内容", activity);
			return false;
		} else if ("1".equals(approverType) && (approvers == null || approvers.size() < 2)) {
			showToast("请选择审批人", activity);
			return false;
		} else if ("2".equals(approverType) && (approvers == null || approvers.size() < 1)) {
			showToast("请选择审批人", activity);
			return false;
		} else if ((imageIds == null ? 0 : imageIds.size()) < removeDefaultPhotos(photos).size()) {
			showToast("图片尚未全部上传", activity);
			return false;
		}
		return true;
	}

	private void submitReport() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		String imageStr = "";
		if (imageIds != null) {
			for (int i = 0; i < imageIds.size(); i++) {
				imageStr += imageIds.get(i) + ",";
			}
		}
		// The trailing comma is dropped, so ids a and b become "a,b".
		params.put("image_id", StringUtils.isEmpty(imageStr) ? "" : imageStr.substring(0, imageStr.length() - 1));
		String approverIds = "";
		if ("1".equals(approverType)) {
			// Mode "1" skips the last entry, which is the placeholder.
			for (int i = 0; i < approvers.size() - 1; i++) {
				approverIds += approvers.get(i).getUserId() + ",";
			}
		} else {
			for (int i = 0; i < approvers.size(); i++) {
				approverIds += approvers.get(i).getUserId() + ",";
			}
		}
		// This needs at least one approver id, which validateInput has already checked.
		params.put("approver_ids", approverIds.substring(0, approverIds.length() - 1));
		params.put("question_content", summaryInput.getText().toString().trim());
		SubmitReportTask task = new SubmitReportTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/problemReport", params);
	}

	/**
	 * 异步请求----上报
	 */
	private class SubmitReportTask extends ApiRequest<String> {
		public SubmitReportTask(Activity activity, String message, boolean isShowLoading, boolean isShowDialog) {
			super(activity, message, isShowLoading, isShowDialog);
		}

		@Override
		public String parJson(JSONObject json) {
			String msg = null;
			try {
				// A reply without "info" sets lastError and returns null, so onSuccess does not
				// close the screen.
				msg = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return msg;
		}

		@Override
		public void onSuccess(String msg) {
			// The form closes only when the "info" text was read without a parse error.
			if (lastError == null && msg != null) {
				ProblemReportFragment.this.showToast("更新成功", activity);
				ProblemReportFragment.this.hideKeyboard(activity);
				activity.finish();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			ProblemReportFragment.this.showToast(error.getMessage(), activity);
		}
	}

	/**
	 * 获取默认审批人
	 */
	public void getData(boolean showWaitDialog) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("type", "2");
		ApproverListTask approverListTask = new ApproverListTask(activity, getResources().getString(R.string.please_wait_a_latter), true, showWaitDialog);
		approverListTask.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Permission/default_approver", params);
	}

	/**
	 * 异步请求----审批人列表
	 */
	private class ApproverListTask extends ApiRequest<List<Approver>> {
		public ApproverListTask(Activity activity, String message, boolean isShowLoading, boolean isShowDialog) {
			super(activity, message, isShowLoading, isShowDialog);
		}

		@Override
		public List<Approver> parJson(JSONObject json) {
			List<Approver> approverList = null;
			try {
				approverList = JSON.parseArray(json.getString("data"), Approver.class);
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return approverList;
		}

		@Override
		public void onSuccess(List<Approver> approverList) {
			// An empty or failed reply leaves the manual placeholder list from initView in place.
			if (lastError == null && approverList != null && approverList.size() > 0) {
				approvers = new ArrayList<Approver>();
				for (int i = 0; i < approverList.size(); i++) {
					Approver approver = new Approver();
					// The getUser_id and getUser_name values are copied into fresh Approver
					// objects through setUserId and setUserName, the fields the rest of the
					// fragment reads.
					approver.setUserId(approverList.get(i).getUser_id());
					approver.setUserName(approverList.get(i).getUser_name());
					approvers.add(approver);
				}
				if (approvers != null && approvers.size() > 0) {
					approverType = "2";
					// The last default approver is marked "2" instead of adding a placeholder, so
					// the list holds only real approvers and the picker cannot open.
					approvers.get(approvers.size() - 1).setType("2");
					approverAdapter.setList(approvers);
				}
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// On failure the form returns to manual mode with a single placeholder, the same state
			// initView sets up.
			approverType = "1";
			approvers = new ArrayList<Approver>();
			Approver approver = new Approver();
			approver.setType("1");
			approvers.add(approver);
			approverAdapter.setList(approvers);
			approverAdapter.notifyDataSetChanged();
		}
	}

}
