/*
 * Lets the user report progress on a project: pick a project and one of its stages from lists
 * loaded from the server, write a summary, attach up to six photos and submit. onActivityCreated
 * wires the views and starts LoadProjectsTask, whose result fills projectItems; choosing a project
 * in its dialog then builds stageItems for that project. Photos come back from PhotoPickerActivity
 * into imagePaths and are uploaded one at a time, with the results collected in uploadedImages in
 * the same order. The submit button runs check() and then sends SubmitUpdateTask, which finishes
 * the host activity on success.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.core.entity.Attachment;
import com.draroren.pm.core.entity.ProjectNode;
import com.draroren.pm.core.entity.ProjectSituation;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.ui.widget.adapter.TypeAdapter;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check on fragments with non-default constructors is suppressed because of the Activity
 * constructor below; the framework recreates fragments through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class UpdateProjectStatusFragment extends BaseFragment implements
		AdapterView.OnItemClickListener{

	private TextView projectText;
	private TextView stageText;
	private EditText summaryEdit;
	private TextView submitButton;
	/**
	 * Local paths of the chosen photos in grid order, followed by the "camera_default" placeholder
	 * whenever fewer than six photos are present; the placeholder is the tile that opens photo
	 * selection.
	 */
	private ArrayList<String> imagePaths;
	private GridView photoGrid;
	private RelativeLayout projectLayout;
	private RelativeLayout stageLayout;
	/**
	 * Projects as parsed from the server; positions in this list are what projectId indexes.
	 */
	private List<ProjectSituation> projectList;
	/** 类型列表*/
	private ListView typeList;
	/**
	 * Dialog entries for the stages of the chosen project: each id is the row position as a string
	 * and each yuanId is the server's stage id.
	 */
	private ArrayList<Attachment> stageItems;
	/**
	 * Built the same way for projects: ids "0", "1", ... by position, with the server's project id
	 * in yuanId.
	 */
	private ArrayList<Attachment> projectItems;
	/**
	 * Holds a row position string, not a server id; empty means no project is chosen. Example:
	 * picking the third row stores "2", and submitUpdate later sends
	 * projectItems.get(2).getYuanId().
	 */
	private String projectId;
	/**
	 * Position in imagePaths of the photo currently being uploaded.
	 */
	private int uploadIndex;
	/**
	 * Server results of finished uploads in imagePaths order, so entry i belongs to photo i; null
	 * until photos have been picked once.
	 */
	private ArrayList<String> uploadedImages;
	/**
	 * Row position string into stageItems, cleared whenever the project changes.
	 */
	private String stageId;
	private ImageListAdapter photoAdapter;
	
	public UpdateProjectStatusFragment(){
		
	}
	
	/**
	 * Stores the host in the inherited activity field, which the toasts, dialogs and requests here
	 * use.
	 */
	public UpdateProjectStatusFragment(Activity activity){
		this.activity = activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.update_project_status_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView has to run first, because setListener and the adapter calls below use the views
		// and the adapter it creates.
		initView();
		setListener();
		// The request is asynchronous; until LoadProjectsTask.onSuccess fills projectItems, the
		// project row only shows a toast.
		loadProjects();
		// Binds the list that holds only the placeholder, so the grid starts with the add tile.
		photoAdapter.setList(imagePaths);
		photoAdapter.notifyDataSetChanged();
	}

	public void initView(){
		View v = getView();
		photoGrid = (GridView)v.findViewById(R.id.grid);
		projectText = (TextView)v.findViewById(R.id.update_project_status_layout_project);
		stageText = (TextView) v.findViewById(R.id.update_project_status_layout_stage);
		summaryEdit = (EditText)v.findViewById(R.id.update_project_status_layout_summary);
		submitButton = (TextView)v.findViewById(R.id.update_project_status_layout_btn);
		projectLayout = (RelativeLayout)v.findViewById(R.id.update_project_status_layout_project_layout);
		stageLayout = (RelativeLayout)v.findViewById(R.id.update_project_status_layout_stage_layout);
		photoAdapter = new ImageListAdapter(activity);
		photoGrid.setAdapter(photoAdapter);
		if(imagePaths == null)
			imagePaths = new ArrayList<String>();
		// onItemClick recognises this placeholder, and removeDefaultImages drops it because it
		// contains "default".
		imagePaths.add("camera_default");
	}    
	
	public void setListener(){
		//image点击监听
		photoGrid.setOnItemClickListener(this);
		//项目状态监听
		projectLayout.setOnClickListener(this);
		// The grid uses onItemClick; the two rows and the submit button all go to onClick, which
		// tells them apart by view id.
		stageLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int i = view.getId();
		if(i == R.id.update_project_status_layout_project_layout){
			if(projectItems != null && projectItems.size() >= 1){
				showProjectPicker("\u9879\u76ee\u9009\u62e9");
			}else{
				showToast("\u6682\u65e0\u6570\u636e",activity);
			}
		}else if(i == R.id.update_project_status_layout_stage_layout){
			// A stage can only be picked after a project, because stageItems is built from the
			// chosen project in showProjectPicker.
			if(StringUtils.isEmpty(projectId)){
				showToast("\u8bf7\u5148\u9009\u62e9\u9879\u76ee", activity);
			}else{
				if(stageItems != null && stageItems.size()>=1){
					showStagePicker("\u9636\u6bb5\u9009\u62e9");
				}else{
					showToast("\u6682\u65e0\u6570\u636e",activity);
				}
			}
		}else if(i == R.id.update_project_status_layout_btn){
			if(check()){
				submitUpdate();
			}
		}
	}
	
	/**
	 * Checks in order and stops at the first failure with its toast: project, stage, non-blank
	 * summary, then uploads. The upload check only fails once a pick has started uploads and fewer
	 * results than real photos are back, e.g. three photos with two results; with no photos picked
	 * uploadedImages is null and it passes.
	 */
	public boolean check(){
		boolean flag = false;
		if(StringUtils.isEmpty(projectId)){
			showToast("\u8bf7\u9009\u62e9\u9879\u76ee",activity);
		}else if(StringUtils.isEmpty(stageId)){
			showToast("\u8bf7\u9009\u62e9\u9636\u6bb5",activity);
		}else if(StringUtils.isEmpty(summaryEdit.getText().toString().trim())){
			showToast("\u8bf7\u8f93\u5165\u8fdb\u5ea6\u8bf4\u660e",activity);
		}else if(uploadedImages!=null && uploadedImages.size()<removeDefaultImages(imagePaths).size()){
			showToast("\u56fe\u7247\u5c1a\u672a\u5168\u90e8\u4e0a\u4f20\u5b8c\u6210",activity);
		}else{
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The placeholder is always the last tile, so tapping it opens photo selection; tapping
		// any other tile removes that photo.
		if (position == parent.getCount() - 1 && "camera_default".equals(imagePaths.get(position))) {
			selectPhoto();
		} else {
			// Six photos leave no placeholder, so one is appended before removing to bring the add
			// tile back: six photos and a tap on position 2 leave five photos plus the
			// placeholder.
			if(imagePaths.size()==6 && !"camera_default".equals(imagePaths.get(5))){
				imagePaths.add("camera_default");
			}
			// Removes the matching upload result too, keeping entry i of uploadedImages tied to
			// photo i.
			if(uploadedImages!=null && position < uploadedImages.size()){
				uploadedImages.remove(position);
			}
			if(imagePaths != null && position < imagePaths.size()){
				imagePaths.remove(position);
			}
			photoAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 打开图片选择
	 */
	@Override
	public void choisePhoto(){
		// appDir and pmDir are inherited paths; each folder is created with mkdir, one level only,
		// before the picker starts.
		File appDir = new File(this.appDir);
		File image = new File(pmDir);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		if (!image.exists()) {
			image.mkdir();
		}
		// Six photos at most, so the picker may only add what is left: with four photos already
		// chosen max_num is 2.
		int pickerNum = 6;
		if(imagePaths!=null){
			pickerNum -= removeDefaultImages(imagePaths).size();
		}
		// onActivityResult matches request code 2017; the request goes through the parent fragment
		// when this fragment is nested.
		Intent intent = new Intent(activity, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 1);
		intent.putExtra("max_num", pickerNum);
		(getParentFragment() != null ? getParentFragment() : this).startActivityForResult(intent, 2017);
	}
	
	/**
	 * Returns a new list of the real photo paths, skipping every entry that contains "default"; a
	 * null argument gives an empty list, never null.
	 */
	private ArrayList<String> removeDefaultImages(ArrayList<String> imagePaths){
		ArrayList<String> notDefaultImagePaths = new ArrayList<String>();
		if(imagePaths!=null){
			for(String imgPath:imagePaths){
				if(!imgPath.contains("default")){
					notDefaultImagePaths.add(imgPath);
				}
			}
		}
		return notDefaultImagePaths;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == 2017 && resultCode == Activity.RESULT_OK){
			if(intent!=null){
				ArrayList<String> pickerImagePaths = intent.
						getStringArrayListExtra("picker_result");
				if(imagePaths!=null){
					// The placeholder is stripped before the new picks are appended, so it can be
					// re-added once at the end.
					imagePaths = removeDefaultImages(imagePaths);
					imagePaths.addAll(pickerImagePaths);
				}
				// Example: two kept photos plus three new ones make five, so the placeholder
				// becomes a sixth tile; with six photos it is left out and the grid is full.
				if(imagePaths.size()<6){
					imagePaths.add("camera_default");
				}
				photoAdapter.setList(imagePaths);
				photoAdapter.notifyDataSetChanged();
				// Each pick restarts uploading from the first photo, discarding earlier results
				// and sending all photos again in order.
				uploadedImages = new ArrayList<String>();
				uploadIndex = 0;
				// Starts the chain; each finished upload lands in uploadImageOk, which moves on to
				// the next position.
				selectPhotoOk(imagePaths.get(uploadIndex));
			}
		}
	}
	
	@Override
	public void compressOk(String path) {
		super.compressOk(path);
		submitImgTask(path);
	}
	
	@Override
	public void uploadImageOk(String result) {
		super.uploadImageOk(result);
		// Results arrive in upload order, which runs through imagePaths from position 0, so they
		// line up with the photos.
		uploadedImages.add(result);
		uploadIndex++;
		// Stops after the last real photo, so the trailing placeholder is never uploaded. Example:
		// with three photos and the placeholder, positions 0, 1 and 2 are sent, then the success
		// toast shows.
		if(removeDefaultImages(imagePaths)!=null && uploadIndex<removeDefaultImages(imagePaths).size()){
			selectPhotoOk(imagePaths.get(uploadIndex));
		}else{
			showToast("\u56fe\u7247\u4e0a\u4f20\u6210\u529f", activity);
		}
	}
	
	@Override
	public void uploadImageFailed(String errInfo) {
		// Reports the failed photo by its 1-based number, e.g. uploadIndex 1 shows 2; nothing
		// advances uploadIndex here, so the chain stops and check() blocks submission until photos
		// are picked again.
		showToast("\u7b2c"+(uploadIndex+1)+"\u5f20\u56fe\u7247\u4e0a\u4f20\u5931\u8d25", activity);
	}
	
	/**
	 * 项目选择对话框
	 * @param title
	 */
	private void showProjectPicker(String title){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				activity.LAYOUT_INFLATER_SERVICE);
		// A fresh list view is inflated for each dialog and stored in typeList, so the field
		// refers to the latest picker.
		View view = inflater.inflate(R.layout.type_picker, null);
		typeList = (ListView) view.findViewById(R.id.type_list);
    	TypeAdapter typeListAdapter = new TypeAdapter(activity);
    	typeList.setAdapter(typeListAdapter);
		typeListAdapter.setList(projectItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(title);
		// The only button just dismisses; the selection changes only when a row is tapped.
		builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.show();
		//listview监听事件
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Attachment attach = projectItems.get(position);
				projectText.setText(attach.getName());
				// Stores the row position string, which buildStageItems turns back into an index
				// into projectList.
				projectId = attach.getId();
				// The previous stage belongs to the old project, so it is cleared and the stage
				// list rebuilt for the new one.
				stageText.setText("");
				stageId = "";
				buildStageItems();
				dialog.dismiss();
			}

		});
	}
	
	private void showStagePicker(String title){
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.type_picker, null);
		typeList = (ListView) view.findViewById(R.id.type_list);
    	TypeAdapter typeListAdapter = new TypeAdapter(activity);
    	typeList.setAdapter(typeListAdapter);
		typeListAdapter.setList(stageItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(title);
		builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.show();
		//listview监听事件
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Attachment attach = stageItems.get(position);
				stageText.setText(attach.getName());
				// Stores the row position string that submitUpdate converts to the stage's server
				// id.
				stageId = attach.getId();
				dialog.dismiss();
			}

		});
	}
	
	/**
	 * Sends the user id; the parsed list arrives in LoadProjectsTask.onSuccess.
	 */
	private void loadProjects(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		LoadProjectsTask loadProjectsTask = new LoadProjectsTask(activity, 
				getResources().getString(R.string.please_wait_a_latter), true, false);
		loadProjectsTask.getJsonObjectRequest("http://pm-server.example/index.php?s=/Jmobile/ItemInfo/getlatestProjectInfo", params);
	}
	
	private class LoadProjectsTask extends ApiRequest<List<ProjectSituation>>{

		public LoadProjectsTask(Activity activity, String message,
				boolean isCancelable, boolean showWaitDialog) {
			super(activity, message, isCancelable, showWaitDialog);
		}

		@Override
		public List<ProjectSituation> parJson(JSONObject json) {
			List<ProjectSituation> projectList = new ArrayList<ProjectSituation>();
			try {
				JSONArray dataArray = json.getJSONArray("data");
				for(int i=0;i<dataArray.length();i++){
					JSONObject projectObject = dataArray.getJSONObject(i);
					ProjectSituation situation = new ProjectSituation();
					situation.setId(projectObject.getString("id"));
					situation.setName(projectObject.getString("project_name"));
					List<ProjectNode> nodeList = new ArrayList<ProjectNode>();
					JSONArray stageArray = projectObject.getJSONArray("stage_list");
					for(int j=0;j<stageArray.length();j++){
						JSONObject stageObject = stageArray.getJSONObject(j);
						ProjectNode node = new ProjectNode();
						node.setId(stageObject.getString("id"));
						node.setName(stageObject.getString("name"));
						nodeList.add(node);
					}
					situation.setNodeList(nodeList);
					projectList.add(situation);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return projectList;
		}

		@Override
		public void onSuccess(List<ProjectSituation> result) {
			if(result!=null){
				projectList = result;
				resetProjectItems();
			}
		}

		/**
		 * A failed load leaves all lists as they were.
		 */
		@Override
		public void onFailed(VolleyError error) {
		}
		
	}
	
	/**
	 * An empty result changes nothing; otherwise the old selection is cleared, since the same
	 * positions may now point at other projects.
	 */
	private void resetProjectItems(){
		if(projectList.size()>=1){
			projectId = "";
			stageId = "";
			buildProjectItems();
		}
	}
	
	private void buildProjectItems(){
		if(projectList.size()<1)
			return;
		projectItems = new ArrayList<Attachment>();
		for(int i=0;i<projectList.size();i++){
			Attachment attr = new Attachment();
			// The position, not the server id, becomes the item id; the server id goes into
			// yuanId.
			attr.setId(""+i);
			attr.setYuanId(projectList.get(i).getId());
			attr.setName(projectList.get(i).getName());
			projectItems.add(attr);
		}
	}
	
	/**
	 * projectId is a position string, so Integer.valueOf maps it back to the chosen project. A
	 * project without stages yields an empty stageItems, and the stage row then only shows a
	 * toast.
	 */
	private void buildStageItems(){
		//项目对应的阶段
		if(projectList.get(Integer.valueOf(projectId)).getNodeList().size()<1){
			stageItems = new ArrayList<Attachment>();
		}else{
			stageItems = new ArrayList<Attachment>();
			for(int i=0;i<projectList.get(
					Integer.valueOf(projectId)).getNodeList().size();i++){
				Attachment stageAttr = new Attachment();
				stageAttr.setId(""+i);
				stageAttr.setYuanId(projectList.get(
						Integer.valueOf(projectId)).getNodeList().get(i).getId());
				stageAttr.setName(projectList.get(
						Integer.valueOf(projectId)).getNodeList().get(i).getName());
				stageItems.add(stageAttr);
			}
			Logger.i("------"+stageItems.size());
		}
	}
	
	/**
	 * 提交更新
	 */
	private void submitUpdate(){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Turns the stored positions back into server ids, e.g. projectId "1" sends the yuanId of
		// the second project row.
		params.put("project_id", projectItems.get(Integer.valueOf(projectId)).getYuanId());
		params.put("project_item_id", stageItems.get(Integer.valueOf(stageId)).getYuanId());
		params.put("remark_info", summaryEdit.getText().toString().trim());
		// Joins the results with commas and drops the trailing one: ["a", "b"] builds "a,b," and
		// sends "a,b"; with no results an empty string is sent.
		String imgPaths = "";
		if(uploadedImages!=null){
			for(int i=0;i<uploadedImages.size();i++){
				imgPaths += uploadedImages.get(i)+",";
			}
		}
		params.put("images", StringUtils.isEmpty(imgPaths)?"":
			imgPaths.substring(0,imgPaths.length()-1));
		// Unlike the project load, this request shows the wait dialog.
		SubmitUpdateTask task = new SubmitUpdateTask(activity, 
				getResources().getString(R.string.please_wait_a_latter), true, true);
		task.getJsonObjectRequest("http://pm-server.example/index.php?s=/Jmobile/ItemInfo/updateTopItem", params);
	}

	private class SubmitUpdateTask extends ApiRequest<String>{

		public SubmitUpdateTask(Activity activity, String message,
				boolean isCancelable, boolean showWaitDialog) {
			super(activity, message, isCancelable, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json) {
			String info = null;
			try {
				info = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON\u89e3\u6790\u9519\u8bef");
			}
			return info;
		}

		@Override
		public void onSuccess(String result) {
			// Only a parsed result with no recorded error shows success, hides the keyboard and
			// finishes the host activity; otherwise the form stays open.
			if(lastError==null&&result!=null){
				showToast("\u66f4\u65b0\u6210\u529f",activity);
				hideKeyboard(activity);
				activity.finish();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			showToast(error.getMessage(),activity);
		}
		
	}
}
