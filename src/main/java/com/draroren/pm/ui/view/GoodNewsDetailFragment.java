/*
 * Shows one project item's detail screen and lets the user applaud it, comment on it, reply to
 * comments and delete their own comments. onActivityCreated reads project_id and project_item_id
 * from the launching Intent, finds the views, wires clicks, then calls loadDetail. Each server
 * call goes through an ApiRequest subclass whose parJson turns the JSON into a result.
 * GoodNewsDetailTask stores the parsed ProjectDetail in the shared detail field and calls
 * displayValues to fill the screen. Every task that changes data re-runs loadDetail(false) when it
 * succeeds, so the screen is redrawn from fresh server data, not patched in place.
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
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.entity.ProjectDetail;
import com.draroren.pm.core.entity.Reply;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.GridForScroll;
import com.draroren.pm.ui.widget.ListViewForScroll;
import com.draroren.pm.ui.widget.adapter.CommentListAdapter;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because the class also declares a constructor that takes an
 * Activity, which Android's fragment lint rule rejects.
 */
@SuppressLint("ValidFragment")
public class GoodNewsDetailFragment extends BaseFragment implements OnItemClickListener
{

	private String title;
	private ListViewForScroll readPreviewList;
	private ListViewForScroll readList;
	private TextView startTimeView;
	private TextView expectCompleteTimeView;
	private TextView actualCompleteTimeView;
	private TextView delayTimeView;
	private TextView summaryView;
	private RelativeLayout parentLayout;
	private RelativeLayout commentLayout;
	private TextView sendButton;
	private EditText commentEdit;
	private String projectId;
	private String projectItemId;
	/**
	 * Two adapters of the same type share one comment list: readListAdapter gets every reply,
	 * readPreviewAdapter gets at most the first five.
	 */
	private CommentListAdapter readListAdapter;
	private CommentListAdapter readPreviewAdapter;
	private LinearLayout imageGridLayout;
	private GridForScroll imageGrid;
	private ImageListAdapter imageAdapter;
	private TextView responsibleName;
	private RelativeLayout responsibleTelLayout;
	private TextView responsibleTel;
	private TextView applauseIcon;
	private TextView applauseCount;
	private TextView applauseToggle;
	private TextView applauseNames;
	/**
	 * Container for the full applause name list; its visibility is swapped against readPreviewList
	 * by the toggle arrow.
	 */
	private LinearLayout applauseListLayout;
	private TextView readIcon;
	private RelativeLayout historyLayout;
	/**
	 * "0" sends a new comment and "1" replies to replyCommentId; onItemClick sets it, and the read
	 * icon and a successful reply reset it to "0".
	 */
	private String replyMode = "0";
	/**
	 * Id of the comment being answered, valid only while replyMode is "1".
	 */
	private String replyCommentId;
	/**
	 * Last detail parsed from the server; null until the first load succeeds, and a later failed
	 * parse leaves the previous value in place.
	 */
	private ProjectDetail detail;

	/**
	 * Android needs a public no-argument constructor to re-create fragments.
	 */
	public GoodNewsDetailFragment()
	{
	}

	/**
	 * Stores the host activity in the inherited field, which later supplies the Intent extras,
	 * adapters and request context.
	 */
	public GoodNewsDetailFragment(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null root means the root layout's XML layout params are ignored.
		return inflater.inflate(R.layout.good_news_detail_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The ids are read once here and reused by every request, so this screen always shows the
		// item it was started for.
		projectId = activity.getIntent().getStringExtra("project_id");
		projectItemId = activity.getIntent().getStringExtra("project_item_id");
		title = activity.getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(title))
		{
			setTitle("详情");
		}
		else
		{
			setTitle(title);
		}
		// The order matters: initView must find the views before setListener attaches handlers,
		// and loadDetail runs last because its success path writes into those views.
		initView();
		setLeftBtnVisible();
		setRightBtnVisible();
		setRightBtnText("相关政策");
		setListener();
		loadDetail(true);
	}

	@Override
	public void rightBtnOnclick()
	{
		super.rightBtnOnclick();
		// Opens the policy list for the same project and item ids.
		Intent intent = new Intent(activity, PolicyListActivity.class);
		intent.putExtra("project_id", projectId);
		intent.putExtra("project_item_id", projectItemId);
		startActivity(intent);
	}

	public void initView()
	{
		View contentView = getView();
		// The history row is found under the id textView, and onClick uses the same id to open the
		// stage history screen.
		historyLayout = (RelativeLayout) contentView
				.findViewById(R.id.textView);
		
		parentLayout = (RelativeLayout) contentView
				.findViewById(R.id.good_news_detail_layout_parent);

		commentLayout = (RelativeLayout) contentView
				.findViewById(R.id.comment_layout);
		responsibleName = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_responsible_name);
		responsibleTelLayout = (RelativeLayout) contentView
				.findViewById(R.id.good_news_detail_layout_project_responsible_tel_layout);
		responsibleTel = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_responsible_tel);
		applauseIcon = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_zan_img);
		applauseCount = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_zan);
		applauseToggle = (TextView) contentView
				.findViewById(R.id.good_news_list_layout_zan_right);
		applauseNames = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_zan_list_txt);
		sendButton = (TextView) contentView
				.findViewById(R.id.comment_layout_send);
		commentEdit = (EditText) contentView
				.findViewById(R.id.comment_layout_comment_edit);
		applauseListLayout = (LinearLayout) contentView
				.findViewById(R.id.good_news_detail_layout_project_all);
		readIcon = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_yue_img);
		readPreviewList = (ListViewForScroll) contentView
				.findViewById(R.id.good_news_detail_layout_project_yue);
		readList = (ListViewForScroll) contentView
				.findViewById(R.id.good_news_detail_layout_project_yue_list_txt);
		// Both adapters are attached before any data exists, and displayValues later fills them
		// with setList.
		readListAdapter = new CommentListAdapter(activity);
		readPreviewAdapter = new CommentListAdapter(activity);
		readPreviewList.setAdapter(readPreviewAdapter);
		readList.setAdapter(readListAdapter);

		startTimeView = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_start_time);
		expectCompleteTimeView = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_expected_completion_time);
		actualCompleteTimeView = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_actual_completion_time);
		delayTimeView = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_project_delay_time);
		summaryView = (TextView) contentView
				.findViewById(R.id.good_news_detail_layout_summary);
		imageGridLayout = (LinearLayout) contentView
				.findViewById(R.id.good_news_detail_layout_grid_layout);
		imageGrid = (GridForScroll) contentView
				.findViewById(R.id.good_news_detail_layout_grid);
		imageAdapter = new ImageListAdapter(activity);
		imageGrid.setAdapter(imageAdapter);

		// Each grid cell opens the same viewer with the whole image list; the tapped position is
		// not passed.
		imageGrid.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if (detail.getImageList() != null
						&& detail.getImageList().size() > 0)
				{
					Intent intent = new Intent(activity,
							ImageDetailActivity.class);
					// Only the image list is copied into a fresh ProjectDetail, so the other
					// fields of detail are not put into the Intent.
					ProjectDetail projectDetail = new ProjectDetail();
					projectDetail.setImageList(detail.getImageList());

					Bundle bundle = new Bundle();

					bundle.putSerializable("entity", projectDetail);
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

	public void setListener()
	{
		// The fragment handles all of these clicks in its onClick switch; parentLayout has no case
		// there, so its clicks reach only the base class handler.
		historyLayout.setOnClickListener(this);
		readPreviewList.setOnItemClickListener(this);
		readList.setOnItemClickListener(this);
		parentLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		responsibleTelLayout.setOnClickListener(this);
		applauseToggle.setOnClickListener(this);
		applauseIcon.setOnClickListener(this);
		readIcon.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		// The base handler runs first for every view, and the cases below add this screen's own
		// behaviour.
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.textView:
			Intent intent = new Intent(activity,ProjectStageProHistoryActivity.class);
			intent.putExtra("project_id", projectId);
			intent.putExtra("project_item_id", projectItemId);
			startActivity(intent);
			break;
		case R.id.good_news_detail_layout_project_responsible_tel_layout:
			// Taps before the first load finishes are ignored, because there is no detail to read
			// the phone number or applause state from.
			if (detail == null)
			{
				break;
			}
			call(detail.getTel(), activity);
			break;
		case R.id.good_news_detail_layout_project_zan_img:
			if (detail == null)
			{
				break;
			}
			// The current applause flag decides the request: "1" cancels it and any other value
			// adds it.
			if ("1".equals(detail.getApplause()))
			{
				cancelApplause();
			}
			else
			{
				addApplause();
			}
			break;
		case R.id.good_news_detail_layout_project_yue_img:
			// Opens the comment bar in new-comment mode: the hint is cleared and replyMode is set
			// back to "0" so a pending reply target is dropped.
			commentLayout.setVisibility(View.VISIBLE);
			commentEdit.setHint("");
			replyMode = "0";
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows or hides the keyboard depending on its current state; it is
			// not a plain show call.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			commentEdit.clearFocus();
			// Clearing focus before requesting it makes the edit field take focus again even if it
			// already had it.
			commentEdit.requestFocus();
			break;
		// The arrow swaps the full applause list with the comment preview, so only one of the two
		// is visible at a time, and changes its own icon to match.
		case R.id.good_news_list_layout_zan_right:
			// 展开
			if (applauseListLayout.getVisibility() == View.GONE)
			{
				applauseListLayout.setVisibility(View.VISIBLE);
				readPreviewList.setVisibility(View.GONE);
				applauseToggle.setBackgroundResource(R.mipmap.detail_down_btn);
			}
			else
			{
				// 收缩
				applauseListLayout.setVisibility(View.GONE);
				readPreviewList.setVisibility(View.VISIBLE);
				applauseToggle.setBackgroundResource(R.mipmap.detail_right_btn);
			}
			break;
		case R.id.comment_layout: // 取消
			// Tapping the comment bar's backdrop hides the keyboard and closes the bar without
			// sending anything.
			hideKeyboard(activity);
			if (commentLayout.getVisibility() == View.VISIBLE)
			{
				commentLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.comment_layout_send:
			// Blank or whitespace-only input shows a toast and returns before any request is made.
			if (StringUtils.isEmpty(commentEdit.getText()
					.toString().trim()))
			{
				showToast("请输入评论内容", activity);
				return;
			}
			// replyMode picks the endpoint, so replies also need replyCommentId, which onItemClick
			// sets.
			if ("1".equals(replyMode))
			{
				// 留言回复
				replyComment();
			}
			else
			{
				// 发布
				sendComment();
			}
			break;
		}
	}
	
	/**
	 * 获取事项详情
	 */
	@SuppressWarnings("unchecked")
	private void loadDetail(boolean showProgressDialog)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Every request sends the logged-in user's id together with the item ids.
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);

		// The first load passes true as the last flag to show a wait dialog; the reloads after
		// applause and comment changes pass false.
		GoodNewsDetailTask task = new GoodNewsDetailTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, showProgressDialog);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Projectitem/good_detail", params);
	}

	/**
	 * 显示赋值
	 */
	public void displayValues()
	{
		// The image block is hidden when the list is null or empty, so no empty grid is shown.
		if (detail.getImageList() != null && detail.getImageList().size() > 0)
		{
			imageGridLayout.setVisibility(View.VISIBLE);
			imageAdapter.setList(detail.getImageList());
		}
		else
		{
			imageGridLayout.setVisibility(View.GONE);
		}

		// isNullStr wraps the manager name and phone number before they are displayed.
		responsibleName.setText(isNullStr(detail.getProjectManager()));
		responsibleTel.setText(isNullStr(detail.getTel()));

		// 是否已点赞
		if ("1".equals(detail.getApplause()))
		{
			applauseIcon.setBackgroundResource(R.mipmap.yizan_zi);
		}
		else
		{
			applauseIcon.setBackgroundResource(R.mipmap.zan_zi);
		}

		// The names of at most the first three applauders are joined here, but the text is only
		// tested for blankness below and is never displayed.
		String applauseListText = "";
		for (int i = 0; detail.getApplauseList() != null
				&& i < detail.getApplauseList().size() && i < 3; ++i)
		{
			if (i == detail.getApplauseList().size() - 1)
			{
				applauseListText += detail.getApplauseList().get(i)
						.getUserName();
			}
			else
			{
				applauseListText += detail.getApplauseList().get(i)
						.getUserName() + "、";
			}
		}

		// No names gives the "nobody has applauded" text; otherwise the count is the full list
		// size, so five applauders show "5", not 3.
		if (applauseListText.trim().length() == 0)
		{
			applauseCount.setText("还没有人赞");
		}
		else
		{
			int num = detail.getApplauseList().size();
			applauseCount.setText(num + "");
		}

		// Joins every applauder name with "、" and puts no separator after the last one: names a, b
		// and c give "a、b、c".
		String applauseText = "";
		for (int i = 0; detail.getApplauseList() != null
				&& i < detail.getApplauseList().size(); ++i)
		{
			if (i == detail.getApplauseList().size() - 1)
			{
				applauseText += detail.getApplauseList().get(i).getUserName();
			}
			else
			{
				applauseText += detail.getApplauseList().get(i).getUserName()
						+ "、";
			}
		}

		if (applauseText.trim().length() == 0)
		{
			applauseNames.setText("还没有人赞");
		}
		else
		{
			applauseNames.setText(applauseText);
		}

		// 是否有评论权限
		if ("1".equals(detail.getMarkPower()))
		{
			// The read_power flag, stored as markPower, decides whether the comment icon appears
			// at all.
			readIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			readIcon.setVisibility(View.GONE);
		}

		// 是否已读
		if ("1".equals(detail.getHasRead()))
		{
			// The same icon also shows whether the user has read the item, by switching between
			// two images.
			readIcon.setBackgroundResource(R.mipmap.yiyue_zi);
		}
		else
		{
			readIcon.setBackgroundResource(R.mipmap.yue_zi);
		}

		// 评论
		readListAdapter.setList(detail.getHasReadList());
		// 最多显示5条评论
		List<Reply> rList = new ArrayList<Reply>();
		// The preview keeps only the first five comments: with seven replies, the full list
		// adapter gets all seven and the preview gets indices 0 to 4.
		if (detail.getHasReadList() != null
				&& detail.getHasReadList().size() > 5)
		{
			for (int i = 0; i < 5; i++)
			{
				rList.add(detail.getHasReadList().get(i));
			}
			readPreviewAdapter.setList(rList);
		}
		else
		{
			readPreviewAdapter.setList(detail.getHasReadList());
		}

		// isTimeNull formats each of the three dates before display.
		actualCompleteTimeView.setText(isTimeNull(detail
				.getActualCompleteTime()));
		expectCompleteTimeView.setText(isTimeNull(detail
				.getExpectCompleteTime()));
		startTimeView.setText(isTimeNull(detail.getStartTime()));
		// An empty miss_time leaves delayTimeView with whatever text it already had.
		if (!StringUtils.isEmpty(detail.getMissTime()))
		{
			if ("暂无".equals(detail.getMissTime()))
			{
				delayTimeView.setText(detail.getMissTime());
			}
			else
			{
				// Any value other than the placeholder is read as a whole number of days: "-2"
				// shows finished early, "0" on time, and "3" shows "超时3天完成".
				if (Integer.valueOf(detail.getMissTime()) < 0)
				{
					delayTimeView.setText("提前完成");
				}
				else if (Integer.valueOf(detail.getMissTime()) == 0)
				{
					delayTimeView.setText("按时完成");
				}
				else if (Integer.valueOf(detail.getMissTime()) > 0)
				{
					delayTimeView.setText("超时" + detail.getMissTime() + "天完成");
				}
			}
		}
		// The summary is set first and then replaced with the placeholder when it is empty.
		summaryView.setText(detail.getRemarkInfo());
		if (StringUtils.isEmpty(detail.getRemarkInfo()))
		{
			summaryView.setText("暂无");
		}
	}

	/**
	 * 提交点赞
	 */
	@SuppressWarnings("unchecked")
	private void addApplause()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);

		ApplauseTask task = new ApplauseTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, false);
		// The applause and cancel calls send the same parameters and differ only in endpoint;
		// their tasks reload the detail without a wait dialog.
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/addAppluse", params);
	}

	/**
	 * 取消点赞
	 */
	private void cancelApplause()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);

		CancelApplauseTask task = new CancelApplauseTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, false);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/cancleAppluse", params);

	}

	/**
	 * 发布评论
	 */
	@SuppressWarnings("unchecked")
	private void sendComment()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		// The trimmed text is sent, which matches the emptiness check in onClick.
		params.put("content", commentEdit.getText().toString().trim());

		SendCommentTask task = new SendCommentTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, false);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/commentItem", params);
	}

	/**
	 * 回复评论
	 */
	@SuppressWarnings("unchecked")
	private void replyComment()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("project_id", projectId);
		params.put("project_item_id", projectItemId);
		// comment_id comes from replyCommentId, which is set only by onItemClick.
		params.put("comment_id", replyCommentId);
		params.put("content", commentEdit.getText().toString().trim());

		ReplyCommentTask task = new ReplyCommentTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, false);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/backComment", params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		super.onItemClick(parent, view, position, id);
		// Without comment permission every tap on a comment only shows a toast.
		if (!"1".equals(detail.getMarkPower()))
		{
			showToast("没有评论权限", activity);
			return;
		}

		// The item id is used as an index into the full reply list; the preview holds that list's
		// first five entries, so the same index fits both lists.
		Reply reply = detail.getHasReadList().get((int) id);
		// An empty back_user_name marks a top-level comment whose author is user_id; otherwise the
		// row is a reply whose author is back_user_id.
		if (StringUtils.isEmpty(reply.getBackUserName()))
		{
			// Tapping your own comment offers to delete it, and tapping anyone else's starts a
			// reply to it.
			if (reply.getUserId().equals(reply.getCurrentUserId()))
			{
				// 删除
				showDeleteDialog(reply.getId());
			}
			else
			{
				// 回复
				replyMode = "1";
				// Switches to reply mode and remembers the target, so the next send goes to
				// replyComment.
				replyCommentId = reply.getId();
				commentEdit.setHint("回复" + reply.getUserRealName());
				commentLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentEdit.clearFocus();
				commentEdit.requestFocus();
			}
		}
		else
		{
			// Replies use the same rule, but the owner is compared through back_user_id and the
			// hint names back_user_name.
			if (reply.getBackUserId().equals(reply.getCurrentUserId()))
			{
				// 删除
				showDeleteDialog(reply.getId());
			}
			else
			{
				// 回复
				replyMode = "1";
				replyCommentId = reply.getId();
				commentEdit.setHint("回复" + reply.getBackUserName());
				commentLayout.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentEdit.clearFocus();
				commentEdit.requestFocus();
			}
		}
	}

	private void showDeleteDialog(final String commentId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("删除评论");
		builder.setMessage("您确定要删除这条评论吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// Only the confirm button sends the delete; the commentId is captured by the final
		// parameter.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteComment(commentId);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除评论
	 */
	@SuppressWarnings("unchecked")
	private void deleteComment(String commentId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Deleting needs only the user and the comment id, not the project ids.
		params.put("comment_id", commentId);

		// Unlike the other change requests, delete passes true as the last flag, so it shows the
		// wait dialog.
		DeleteCommentTask task = new DeleteCommentTask(activity, getResources()
				.getString(
						R.string.please_wait_a_latter),
				true, true);
		task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/delComment", params);
	}

	/**
	 * Fetches and parses the item detail and passes the result to displayValues.
	 */
	private class GoodNewsDetailTask extends ApiRequest<ProjectDetail>
	{

		public GoodNewsDetailTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public ProjectDetail parJson(JSONObject json)
		{
			// This local shadows the fragment's detail field; it only becomes visible to the
			// screen when onSuccess copies it.
			ProjectDetail detail = new ProjectDetail();
			try
			{
				JSONObject obj = json.getJSONObject("data");
				detail.setApplause(obj.getString("applause"));
				// Each list is parsed only when its key is present, not null and not an empty
				// string; otherwise its setter is never called.
				if (!obj.isNull("applause_list")
						&& !StringUtils.isEmpty(obj
								.getString("applause_list")))
				{
					List<Approver> applauseList = new ArrayList<Approver>();
					JSONArray items = obj.getJSONArray("applause_list");
					for (int i = 0; i < items.length(); i++)
					{
						JSONObject item = items.getJSONObject(i);
						Approver approver = new Approver();
						approver.setUserId(item.getString("id"));
						approver.setUserName(item.getString("name"));
						approver.setTel(item.getString("tel"));
						applauseList.add(approver);
					}
					detail.setApplauseList(applauseList);
				}

				// getString throws when a key is missing, so one missing required key sends
				// control to the catch block and discards the whole detail.
				detail.setHasRead(obj.getString("has_read"));
				if (!obj.isNull("has_read_list")
						&& !StringUtils.isEmpty(obj.getString("has_read_list")))
				{
					List<Reply> readList = new ArrayList<Reply>();
					JSONArray array = obj.getJSONArray("has_read_list");
					JSONObject item;
					for (int i = 0; i < array.length(); i++)
					{
						item = array.getJSONObject(i);
						Reply indirect = new Reply();
						indirect.setId(item.getString("id"));
						indirect.setUserId(item.getString("user_id"));
						indirect
								.setUserRealName(item.getString("user_real_name"));
						indirect.setBackUserId(item.getString("back_user_id"));
						indirect
								.setBackUserName(item.getString("back_user_name"));
						indirect.setContent(item.getString("content"));
						indirect.setCreateTime(item.getString("create_time"));
						indirect.setCurrentUserId(item
								.getString("current_user_id"));
						readList.add(indirect);
					}
					detail.setHasReadList(readList);
				}

				// Images arrive as a plain array of strings.
				if (!obj.isNull("image_list")
						&& !StringUtils.isEmpty(obj.getString("image_list")))
				{
					ArrayList<String> imageList = new ArrayList<String>();
					JSONArray array = obj.getJSONArray("image_list");
					for (int i = 0; i < array.length(); i++)
					{
						imageList.add(array.getString(i));
					}
					detail.setImageList(imageList);
				}

				detail.setProjectManager(obj.getString("project_manager"));
				// The server's read_power key is stored as markPower, which displayValues and
				// onItemClick check for "1".
				detail.setMarkPower(obj.getString("read_power"));
				detail.setTel(obj.getString("tel"));
				detail.setStartTime(obj.getString("start_time"));
				detail.setExpectCompleteTime(obj
						.getString("expect_complete_time"));
				detail.setActualCompleteTime(obj
						.getString("actual_complete_time"));
				detail.setRemarkInfo(obj.getString("remark_info"));
				detail.setMissTime(obj.getString("miss_time"));

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A parse failure records lastError and returns null, which onSuccess ignores, so
				// the screen keeps its old values.
				lastError = new VolleyError("JSON解析错误");
				detail = null;
			}
			return detail;
		}

		@Override
		public void onSuccess(ProjectDetail svr)
		{
			if (svr != null)
			{
				// Here detail means the fragment's field, so the new data replaces the shared
				// state before the views are refilled.
				detail = svr;
				displayValues();
			}
		}

		/**
		 * A failed detail load does nothing here and shows no toast.
		 */
		@Override
		public void onFailed(VolleyError error)
		{

		}
	}

	/**
	 * Adds the user's applause; the server's info text is only used to confirm that the response
	 * parsed.
	 */
	private class ApplauseTask extends ApiRequest<String>
	{

		public ApplauseTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json)
		{
			String info = "";
			try
			{
				info = json.getString("info");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result)
		{
			// The reload runs only when parsing set no lastError and returned a result, so the new
			// applause state comes from the server.
			if (lastError == null && result != null)
			{
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error)
		{
			showToast(error.getMessage(), activity);
		}
	}

	/**
	 * Same flow as ApplauseTask against the cancel endpoint.
	 */
	private class CancelApplauseTask extends ApiRequest<String>
	{

		public CancelApplauseTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json)
		{
			String info = "";
			try
			{
				info = json.getString("info");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result)
		{
			if (lastError == null && result != null)
			{
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error)
		{
			showToast(error.getMessage(), activity);
		}
	}

	/**
	 * Posts a new top-level comment.
	 */
	private class SendCommentTask extends ApiRequest<String>
	{

		public SendCommentTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json)
		{
			String info = "";
			try
			{
				info = json.getString("info");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result)
		{
			// On success the input is cleared and the bar closed before the reload, so old text
			// can't be sent twice.
			if (lastError == null && result != null)
			{
				commentEdit.setText("");
				hideKeyboard(activity);
				commentLayout.setVisibility(View.GONE);
				// 获取项目详情 这里要根据接口返回的重绘页面数据
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error)
		{
			showToast(error.getMessage(), activity);
		}
	}

	/**
	 * Posts a reply to replyCommentId.
	 */
	private class ReplyCommentTask extends ApiRequest<String>
	{

		public ReplyCommentTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json)
		{
			String info = "";
			try
			{
				info = json.getString("info");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result)
		{
			if (lastError == null && result != null)
			{
				// Resetting to "0" makes the next send a new comment unless another comment is
				// tapped.
				replyMode = "0";
				commentEdit.setText("");
				hideKeyboard(activity);
				commentLayout.setVisibility(View.GONE);
				// 获取项目详情 这里要根据接口返回的重绘页面数据
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error)
		{
			showToast(error.getMessage(), activity);
		}
	}

	/**
	 * Deletes a comment after the confirm dialog.
	 */
	private class DeleteCommentTask extends ApiRequest<String>
	{

		public DeleteCommentTask(Activity activity, String waitText,
				boolean showAlertWhenFailed, boolean showWaitDialog)
		{
			super(activity, waitText, showAlertWhenFailed, showWaitDialog);
		}

		@Override
		public String parJson(JSONObject json)
		{
			String info = "";
			try
			{
				info = json.getString("info");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(String result)
		{
			// After a delete only the reload is needed, because the comment bar was not opened for
			// it.
			if (lastError == null && result != null)
			{
				// 获取项目详情 这里要根据接口返回的重绘页面数据
				loadDetail(false);
			}
		}

		@Override
		public void onFailed(VolleyError error)
		{
			showToast(error.getMessage(), activity);
		}
	}

}
