/*
 * Loads one project item's detail from a remote endpoint, using the ids passed in the host
 * activity's intent, and draws it into the layout: images, manager and phone, applause names, the
 * read/comment list, the three times, the delay and the summary. Applause toggles, comments,
 * replies and deletes each send their own request, and each success handler calls
 * loadDetail(false), so the screen always redraws from a fresh server copy rather than editing
 * local state. Clicks share three fields: detail (null until the first load succeeds), replyState
 * and replyCommentId. A reply tap sets replyState to "1", and the send button branches on it.
 * onActivityCreated must bind views in initView before setListener attaches handlers to them.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Reply;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.ListViewForScroll;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.ui.widget.adapter.CommentListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one project node's detail: images, manager, applause, read/comment list, and the planned,
 * actual and delay times. Holds "detail" only after the first load succeeds, so the list and image
 * handlers that read it assume a load has finished.
 */
@SuppressLint("ValidFragment") public class ProjectNodeGoodNewsDetailFragment extends BaseFragment implements OnItemClickListener{
	private RelativeLayout stageHistoryView,commentLayout,responsibleTelLayout,parentLayout;
	private TextView managerText,telText,expectCompleteTimeText,actualCompleteTimeText,delayTimeText,applauseCountText,applauseNamesText;
	private TextView applauseIcon,readIcon,expandButton,startTimeText,summaryText;
	private LinearLayout imageGridLayout,applauseListLayout;
	private GridForScroll imageGrid;
	/**
	 * Replaced whole on every successful load; every display and click path reads from it, and it
	 * stays null if the first load fails.
	 */
	private ProjectDetail detail;
	private ListViewForScroll readList,readPreviewList;
	private CommentListAdapter readListAdapter,readPreviewAdapter;
	private EditText commentEdit;
	private TextView sendButton;
	/**
	 * replyState "1" means the next send posts a reply to replyCommentId; any other value means it
	 * posts a top-level comment.
	 */
	private String projectId,projectItemId,title,replyCommentId,replyState="0";
	private ImageListAdapter imageAdapter;
	
	public ProjectNodeGoodNewsDetailFragment() {}

	/**
	 * Stores the host activity, which every request, adapter, toast and intent in this class uses.
	 */
	public ProjectNodeGoodNewsDetailFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.project_node_good_news_detail_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Missing extras give null ids, which are put into every request map unchanged.
		projectId=activity.getIntent().getStringExtra("project_id");
		projectItemId=activity.getIntent().getStringExtra("project_item_id");
		title=activity.getIntent().getStringExtra("title");
		
		// Falls back to a fixed title when the intent carries none or an empty one.
		if(StringUtils.isEmpty(title)){
			setTitle("详情");
		}else{
			setTitle(title);
		}
		
		// initView must run first, because setListener and loadDetail's success path dereference
		// the view fields it assigns.
		initView();
		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");
		setListener();
		// Only this first load shows the wait dialog; later reloads after an action pass false.
		loadDetail(true);
	}
	
	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		// Forwards the same two ids to the policy list screen.
		Intent intent=new Intent(activity, PolicyListActivity.class);
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
	}
	
	public void initView(){
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		stageHistoryView=(RelativeLayout) getView().findViewById(R.id.textView);
		parentLayout=(RelativeLayout) getView().findViewById(R.id.good_news_detail_layout_parent);
		commentLayout=(RelativeLayout) getView().findViewById(R.id.comment_layout);
		managerText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_responsible_name);
		responsibleTelLayout=(RelativeLayout) getView().findViewById(R.id.good_news_detail_layout_project_responsible_tel_layout);
		telText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_responsible_tel);
		applauseIcon=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_zan_img);
		applauseCountText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_zan);
		expandButton=(TextView) getView().findViewById(R.id.good_news_list_layout_zan_right);
		applauseNamesText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_zan_list_txt);
		sendButton=(TextView) getView().findViewById(R.id.comment_layout_send);
		commentEdit=(EditText) getView().findViewById(R.id.comment_layout_comment_edit);
		applauseListLayout=(LinearLayout) getView().findViewById(R.id.good_news_detail_layout_project_all);
		readIcon=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_yue_img);
		readPreviewList=(ListViewForScroll) getView().findViewById(R.id.good_news_detail_layout_project_yue);
		readList=(ListViewForScroll) getView().findViewById(R.id.good_news_detail_layout_project_yue_list_txt);
		
		// Two adapters over the same data: readList shows every entry, and readPreviewList shows
		// at most five (see displayValues).
		readListAdapter=new CommentListAdapter(activity);
		readPreviewAdapter=new CommentListAdapter(activity);
		readPreviewList.setAdapter(readPreviewAdapter);
		readList.setAdapter(readListAdapter);
		
		startTimeText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_start_time);
		expectCompleteTimeText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_expected_completion_time);
		actualCompleteTimeText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_actual_completion_time);
		delayTimeText=(TextView) getView().findViewById(R.id.good_news_detail_layout_project_delay_time);
		summaryText=(TextView) getView().findViewById(R.id.good_news_detail_layout_summary);
		
		imageGridLayout=(LinearLayout) getView().findViewById(R.id.good_news_detail_layout_grid_layout);
		imageGrid=(GridForScroll) getView().findViewById(R.id.good_news_detail_layout_grid);
		imageAdapter=new ImageListAdapter(activity);
		imageGrid.setAdapter(imageAdapter);
		// Opens the image viewer with a fresh ProjectDetail carrying only the image list,
		// serialized under "entity"; it reads detail, so it expects a load to have finished.
		imageGrid.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(detail.getImageList()!=null&&detail.getImageList().size()>0){
					Intent toIntent=new Intent(activity, ImageDetailActivity.class);
					ProjectDetail detail1=new ProjectDetail();
					detail1.setImageList(detail.getImageList());
					Bundle bundle=new Bundle();
					bundle.putSerializable("entity", detail1);
					toIntent.putExtras(bundle);
					startActivity(toIntent);
				}else{
					showToast("暂无图片", activity);
				}
			}
		});
	}

	public void setListener() {
		// All taps route to this class's onClick, and both comment lists route to its onItemClick.
		stageHistoryView.setOnClickListener(this);
		readPreviewList.setOnItemClickListener(this);
		readList.setOnItemClickListener(this);
		parentLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		applauseIcon.setOnClickListener(this);
		readIcon.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Opens the stage history screen for the same project and item.
		case R.id.textView://stageHistoryView
			Intent intent=new Intent(activity, ProjectStageProHistoryActivity.class);
			intent.putExtra("project_id", projectId);
			intent.putExtra("project_item_id", projectItemId);
			startActivity(intent);
			break;

		case R.id.good_news_detail_layout_project_responsible_tel_layout://responsibleTelLayout
			// Ignored until detail has loaded, since the phone number comes from it.
			if(detail!=null){
				call(detail.getTel(), activity);
			}
			break;
		case R.id.good_news_detail_layout_project_zan_img://applauseIcon已赞，则取消赞，若没有赞，则添加赞
			if(detail==null){
				break;
			}
			// "1" means the user has already applauded; the icon only flips after the request
			// succeeds and the follow-up reload redraws it.
			if("1".equals(detail.getApplause())){
				cancelApplause();
			}else{
				addApplause();
			}
			
			break;
		case R.id.good_news_detail_layout_project_yue_img://readIcon，打开评论输入框
			commentLayout.setVisibility(View.VISIBLE);
			// Clears any "回复…" hint a reply tap left behind. replyState is reset too, so the
			// next send posts a top-level comment.
			replyState="0";
			commentEdit.setHint("");
			// toggleSoftInput brings up the keyboard, and the clearFocus/requestFocus pair then
			// moves input focus onto the edit box.
			InputMethodManager iny = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			iny.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			commentEdit.clearFocus();
			commentEdit.requestFocus();
			
			break;
		case R.id.good_news_list_layout_zan_right://expandButton展开或隐藏applauseListLayout
			// Swaps between the full applause name list and the five-entry read preview, and
			// changes the arrow icon to match.
			if(applauseListLayout.getVisibility()==View.GONE){
				applauseListLayout.setVisibility(View.VISIBLE);
				readPreviewList.setVisibility(View.GONE);
				expandButton.setBackgroundResource(R.mipmap.detail_down_btn);
			}else{
				applauseListLayout.setVisibility(View.GONE);
				readPreviewList.setVisibility(View.VISIBLE);
				expandButton.setBackgroundResource(R.mipmap.detail_right_btn);
				
			}
			break;
		case R.id.comment_layout://commentLayout
			// Tapping the comment overlay hides the keyboard and closes the overlay; the typed
			// text and reply target stay as they are.
			hideKeyboard(activity);
			if(commentLayout.getVisibility()==View.VISIBLE){
				commentLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.comment_layout_send:
			// Text that is only whitespace is rejected; return here has the same effect as break.
			if(StringUtils.isEmpty(commentEdit.getText().toString().trim())){
				showToast("请输入评论内容", activity);
				return;
			}
			
			// replyState decides which endpoint receives the text.
			if("1".equals(replyState)){
				replyComment();
			}else{
				sendComment();
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches the full detail; parJson fills a ProjectDetail field by field in the order shown.
	 */
	private class LoadDetailTask extends ApiRequest<ProjectDetail>{

		public LoadDetailTask(Activity activity, String message, boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public ProjectDetail parJson(JSONObject root) {
			
			JSONObject imgObj=null;
			JSONObject jsonObj=null;
			ProjectDetail d=new ProjectDetail();
			// A JSONException stops filling at the failing key, and the partly filled object is
			// still returned and displayed; for example, a missing "applause" leaves every other
			// field unset.
			try {
				jsonObj=root.getJSONObject("data");
				d.setApplause(jsonObj.getString("applause"));
				//添加赞的列表
				if(!jsonObj.isNull("applause_list")&&!StringUtils.isEmpty(jsonObj.getString("applause_list"))){
					List<Approver> applauseList=new ArrayList<Approver>();
					Approver appratmp;
					JSONArray array=jsonObj.getJSONArray("applause_list");
					for(int i=0;i<array.length();i++){
						imgObj=array.getJSONObject(i);
						appratmp=new Approver();
						appratmp.setUserId(imgObj.getString("id"));
						appratmp.setUserName(imgObj.getString("name"));
						appratmp.setTel(imgObj.getString("tel"));
						applauseList.add(appratmp);
					}
					d.setApplauseList(applauseList);
				}
				//添加阅读列表
				d.setHasRead(jsonObj.getString("has_read"));
				// Each read entry also carries back_user_* fields (set when the entry is a reply)
				// and current_user_id, which onItemClick compares against to decide between delete
				// and reply.
				if(!jsonObj.isNull("has_read_list")&&!StringUtils.isEmpty(jsonObj.getString("has_read_list"))){
					Reply r;
					List<Reply> replyList=new ArrayList<Reply>();
					JSONArray array=jsonObj.getJSONArray("has_read_list");
					for(int i=0;i<array.length();i++){
						imgObj=array.getJSONObject(i);
						r=new Reply();
						r.setId(imgObj.getString("id"));
						r.setUserId(imgObj.getString("user_id"));
						r.setUserRealName(imgObj.getString("user_real_name"));
						r.setBackUserId(imgObj.getString("back_user_id"));
						r.setBackUserName(imgObj.getString("back_user_name"));
						r.setContent(imgObj.getString("content"));
						r.setCreateTime(imgObj.getString("create_time"));
						r.setCurrentUserId(imgObj.getString("current_user_id"));
						replyList.add(r);
					}
					d.setHasReadList(replyList);
				}
				//添加图片列表
				if(!jsonObj.isNull("image_list")&&!StringUtils.isEmpty(jsonObj.getString("image_list"))){
					JSONArray imgs=jsonObj.getJSONArray("image_list");
					ArrayList<String> pics=new ArrayList<String>();
					for(int i=0;i<imgs.length();i++){
						pics.add(imgs.getString(i));
					}
					d.setImageList(pics);
				}
				//项目负责人
				d.setProjectManager(jsonObj.getString("project_manager"));
				// read_power is stored as markPower, which displayValues and onItemClick treat as
				// the comment permission ("1" = allowed).
				d.setMarkPower(jsonObj.getString("read_power"));
				d.setTel(jsonObj.getString("tel"));
				d.setStartTime(jsonObj.getString("start_time"));
				d.setExpectCompleteTime(jsonObj.getString("expect_complete_time"));
				d.setActualCompleteTime(jsonObj.getString("actual_complete_time"));
				d.setRemarkInfo(jsonObj.getString("remark_info"));
				d.setMissTime(jsonObj.getString("miss_time"));
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return d;
		}
		@Override
		public void onSuccess(ProjectDetail entity) {
			// A null entity leaves the previous detail and screen as they were.
			if(entity!=null){
				detail=entity;
				displayValues();
				
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			
		}
	}
	
	/**请求数据
	 * 
	 * @param isShowWaitDialog
	 */
	private void loadDetail(boolean isShowWaitDialog){
		// Every request sends the current user's id taken from getUser.
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("project_id", projectId);
		values.put("project_item_id", projectItemId);
		
		new LoadDetailTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, isShowWaitDialog).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Projectitem/good_detail", values);
	}
	
	/**
	 * Redraws every view from detail and must only run after detail is set.
	 */
	public void displayValues(){
		//图片列表
		if(detail.getImageList()!=null&&detail.getImageList().size()>0){
			imageGridLayout.setVisibility(View.VISIBLE);
			imageAdapter.setList(detail.getImageList());
		}else{
			imageGridLayout.setVisibility(View.GONE);
		}
		
		
		managerText.setText(isNullStr(detail.getProjectManager()));
		telText.setText(isNullStr(detail.getTel()));
		if ("1".equals(detail.getApplause())) {//已赞
			applauseIcon.setBackgroundResource(R.mipmap.yizan_zi);
		}else{
			applauseIcon.setBackgroundResource(R.mipmap.zan_zi);
		}
		
		//applauseCountText赞的人数,applauseNamesText，赞的名字列表
		String appplause="";
		// Joins at most the first three names; the result only decides whether to show the count
		// or the "nobody yet" text.
		for(int i=0;detail.getApplauseList()!=null&&i<detail.getApplauseList().size()&&i<3;i++){
			if(i==detail.getApplauseList().size()-1){
				appplause+=detail.getApplauseList().get(i).getUserName();
			}else{
				appplause+=detail.getApplauseList().get(i).getUserName()+"、";
			}
		}
		if(appplause.trim().length()==0){
			applauseCountText.setText("还没有人赞");
		}else{
			// The count is the full list size: five applauders show "5" even though the loop above
			// stopped at three.
			applauseCountText.setText(detail.getApplauseList().size()+"");
		}
		
		String applauseNames="";
		// Joins all names with "、" and no trailing separator: [A, B, C] gives "A、B、C".
		for(int i=0;detail.getApplauseList()!=null&&i<detail.getApplauseList().size();i++){
			if(i==detail.getApplauseList().size()-1){
				applauseNames+=detail.getApplauseList().get(i).getUserName();
			}else{
				applauseNames+=detail.getApplauseList().get(i).getUserName()+"、";
			}
		}
		if(applauseNames.trim().length()==0){
			applauseNamesText.setText("还没有人赞");
		}else{
			applauseNamesText.setText(applauseNames);	
		}
		
		//readIcon ，"1"有评论权
		if ("1".equals(detail.getMarkPower())) {//有评论权
			readIcon.setVisibility(View.VISIBLE);
		}else{
			readIcon.setVisibility(View.GONE);
		}
		if ("1".equals(detail.getHasRead())) {//已阅
			readIcon.setBackgroundResource(R.mipmap.yiyue_zi);
		}else{
			readIcon.setBackgroundResource(R.mipmap.yue_zi);
		}
		//读者列表
		readListAdapter.setList(detail.getHasReadList());
		//预览列表
		List<Reply> previewReplyList=new ArrayList<Reply>();
		// Seven entries become a preview of entries 0 to 4; five or fewer share the same list
		// object with the full adapter.
		if(detail.getHasReadList()!=null&&detail.getHasReadList().size()>5){
			for(int i=0;i<5;i++){
				previewReplyList.add(detail.getHasReadList().get(i));
			}
			readPreviewAdapter.setList(previewReplyList);
		}else{
			readPreviewAdapter.setList(detail.getHasReadList());
		}
		// isTimeNull formats each time; its handling of empty values lives in BaseFragment.
		actualCompleteTimeText.setText(isTimeNull(detail.getActualCompleteTime()));
		expectCompleteTimeText.setText(isTimeNull(detail.getExpectCompleteTime()));
		startTimeText.setText(isTimeNull(detail.getStartTime()));
		//missTime正数为超时天数，=0，按时完成，负数，为提前完成
		if(!StringUtils.isEmpty(detail.getMissTime())){
		
			if("暂无".equals(detail.getMissTime())){
				delayTimeText.setText(detail.getMissTime());
			}else{
				
				if(Integer.valueOf(detail.getMissTime())<0){
					delayTimeText.setText("提前完成");
				}else if(Integer.valueOf(detail.getMissTime())==0){
					delayTimeText.setText("按时完成");
				}else if(Integer.valueOf(detail.getMissTime())>0){
					delayTimeText.setText("超时"+detail.getMissTime()+"天完成");
				}
			}
			
		}
		
		// An empty summary is replaced with "暂无".
		summaryText.setText(detail.getRemarkInfo());
		if(StringUtils.isEmpty(detail.getRemarkInfo())){
			summaryText.setText("暂无");
		}
	}
	
	/**
	 * Applauds the item; parJson returns the response's "info" string.
	 */
	private class AddApplauseTask extends ApiRequest<String>{

		public AddApplauseTask(Activity activity, String message, boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public String parJson(JSONObject root) {
			String info = null;
			try {
				info = root.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				// A missing "info" records lastError and returns null, which makes onSuccess skip
				// the reload.
				this.lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String entity) {
			// Reloads without a dialog only when parsing produced both no error and a non-null
			// message.
			if (lastError == null && entity != null) {
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// Shows the request error's message as a toast.
			showToast(error.getMessage(), activity);
		}
		
	}
	//addApplause
	private void addApplause(){
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("project_id", projectId);
		values.put("project_item_id", projectItemId);
		
		// Sent without a wait dialog, so repeated taps can send several requests.
		new AddApplauseTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, false).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/addAppluse", values);
	}
	
	/**
	 * Same shape as AddApplauseTask, but for withdrawing an applause.
	 */
	private class CancelApplauseTask extends ApiRequest<String>{

		public CancelApplauseTask(Activity activity, String message, boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public String parJson(JSONObject root) {
			String info = null;
			try {
				info = root.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String entity) {
			if (lastError == null && entity != null) {
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			showToast(error.getMessage(), activity);
		}
		
	}
	//cancleAppluse
	private void cancelApplause(){
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("project_id", projectId);
		values.put("project_item_id", projectItemId);
		
		new CancelApplauseTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, false).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/cancleAppluse", values);
	}
	
	/**
	 * Posts a top-level comment; on success it clears the text, hides the keyboard and the comment
	 * box, then reloads so the new entry appears.
	 */
	private class SendCommentTask extends ApiRequest<String>{

		public SendCommentTask(Activity activity, String message, boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public String parJson(JSONObject root) {
			String info = null;
			try {
				info = root.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String entity) {
			if (lastError == null && entity != null) {
				commentEdit.setText("");
				hideKeyboard(activity);
				commentLayout.setVisibility(View.GONE);
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			showToast(error.getMessage(), activity);
		}
		
	}
	//commentItem发表评论
	private void sendComment(){
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("project_id", projectId);
		values.put("project_item_id", projectItemId);
		values.put("content", commentEdit.getText().toString().trim());
		
		new SendCommentTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, false).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/commentItem", values);
	}
	
	/**
	 * Like SendCommentTask, but it also resets replyState so the next send is a top-level comment
	 * again.
	 */
	private class ReplyCommentTask extends ApiRequest<String>{

		public ReplyCommentTask(Activity activity, String message, boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public String parJson(JSONObject root) {
			String info = null;
			try {
				info = root.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String entity) {
			if (lastError == null && entity != null) {
				replyState="0";
				commentEdit.setText("");
				hideKeyboard(activity);
				commentLayout.setVisibility(View.GONE);
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			showToast(error.getMessage(), activity);
		}
		
	}
	//回复评论
	private void replyComment(){
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("project_id", projectId);
		values.put("project_item_id", projectItemId);
		values.put("comment_id", replyCommentId);
		values.put("content", commentEdit.getText().toString().trim());
		
		new ReplyCommentTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, false).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/backComment", values);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Users without comment permission get a toast and can neither reply nor delete.
		if(!"1".equals(detail.getMarkPower())){//没有评论权
			showToast("没有评论权限", activity);
			return;
		}
		
		Reply reply=detail.getHasReadList().get((int) id);
		// An entry with no back user name is a top-level comment: its author gets the delete
		// dialog, and anyone else replies addressed to that author.
		if(StringUtils.isEmpty(reply.getBackUserName())){//1.能点击自己创建的评论，则删除评论，2.能点击别人创建的评论，则回复评论
			if(reply.getUserId().equals(reply.getCurrentUserId())){
				confirmDeleteComment(reply.getId());
			}else{
				replyState = "1";
				replyCommentId=reply.getId();
				commentEdit.setHint("回复"+reply.getUserRealName());
				commentLayout.setVisibility(View.VISIBLE);
				InputMethodManager iny = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				iny.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentEdit.clearFocus();
				commentEdit.requestFocus();
			}
		}else{//1.能点击自己创建的被回复的评论，称为删除评论，2.能点击别人创建的被回复的评论，称为回复回复
			if(reply.getBackUserId().equals(reply.getCurrentUserId())){
				confirmDeleteComment(reply.getId());
			}else{
				replyState = "1";
				replyCommentId=reply.getId();
				commentEdit.setHint("回复"+reply.getBackUserName());
				commentLayout.setVisibility(View.VISIBLE);
				InputMethodManager iny = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				iny.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentEdit.clearFocus();
				commentEdit.requestFocus();
			}
		}
	}

	/**
	 * Asks before deleting; only the positive button sends the request, and cancel just closes the
	 * dialog.
	 */
	private void confirmDeleteComment(final String commentId){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("删除评论");
		builder.setMessage("您确定要删除这条评论吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(commentId);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Deletes a comment and reloads on success, with the same "info" check as the other action
	 * tasks.
	 */
	private class DeleteCommentTask extends ApiRequest<String>{

		public DeleteCommentTask(Activity activity, String message,
				boolean isCancelable, boolean isSendWaitMessage) {
			super(activity, message, isCancelable, isSendWaitMessage);
		}

		@Override
		public String parJson(JSONObject root) {
			String info = null;
			try {
				info = root.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				this.lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String entity) {
			if (lastError == null && entity != null) {
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			showToast(error.getMessage(), activity);
		}
		
	}
	//删除评论
	private void deleteComment(String commentId){
		// Sends only the user and comment ids, and unlike the other actions it shows a wait
		// dialog.
		Map<String,Object> values=new HashMap<String, Object>();
		values.put("user_id", getUser(this.activity).getUserId());
		values.put("comment_id", commentId);
		
		new DeleteCommentTask(activity, this.getResources().getString(R.string.please_wait_a_latter),true, true).getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/delComment", values);
	}
}
