/*
 * A detail screen for one project item: it reads the project and item ids from the host activity's
 * intent, loads the item from the server with DetailTask, and renders the parsed ProjectDetail
 * through displayValues. Each user action (toggling applause, posting a comment, replying,
 * deleting) sends its own request through a private ApiRequest subclass, and on success reloads
 * the detail without a wait dialog, so the screen always redraws from server data. The fields
 * detail, replyFlag and replyCommentId are shared between the click handlers and the request
 * callbacks. initView must run before setListener and loadDetail, because both use the views it
 * looks up.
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
 * The lint check is suppressed because of the constructor that takes an Activity; a fragment the
 * system recreates goes through the no-argument constructor, which does not set activity in this
 * class.
 */
@SuppressLint("ValidFragment")
public class MineTaskGoodNewsDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Read from the intent in onActivityCreated and sent with the detail, applause, comment and
     * reply requests.
     */
    private String projectId;
    /**
     * Null until the first DetailTask succeeds; each reload replaces it as a whole. The click
     * handlers, onItemClick and displayValues all read it.
     */
    private ProjectDetail detail;
    private ImageListAdapter imageAdapter;
    private TextView managerNameView;
    private TextView summaryView;
    private GridForScroll imageGrid;
    private LinearLayout imageGridLayout;
    private TextView startTimeView, expectCompleteTimeView, actualCompleteTimeView, delayTimeView;
    private TextView telView;
    private TextView zanImgView, zanCountView, yueImgView, zanRightView, zanListView,sendButton;
    /**
     * Both lists show entries from the same has-read list: the preview holds at most the first
     * five, and the other holds all of them.
     */
    private ListViewForScroll yuePreviewList, yueList;
    private CommentListAdapter readPreviewAdapter;
    private CommentListAdapter readListAdapter;

    private LinearLayout allLayout;

    /**
     * commentLayout is the compose bar; it is shown for a new comment or a reply and hidden after
     * a successful send or a tap on it.
     */
    private RelativeLayout stageHistoryView, responsibleTelLayout, commentLayout,parentLayout;

    private EditText commentEdit;

    private String projectItemId;

    // "1" while replying to a comment, "0" for a new comment
    private String replyFlag = "0";

    /**
     * Set by onItemClick when a row is tapped for a reply; submitReply reads it only while
     * replyFlag is "1".
     */
    private String replyCommentId;

    private String title;

    public MineTaskGoodNewsDetailFragment() {
    }

    /**
     * Stores the host activity in the inherited field; it is used for intent extras, adapters,
     * dialogs and toasts.
     */
    public MineTaskGoodNewsDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root view does not take layout params from
        // container.
        return inflater.inflate(R.layout.mine_task_good_news_detail_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The extras are read here rather than in the constructor, because activity must already
        // be attached for getIntent.
        projectId = activity.getIntent().getStringExtra("project_id");

        projectItemId = activity.getIntent().getStringExtra(
                "project_item_id");

        title = activity.getIntent().getStringExtra("title");

        // An empty or missing title extra falls back to a fixed heading.
        if (StringUtils.isEmpty(title)) {
            setTitle("详情");
        }else{
            setTitle(title);
        }


        initView();
        setLeftBtnVisible();
        setRightBtnVisible();
        setRightBtnText("相关政策");
        setListener();
        // Only this first load shows the wait dialog; reloads after an action pass false.
        loadDetail(true);
    }

    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        Intent intent=new Intent(activity,PolicyListActivity.class);
        intent.putExtra("project_id",projectId);
        intent.putExtra("project_item_id",projectItemId);
        startActivity(intent);
    }

    public void initView() {
        // Returns the layout inflated in onCreateView; each lookup below is cast to the widget
        // type the layout is expected to declare for that id.
        View view = getView();

        // The id textView is the one matched in onClick to open the stage history.
        stageHistoryView = (RelativeLayout) view
                .findViewById(R.id.textView);
        parentLayout = (RelativeLayout) view
                .findViewById(R.id.good_news_detail_layout_parent);
        commentLayout = (RelativeLayout) view
                .findViewById(R.id.comment_layout);
        managerNameView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_responsible_name);
        responsibleTelLayout = (RelativeLayout) view
                .findViewById(R.id.good_news_detail_layout_project_responsible_tel_layout);
        telView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_responsible_tel);

        zanImgView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_zan_img);

        zanCountView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_zan);

        zanRightView = (TextView) view
                .findViewById(R.id.good_news_list_layout_zan_right);

        zanListView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_zan_list_txt);

        sendButton = (TextView) view
                .findViewById(R.id.comment_layout_send);

        commentEdit = (EditText) view
                .findViewById(R.id.comment_layout_comment_edit);

        allLayout = (LinearLayout) view
                .findViewById(R.id.good_news_detail_layout_project_all);

        yueImgView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_yue_img);


        yuePreviewList = (ListViewForScroll) view
                .findViewById(R.id.good_news_detail_layout_project_yue);

        yueList = (ListViewForScroll) view
                .findViewById(R.id.good_news_detail_layout_project_yue_list_txt);

        // Two separate adapters, so the preview and the full list can hold different lists.
        readListAdapter = new CommentListAdapter(activity);

        readPreviewAdapter = new CommentListAdapter(activity);

        yuePreviewList.setAdapter(readPreviewAdapter);

        yueList.setAdapter(readListAdapter);


        startTimeView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_start_time);

        expectCompleteTimeView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_expected_completion_time);

        actualCompleteTimeView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_actual_completion_time);

        delayTimeView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_project_delay_time);

        summaryView = (TextView) view
                .findViewById(R.id.good_news_detail_layout_summary);

        imageGridLayout = (LinearLayout) view
                .findViewById(R.id.good_news_detail_layout_grid_layout);

        imageGrid = (GridForScroll) view
                .findViewById(R.id.good_news_detail_layout_grid);

        imageAdapter = new ImageListAdapter(activity);

        imageGrid.setAdapter(imageAdapter);

        // A tap opens the image viewer with all images; the tapped position is not passed on.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // An empty or missing image list shows a toast instead of opening the viewer.
                if (detail.getImageList() != null
                        && detail.getImageList().size() > 0) {
                    Intent intent = new Intent(activity,
                            ImageDetailActivity.class);
                    // A fresh ProjectDetail carrying only the image list is put into the bundle as
                    // a serializable "entity".
                    ProjectDetail project = new ProjectDetail();
                    project.setImageList(detail.getImageList());
                    Bundle extra = new Bundle();
                    extra.putSerializable("entity", project);
                    intent.putExtras(extra);
                    startActivity(intent);
                } else {
                    showToast("暂无图片", activity);
                }
            }
        });

    }

    public void setListener() {
        // The fragment itself is the click listener for these views and the item listener for both
        // lists; onClick dispatches on the view id.
        stageHistoryView.setOnClickListener(this);
        yuePreviewList.setOnItemClickListener(this);
        yueList.setOnItemClickListener(this);
        parentLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        responsibleTelLayout.setOnClickListener(this);
        zanRightView.setOnClickListener(this);
        zanImgView.setOnClickListener(this);
        yueImgView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.textView:
                Intent intent = new Intent(activity,
                        ProjectStageProHistoryActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", projectItemId);
                startActivity(intent);
                break;
            case R.id.good_news_detail_layout_project_responsible_tel_layout:
                // Calling the number waits until the detail has loaded.
                if (detail != null) {
                    call(detail.getTel(), activity);
                }
                break;

            case R.id.good_news_detail_layout_project_zan_img:
                // An applause flag of "1" means the current user has already applauded, so the tap
                // cancels; any other value adds. Either way, success reloads the detail, and that
                // redraws the icon.
                if ("1".equals(detail.getApplause())) {
                    cancelApplause();
                } else {
                    addApplause();
                }
                break;

            case R.id.good_news_detail_layout_project_yue_img:
                // Resets to new-comment mode, so a reply target left from an earlier row tap is
                // not used, and clears the hint set by reply mode.
                replyFlag = "0";
                commentLayout.setVisibility(View.VISIBLE);
                commentEdit.setHint("");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state; clearing and then requesting focus
                // puts the cursor in the comment field.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentEdit.clearFocus();
                commentEdit.requestFocus();
                break;

            case R.id.good_news_list_layout_zan_right:
                // Switches between the expanded section with the full lists and the collapsed
                // five-row preview, and swaps the arrow image to match.
                if (allLayout.getVisibility() == View.GONE) {
                    allLayout.setVisibility(View.VISIBLE);
                    yuePreviewList.setVisibility(View.GONE);
                    zanRightView
                            .setBackgroundResource(R.mipmap.detail_down_btn);
                } else {
                    allLayout.setVisibility(View.GONE);
                    yuePreviewList.setVisibility(View.VISIBLE);
                    zanRightView
                            .setBackgroundResource(R.mipmap.detail_right_btn);
                }
                break;

            case R.id.comment_layout:
                // Tapping the compose bar hides the keyboard and the bar.
                hideKeyboard(activity);
                if (commentLayout.getVisibility() == View.VISIBLE) {
                    commentLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.comment_layout_send:
                // Text that is empty after trimming blocks the send; the return leaves before
                // either request is made.
                if(StringUtils.isEmpty(commentEdit.getText().toString().trim())){
                    showToast("请输入评论内容", activity);
                    return;
                }
                // replyFlag chooses between the reply and the new-comment request.
                if ("1".equals(replyFlag)) {
                    submitReply();
                } else {
                    sendComment();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the user, project and item parameters; DetailTask stores the result and renders it.
     * showWaitDialog passes straight to the ApiRequest constructor.
     */
    private void loadDetail(boolean showWaitDialog) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("project_id",projectId);

        params.put("project_item_id",
                projectItemId);

        // By the task constructor's parameter names, the third argument makes the wait dialog
        // cancelable.
        DetailTask task = new DetailTask(activity, getResources().getString(R.string.please_wait_a_latter), true, showWaitDialog);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Projectitem/good_detail", params);
    }

    /**
     * Needs detail to be non-null; it is called from DetailTask.onSuccess right after detail is
     * assigned. Each call sets every section again, so a reload overwrites what the earlier one
     * showed.
     */
    public void displayValues() {
        if (detail.getImageList() == null || detail.getImageList().size() == 0) {
            imageGridLayout.setVisibility(View.GONE);
        } else {
            imageGridLayout.setVisibility(View.VISIBLE);
            imageAdapter.setList(detail.getImageList());
        }
        managerNameView.setText(isNullStr(detail.getProjectManager()));
        telView.setText(isNullStr(detail.getTel()));


        if ("1".equals(detail.getApplause())) {
            zanImgView
                    .setBackgroundResource(R.mipmap.yizan_zi);
        } else {
            zanImgView
                    .setBackgroundResource(R.mipmap.zan_zi);
        }

        // zan
        String names = "";
        // Joins at most three applauder names, only to test whether anyone applauded. The
        // separator is left off only at the list's last index: with five names, i stops at 2, so
        // the result is "A、B、C、".
        for (int i = 0; detail.getApplauseList() != null && i < detail.getApplauseList().size() && i < 3; i++) {
            if (i == detail.getApplauseList().size() - 1) {
                names = names + detail.getApplauseList().get(i).getUserName();
            } else {
                names = names
                        + detail.getApplauseList().get(i).getUserName()
                        + "、";
            }
        }

        // If every applauder name is empty, the screen still shows the "nobody applauded" text,
        // even though the list is not empty.
        if (names.trim().length() == 0) {
            zanCountView.setText("还没有人赞");
        } else {
            // The count is the full list size, not the three names joined above.
            zanCountView.setText("" + detail.getApplauseList().size());
        }

        String listNames = "";
        // Joins every applauder name with the separator: ["A","B"] gives "A、B".
        for (int j = 0; detail.getApplauseList() != null && j < detail.getApplauseList().size(); j++) {
            if (j == detail.getApplauseList().size() - 1) {
                listNames = listNames
                        + detail.getApplauseList().get(j).getUserName();
            } else {
                listNames = listNames
                        + detail.getApplauseList().get(j).getUserName()
                        + "、";
            }

        }

        if (listNames.trim().length() == 0) {
            zanListView.setText("还没有人赞");
        } else {
            zanListView.setText(listNames);
        }

        // A mark-power flag of "1" shows the read/comment button; the same flag gates replying and
        // deleting in onItemClick.
        if ("1".equals(detail.getMarkPower())) {
            yueImgView.setVisibility(View.VISIBLE);
        } else {
            yueImgView.setVisibility(View.GONE);
        }


        // has_read "1" picks the already-read image.
        if ("1".equals(detail.getHasRead())) {
            yueImgView
                    .setBackgroundResource(R.mipmap.yiyue_zi);
        } else {
            yueImgView
                    .setBackgroundResource(R.mipmap.yue_zi);
        }

        // The full list gets the whole has-read list; it stays null when the response had no
        // usable has_read_list.
        readListAdapter.setList(detail.getHasReadList());

        List<Reply> list = new ArrayList<Reply>();

        // The preview is capped at five entries: a list of 8 gives entries 0 to 4, and a list of 5
        // or fewer is passed as it is.
        if (detail.getHasReadList() != null
                && detail.getHasReadList().size() > 5) {
            for (int i = 0; i < 5; i++) {
                list.add(detail.getHasReadList().get(i));
            }
            readPreviewAdapter.setList(list);
        } else {
            readPreviewAdapter.setList(detail.getHasReadList());
        }

        actualCompleteTimeView.setText(isTimeNull(detail.getActualCompleteTime()));

        expectCompleteTimeView.setText(isTimeNull(detail.getExpectCompleteTime()));

        startTimeView.setText(isTimeNull(detail.getStartTime()));


        // An empty miss time leaves the view's text unchanged. A fixed placeholder is shown as it
        // is. Any other value must be an integer string of days: -2 shows early completion, 0 on
        // time, and 3 shows the overdue text with 3 in it.
        if (!StringUtils.isEmpty(detail.getMissTime())) {
            if ("暂无".equals(detail.getMissTime())) {
                delayTimeView.setText(detail.getMissTime());
            } else {
                if (Integer.valueOf(detail.getMissTime()).intValue() < 0) {
                    delayTimeView.setText("提前完成");
                } else if (Integer.valueOf(detail.getMissTime()).intValue() == 0) {
                    delayTimeView.setText("按时完成");
                } else if (Integer.valueOf(detail.getMissTime()).intValue() > 0) {
                    delayTimeView.setText("超时" + detail.getMissTime()
                            + "天完成");
                }
            }
        }

        // The summary is set first, then replaced by a placeholder when the remark is empty.
        summaryView.setText(detail.getRemarkInfo());

        if (StringUtils.isEmpty(detail.getRemarkInfo())) {
            summaryView.setText("暂无");
        }
    }

    /**
     * Adds the current user's applause without a wait dialog; on success, AddApplauseTask reloads
     * the detail, which redraws the icon and the lists.
     */
    private void addApplause() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("project_id",
                projectId);

        params.put("project_item_id",
                projectItemId);

        AddApplauseTask task = new AddApplauseTask(activity,
                getResources().getString(R.string.please_wait_a_latter),
                true, false);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/addAppluse", params);
    }

    /**
     * The same parameters as addApplause, sent to the cancel endpoint; on success,
     * CancelApplauseTask reloads the detail.
     */
    private void cancelApplause() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("project_id",
                projectId);

        params.put("project_item_id",
                projectItemId);

        CancelApplauseTask task = new CancelApplauseTask(activity,
                getResources().getString(R.string.please_wait_a_latter),
                true, false);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/cancleAppluse",
                params);
    }

    /**
     * The content is trimmed the same way as the empty check in onClick, so what is sent is never
     * blank.
     */
    private void sendComment() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("project_id",
                projectId);

        params.put("project_item_id",
                projectItemId);

        params.put("content",
                commentEdit.getText().toString().trim());

        SendCommentTask task = new SendCommentTask(activity,
                getResources().getString(R.string.please_wait_a_latter),
                true, false);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/commentItem", params);
    }

    /**
     * Like sendComment, but also sends replyCommentId, which onItemClick set before showing the
     * compose bar.
     */
    private void submitReply() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("project_id",
                projectId);

        params.put("project_item_id",
                projectItemId);
        params.put("comment_id",
                replyCommentId);
        params.put("content",
                commentEdit.getText().toString().trim());

        ReplyCommentTask task = new ReplyCommentTask(activity,
                getResources().getString(R.string.please_wait_a_latter),
                true, false);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/backComment",
                params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        super.onItemClick(parent, view, position, id);

        // Without mark power, tapping a row neither replies nor deletes.
        if (!"1".equals(detail.getMarkPower())) {
            showToast("没有评论权限", activity);
            return;
        }

        // The row id is used as an index into the full has-read list; the preview holds the first
        // five entries of that list in the same order.
        Reply reply = detail.getHasReadList().get((int) id);
        // When back_user_name is empty, the entry's owner is user_id; otherwise, back_user_id is
        // compared. A match with current_user_id offers deletion; any other case enters reply mode
        // addressed to that person.
        if (StringUtils.isEmpty(reply.getBackUserName())) {
            if (reply.getUserId().equals(reply.getCurrentUserId())) {
                showDeleteDialog(reply.getId());
            } else {
                // Sets the reply state that the send button reads.
                replyFlag = "1";
                replyCommentId = reply.getId();
                commentEdit.setHint("回复" + reply.getUserRealName());
                commentLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentEdit.clearFocus();
                commentEdit.requestFocus();
            }
        } else {
            // For an entry with a back user, ownership is judged by back_user_id, and the reply
            // hint uses back_user_name.
            if (reply.getBackUserId().equals(reply.getCurrentUserId())) {
                showDeleteDialog(reply.getId());
            } else {
                replyFlag = "1";
                replyCommentId = reply.getId();
                commentEdit.setHint("回复" + reply.getBackUserName());
                commentLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentEdit.clearFocus();
                commentEdit.requestFocus();
            }
        }
    }

    /**
     * Asks for confirmation before deleting; commentId is final so the positive-button listener
     * can capture it.
     */
    private void showDeleteDialog(final String commentId) {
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
                // The confirm button only starts the request; DeleteCommentTask reloads the detail
                // on success.
                deleteComment(commentId);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends only the user and comment ids, and, unlike the other actions, shows the wait dialog
     * (last argument true).
     */
    private void deleteComment(final String commentId) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("user_id", getUser(activity)
                .getUserId());

        params.put("comment_id",commentId);

        DeleteCommentTask task = new DeleteCommentTask(activity, getResources()
                .getString(R.string.please_wait_a_latter), true,true);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/delComment", params);
    }


    /**
     * Parses the detail response. On a JSON error, parJson sets lastError and returns null, and
     * onSuccess then shows that error's message instead of rendering.
     */
    private class DetailTask extends ApiRequest<ProjectDetail> {

        public DetailTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public ProjectDetail parJson(JSONObject json) {
            ProjectDetail project = new ProjectDetail();
            try {

                // Every field comes from the "data" object; getString throws JSONException when a
                // key is missing, so any absent field fails the whole parse.
                JSONObject data = json.getJSONObject("data");

                /**
                 * 是否被赞
                 */
                project.setApplause(data
                        .getString("applause"));

                /**
                 * 赞列表，为null时代表没有赞过
                 */
                if (!data.isNull("applause_list") && !StringUtils.isEmpty(data
                        .getString("applause_list"))) {
                    // The list is parsed only when the key is present, not JSON null and not an
                    // empty string; otherwise applauseList stays unset, which displayValues treats
                    // as nobody.
                    List<Approver> applauses = new ArrayList<Approver>();
                    JSONArray jsonArray = data
                            .getJSONArray("applause_list");
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        Approver applause = new Approver();
                        applause.setUserId(jsonObject.getString("id"));
                        applause.setUserName(jsonObject.getString("name"));
                        applause.setTel(jsonObject.getString("tel"));
                        applauses.add(applause);
                    }
                    project.setApplauseList(applauses);
                }

                /**
                 * 是否被阅
                 */
                project.setHasRead(data
                        .getString("has_read"));


                // The has-read list uses the same guard. Each entry carries current_user_id, which
                // onItemClick compares against the entry's user ids.
                if (!data.isNull("has_read_list") && !StringUtils.isEmpty(data
                        .getString("has_read_list"))) {
                    List<Reply> replys = new ArrayList<Reply>();
                    JSONArray jsonArray = data
                            .getJSONArray("has_read_list");
                    JSONObject jsonObject = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        Reply reply = new Reply();
                        reply.setId(jsonObject.getString("id"));
                        reply.setUserId(jsonObject.getString("user_id"));
                        reply.setUserRealName(jsonObject.getString("user_real_name"));
                        reply.setBackUserId(jsonObject
                                .getString("back_user_id"));
                        reply.setBackUserName(jsonObject
                                .getString("back_user_name"));
                        reply.setContent(jsonObject
                                .getString("content"));
                        reply.setCreateTime(jsonObject
                                .getString("create_time"));
                        reply.setCurrentUserId(jsonObject
                                .getString("current_user_id"));
                        replys.add(reply);
                    }

                    project.setHasReadList(replys);
                }

                /**
                 * 图片列表
                 */
                if (!data.isNull("image_list") && !StringUtils.isEmpty(data
                        .getString("image_list"))) {
                    // Image entries are kept as plain strings for ImageListAdapter and the image
                    // viewer.
                    ArrayList<String> images = new ArrayList<String>();
                    JSONArray jsonArray = data
                            .getJSONArray("image_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        images.add(jsonArray.getString(i));
                    }
                    project.setImageList(images);
                }

                project.setProjectManager((data
                        .getString("project_manager")));

                // The server's read_power key fills markPower.
                project.setMarkPower(data
                        .getString("read_power"));

                project.setTel((data
                        .getString("tel")));

                project.setStartTime(data
                        .getString("start_time"));

                project.setExpectCompleteTime((data
                        .getString("expect_complete_time")));

                project.setActualCompleteTime((data
                        .getString("actual_complete_time")));

                project.setRemarkInfo((data
                        .getString("remark_info")));

                // miss_time is kept as a string; displayValues decides whether it is the
                // placeholder or a day count.
                project.setMissTime((data
                        .getString("miss_time")));

            } catch (JSONException e) {
                e.printStackTrace();
                // This message is what onSuccess shows when the parse returned null.
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return project;
        }

        @Override
        public void onSuccess(ProjectDetail user) {
            if (user != null) {
                // detail is assigned before displayValues, because displayValues reads the field
                // and not the argument.
                detail = user;
                displayValues();
            } else {
                showToast(lastError.getMessage(), activity);
            }

        }

        @Override
        public void onFailed(VolleyError error) {

        }

    }

    /**
     * Reduces the response to its "info" string. Success needs both no lastError and a non-null
     * info, and then reloads without a wait dialog; a network failure shows the error's message.
     */
    private class AddApplauseTask extends ApiRequest<String> {

        public AddApplauseTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject json) {

            String flag = null;
            try {

                flag = json.getString("info");

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return flag;
        }

        @Override
        public void onSuccess(String user) {
            if (lastError == null && user != null) {
                loadDetail(false);
            }

        }

        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }

    }

    /**
     * Same flow as AddApplauseTask, for the cancel request.
     */
    private class CancelApplauseTask extends ApiRequest<String> {

        public CancelApplauseTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject json) {

            String flag = null;
            try {

                flag = json.getString("info");

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return flag;
        }

        @Override
        public void onSuccess(String user) {
            if (lastError == null && user != null) {
                loadDetail(false);
            }

        }

        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }

    }

    /**
     * After a successful send, it clears the text, hides the keyboard and the compose bar, then
     * reloads so the new comment appears.
     */
    private class SendCommentTask extends ApiRequest<String> {

        public SendCommentTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject json) {

            String info = null;
            try {

                info = json.getString("info");

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return info;
        }

        @Override
        public void onSuccess(String user) {
            if (lastError == null && user != null) {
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

    /**
     * Same as SendCommentTask on success, and also resets replyFlag to "0", so the next send is a
     * new comment unless a row is tapped again.
     */
    private class ReplyCommentTask extends ApiRequest<String> {

        public ReplyCommentTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject json) {

            String info = null;
            try {

                info = json.getString("info");

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return info;
        }

        @Override
        public void onSuccess(String user) {
            if (lastError == null && user != null) {
                replyFlag = "0";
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

    /**
     * A successful delete reloads the detail, so the removed entry drops out of both lists.
     */
    private class DeleteCommentTask extends ApiRequest<String> {

        public DeleteCommentTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject json) {

            String flag = null;
            try {

                flag = json.getString("info");

            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }

            return flag;
        }

        @Override
        public void onSuccess(String user) {
            if (lastError == null && user != null) {
                loadDetail(false);
            }

        }

        @Override
        public void onFailed(VolleyError error) {
            showToast(error.getMessage(), activity);
        }

    }

}
