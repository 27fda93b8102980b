/*
 * Loads one project item's abnormal-status detail from a web API and shows it read-only: status,
 * dates, delay days, the responsible person, up to ten question-content rows, a remark, an image
 * grid and an importance level. onActivityCreated reads the ids from the host activity's intent,
 * binds the views, then sends DetailRequest. That request's parJson builds a ProjectDetail, and
 * its onSuccess stores it in detail and calls displayValues to fill the screen. The status picker
 * writes statusCode, and submitUpdate posts statusCode, questionLevel, the remark text and
 * imagePaths. These fields are shared across the load, the dialog and the submit, so a submit
 * assumes a detail has already loaded.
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
 * Lint's ValidFragment check flags fragments with a non-default constructor, because Android
 * recreates fragments through the public no-argument constructor; this annotation silences that
 * check for the Activity constructor below.
 */
@SuppressLint("ValidFragment")
public class ExceptionDetailFragment extends BaseFragment {

    /**
     * Read from the "project_id" intent extra. It is sent with the detail request and passed on to
     * the policy and history screens; the update request uses the id inside detail instead.
     */
    private String projectId;
    /**
     * Read from the "project_item_id" intent extra and used the same way as projectId.
     */
    private String projectItemId;

    private TextView startTime = null;
    private TextView expectCompleteTime = null;

    private TextView summaryText = null;
    private EditText summaryEdit = null;
    /**
     * Shows the label of the current status. It is set from the loaded status and replaced when
     * the user picks an option in the status dialog.
     */
    private TextView statusText = null;
    /**
     * Clicking it opens the status picker, but displayValues hides it and makes it unfocusable
     * once a detail loads.
     */
    private TextView statusUpdateView = null;

    /**
     * Row containers for the question-content list. Row n shows item n-1, and fillSummaryFields
     * hides the rows past the list size.
     */
    private LinearLayout layoutOne = null;
    private LinearLayout layoutTwo = null;
    private LinearLayout layoutThree = null;
    private LinearLayout layoutFour = null;
    private LinearLayout layoutFive = null;
    private LinearLayout layoutSix = null;
    private LinearLayout layoutSeven = null;
    private LinearLayout layoutEight = null;
    private LinearLayout layoutNine = null;
    private LinearLayout layoutTen = null;

    /**
     * Read-only text for each content row; these are the views displayValues leaves visible.
     */
    private TextView summaryOne = null;
    private TextView summaryTwo = null;
    private TextView summaryThree = null;
    private TextView summaryFour = null;
    private TextView summaryFive = null;
    private TextView summarySix = null;
    private TextView summarySeven = null;
    private TextView summaryEight = null;
    private TextView summaryNine = null;
    private TextView summaryTen = null;

    /**
     * Editable copies of the ten rows. They get the same text as the read-only views but are
     * hidden by displayValues.
     */
    private EditText summaryEditOne = null;
    private EditText summaryEditTwo = null;
    private EditText summaryEditThree = null;
    private EditText summaryEditFour = null;
    private EditText summaryEditFive = null;
    private EditText summarySixEdit = null;
    private EditText summarySevenEdit = null;
    private EditText summaryEditEight = null;
    private EditText summaryEditNine = null;
    private EditText summaryEditTen = null;

    /**
     * Per-row views that displayValues always hides.
     */
    private TextView cancelOne = null;
    private TextView cancelTwo = null;
    private TextView cancelThree = null;
    private TextView cancelFour = null;
    private TextView cancelFive = null;
    private TextView cancelSix = null;
    private TextView cancelSeven = null;
    private TextView cancelEight = null;
    private TextView cancelNine = null;
    private TextView cancelTen = null;

    private TextView responsibleName = null;
    private TextView responsibleTel = null;
    private TextView delayDaysText = null;
    private TextView actualCompletionTime = null;

    /**
     * Three importance rows. Only the matching check view's background changes to the checked
     * radio image; the rows themselves have no case in onClick.
     */
    private LinearLayout generallyImportantLayout = null;
    private LinearLayout importantLayout = null;
    private LinearLayout veryImportantLayout = null;
    private TextView generallyImportantCheck = null;
    private TextView importantCheck = null;
    private TextView veryImportantCheck = null;
    private TextView submitButton = null;
    /**
     * "1", "2" or "3" as copied from the loaded question level. It stays null until a load sets
     * it, and submitUpdate forces it to "0" unless the status is "2" or "3".
     */
    private String questionLevel;
    /**
     * Overwritten by the "title" intent extra in onActivityCreated; an empty or missing extra
     * falls back to a fixed title.
     */
    private String title = "";

    private RelativeLayout responsibleTelLayout = null;
    private LinearLayout gridLayout = null;
    private RelativeLayout historyLayout = null;
    private GridForScroll imageGrid;
    private ImageListAdapter imageAdapter;
    /**
     * Image URLs from the loaded detail, or paths returned by the picker in onActivityResult. It
     * stays null until displayValues runs, and it is the list submitUpdate uploads.
     */
    private List<String> imagePaths;
    /**
     * The last successfully parsed detail. It is null until DetailRequest.onSuccess runs, which
     * the phone click and submitUpdate rely on.
     */
    private ProjectDetail detail;
    /**
     * Question-content strings from the loaded detail. fillSummaryFields maps them onto the ten
     * rows.
     */
    private List<String> contentList;
    private LinearLayout moreLayout, moreOperationContainer;
    private RelativeLayout moreOperationLayout;
    private LinearLayout operationLayout;
    private EditText extraRemarkEdit;

    /**
     * No-argument constructor, the one Android uses when it recreates the fragment.
     */
    public ExceptionDetailFragment() {
        super();// 创建一个空白的Fragment
    }

    /**
     * Stores the host activity in the inherited activity field so later code can read the intent
     * and build dialogs and requests before any load.
     */
    public ExceptionDetailFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * The layout is inflated with a null parent, so the root's XML layout parameters are not
     * applied here; the fragment manager attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.exception_detail_layout, null);
    }

    /**
     * Order matters here: the intent extras are read before anything uses them, and initView must
     * run before loadDetail and setListener because both touch the bound views. The status options
     * are filled before this method returns, so any later click that opens the dialog finds them
     * ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both ids may be null if the starting intent lacks the extras; they are then sent as null
        // request parameters.
        projectId = activity.getIntent().getStringExtra("project_id");
        projectItemId = activity.getIntent().getStringExtra("project_item_id");
        title = activity.getIntent().getStringExtra("title");
        // An empty or missing title falls back to the fixed "详情" (details) title.
        if (StringUtils.isEmpty(title)) {
            setTitle("详情");
        } else {
            setTitle(title);
        }
        initView();
        setLeftBtnVisible();
        setRightBtnVisible();
        setRightBtnText("相关政策");
        loadDetail(true);
        setListener();
        initStatusOptions();
    }

    /**
     * The right header button opens the policy list for the same project and item, forwarding both
     * ids unchanged.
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
     * Binds every view field from the inflated layout. It must run after onCreateView has returned
     * a view, because getView() is null before that. Each cast must match the widget type in the
     * layout, or a ClassCastException is thrown.
     */
    public void initView() {
        View layout = getView();

        // This container is bound by the id textView; onClick matches that same id to open the
        // stage history screen.
        historyLayout = (RelativeLayout) layout
                .findViewById(R.id.textView);
        actualCompletionTime = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_actual_completion_time);
        layoutOne = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_one);
        summaryOne = (TextView) layout
                .findViewById(R.id.exception_detail_layout_problem_summary);
        summaryEditOne = (EditText) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_edit);
        cancelOne = (TextView) layout
                .findViewById(R.id.cancle_one_summary);
        layoutTwo = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_two);
        summaryTwo = (TextView) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_two);
        summaryEditTwo = (EditText) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_edit_two);
        cancelTwo = (TextView) layout
                .findViewById(R.id.cancle_two_summary);
        layoutThree = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_three);
        summaryThree = (TextView) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_three);
        summaryEditThree = (EditText) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_edit_three);
        cancelThree = (TextView) layout
                .findViewById(R.id.cancle_three_summary);
        layoutFour = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_four);
        summaryFour = (TextView) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_four);
        summaryEditFour = (EditText) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_edit_four);
        cancelFour = (TextView) layout
                .findViewById(R.id.cancle_four_summary);
        layoutFive = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_five);
        summaryFive = (TextView) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_five);
        summaryEditFive = (EditText) layout
                .findViewById(R.id.exception_detail_layout_problem_summary_edit_five);
        cancelFive = (TextView) layout
                .findViewById(R.id.cancle_five_summary);
        // Extra remark field; displayValues clears it on every load, and nothing in this class
        // reads it back.
        extraRemarkEdit = (EditText) layout.findViewById(R.id.txt);

        layoutSix = (LinearLayout) layout.findViewById(R.id.exception_detail_layout_six);
        summarySix = (TextView) layout.findViewById(R.id.exception_detail_layout_problem_summary_six);
        summarySixEdit = (EditText) layout.findViewById(R.id.exception_detail_layout_problem_summary_edit_six);
        cancelSix = (TextView) layout.findViewById(R.id.cancle_six_summary);

        layoutSeven = (LinearLayout) layout.findViewById(R.id.exception_detail_layout_seven);
        summarySeven = (TextView) layout.findViewById(R.id.exception_detail_layout_problem_summary_seven);
        summarySevenEdit = (EditText) layout.findViewById(R.id.exception_detail_layout_problem_summary_edit_seven);
        cancelSeven = (TextView) layout.findViewById(R.id.cancle_seven_summary);

        layoutEight = (LinearLayout) layout.findViewById(R.id.exception_detail_layout_eight);
        summaryEight = (TextView) layout.findViewById(R.id.exception_detail_layout_problem_summary_eight);
        summaryEditEight = (EditText) layout.findViewById(R.id.exception_detail_layout_problem_summary_edit_eight);
        cancelEight = (TextView) layout.findViewById(R.id.cancle_eight_summary);

        layoutNine = (LinearLayout) layout.findViewById(R.id.exception_detail_layout_nine);
        summaryNine = (TextView) layout.findViewById(R.id.exception_detail_layout_problem_summary_nine);
        summaryEditNine = (EditText) layout.findViewById(R.id.exception_detail_layout_problem_summary_edit_nine);
        cancelNine = (TextView) layout.findViewById(R.id.cancle_nine_summary);

        layoutTen = (LinearLayout) layout.findViewById(R.id.exception_detail_layout_ten);
        summaryTen = (TextView) layout.findViewById(R.id.exception_detail_layout_problem_summary_ten);
        summaryEditTen = (EditText) layout.findViewById(R.id.exception_detail_layout_problem_summary_edit_ten);
        cancelTen = (TextView) layout.findViewById(R.id.cancle_ten_summary);

        responsibleName = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_responsible_name);
        responsibleTelLayout = (RelativeLayout) layout
                .findViewById(R.id.exception_detail_layout_project_responsible_tel_layout);
        responsibleTel = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_responsible_tel);

        moreLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_more_l);
        moreOperationContainer = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_more_operation_layout_layout);
        moreOperationLayout = (RelativeLayout) layout
                .findViewById(R.id.exception_detail_layout_more_operation_layout);
        operationLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_caozuo_layout);

        // 非常重要，重要，一般重要
        veryImportantLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_very_important_layout);
        importantLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_important_layout);
        generallyImportantLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_generally_important_layout);
        veryImportantCheck = (TextView) layout
                .findViewById(R.id.exception_detail_layout_very_important_check);
        importantCheck = (TextView) layout
                .findViewById(R.id.exception_detail_layout_important_check);
        generallyImportantCheck = (TextView) layout
                .findViewById(R.id.exception_detail_layout_generally_important_check);
        submitButton = (TextView) layout
                .findViewById(R.id.exception_detail_layout_btn);

        statusText = (TextView) layout.findViewById(R.id.exception_detail_layout_project_status);
        statusUpdateView = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_update_status);

        startTime = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_start_time);
        delayDaysText = (TextView) layout
                .findViewById(R.id.good_news_detail_layout_project_number_days);
        expectCompleteTime = (TextView) layout
                .findViewById(R.id.exception_detail_layout_project_expected_completion_time);
        summaryText = (TextView) layout
                .findViewById(R.id.exception_detail_layout_summary);
        summaryEdit = (EditText) layout
                .findViewById(R.id.exception_detail_layout_summary_edit);
        gridLayout = (LinearLayout) layout
                .findViewById(R.id.exception_detail_layout_grid_layout);
        imageGrid = (GridForScroll) layout
                .findViewById(R.id.exception_detail_layout_grid);

        // The adapter starts empty; displayValues hands it the URL list once a detail has loaded.
        imageAdapter = new ImageListAdapter(activity);
        imageGrid.setAdapter(imageAdapter);

        // Any cell opens ImageDetailActivity with the whole image list. The clicked position is
        // not passed, so the viewer receives every path.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // imagePaths is null before the first load and empty when the detail had no
                // images; either case shows the "暂无图片" (no images) toast instead of opening the
                // viewer.
                if (imagePaths != null && imagePaths.size() > 0) {
                    Intent intent = new Intent(activity, ImageDetailActivity.class);
                    // A fresh ProjectDetail carries only the image list, so just that list is
                    // serialized under "entity" rather than the whole loaded detail.
                    ProjectDetail detail = new ProjectDetail();
                    detail.setImageList(imagePaths);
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

    /**
     * Handles only requestCode 2014 with resultCode 2 and reads the "dataList" string-list extra.
     * It assumes data is non-null and that a load has already created imagePaths.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2014 && resultCode == 2) {
            List<String> dataList = data.getStringArrayListExtra("dataList");
            // The list is cleared and refilled in place, so the adapter and submitUpdate see the
            // same list object as before.
            imagePaths.clear();
            imagePaths.addAll(dataList);
            // When fewer than six entries came back, a "camera_default" entry is appended. For
            // example, three returned paths give four entries, while six give six with no extra
            // entry.
            if (imagePaths.size() < 6) {
                imagePaths.add("camera_default");
            }
            imageAdapter.setList(imagePaths);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The fragment itself handles every click and dispatches on the view id in onClick. Ids
     * without a case there reach only BaseFragment.onClick through the super call.
     */
    public void setListener() {
        historyLayout.setOnClickListener(this);
        responsibleTelLayout.setOnClickListener(this);
        veryImportantLayout.setOnClickListener(this);
        importantLayout.setOnClickListener(this);
        generallyImportantLayout.setOnClickListener(this);
        statusUpdateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        moreOperationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, including the ids handled below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.exception_detail_layout_project_update_status://展开项目阶段
                showStatusDialog("选择状态");
                break;
            case R.id.textView:
                Intent intent = new Intent(activity, ProjectStageProHistoryActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", projectItemId);
                startActivity(intent);
                break;
            case R.id.exception_detail_layout_btn:
                submitUpdate();
                break;
            case R.id.exception_detail_layout_project_responsible_tel_layout:
                // detail is null until the first load succeeds, so a tap before then does nothing.
                if (detail != null) {
                    call(detail.getTel(), activity);
                }
                break;

            default:
                break;
        }

    }

    /**
     * The six status choices built by initStatusOptions. A list position in the dialog indexes
     * directly into this list.
     */
    private ArrayList<Attachment> statusOptions;
    private ListView typeListView;
    /**
     * The status sent as project_item_status. displayValues sets it from the loaded status, and a
     * pick in the dialog overwrites it.
     */
    private String statusCode;

    /**
     * Builds a new picker view and adapter on each call, both backed by statusOptions. The item
     * listener is attached after show() because it needs the returned dialog to dismiss itself.
     * Picking an item updates statusText and statusCode only; nothing is sent until submitUpdate
     * runs.
     */
    private void showStatusDialog(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View inputView = inflater.inflate(R.layout.type_picker, null);
        typeListView = (ListView) inputView.findViewById(R.id.type_list);
        final TypeAdapter adapter = new TypeAdapter(activity);
        typeListView.setAdapter(adapter);
        adapter.setList(statusOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(inputView);
        builder.setTitle(title);
        // The single button is labelled "取消" (cancel) and only closes the dialog, leaving
        // statusCode unchanged.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog dialog = builder.show();
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter shows statusOptions, so position i maps to the same Attachment. For
                // example, tapping the third row selects id "3" and shows "延期" (delayed).
                Attachment attachment = statusOptions.get(i);
                statusText.setText(attachment.getName());
                statusCode = attachment.getId();
                dialog.dismiss();
            }
        });
    }

    /**
     * Ids "1" to "6" must match the status codes that displayValues turns back into the same
     * labels. List order sets the dialog order, so reordering changes which id each row position
     * picks.
     */
    private void initStatusOptions() {
        statusOptions = new ArrayList<>();
        Attachment po1 = new Attachment();
        po1.setId("1");
        po1.setName("未开始");
        statusOptions.add(po1);
        Attachment po2 = new Attachment();
        po2.setId("2");
        po2.setName("正在进行");
        statusOptions.add(po2);
        Attachment po3 = new Attachment();
        po3.setId("3");
        po3.setName("延期");
        statusOptions.add(po3);
        Attachment po4 = new Attachment();
        po4.setId("4");
        po4.setName("已完成");
        statusOptions.add(po4);
        Attachment po5 = new Attachment();
        po5.setId("5");
        po5.setName("程序缺失");
        statusOptions.add(po5);
        Attachment po6 = new Attachment();
        po6.setId("6");
        po6.setName("不需进行");
        statusOptions.add(po6);
    }

    // 重置问题级别选项
    public void checkNormal() {
        veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
        importantCheck.setBackgroundResource(R.mipmap.btn_radio);
        generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
    }


    /**
     * 异步请求数据
     */
    private void loadDetail(boolean showWaitDialog) {
        // The parameters carry the logged-in user's id and both intent ids. getUser is given
        // getActivity() here, while submitUpdate passes the stored activity.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", getUser(getActivity()).getUserId());
        map.put("project_id", projectId);
        map.put("project_item_id", projectItemId);
        // retryOnTimeout is true; showWaitDialog controls whether a wait dialog with the loading
        // message appears. The response goes to DetailRequest.parJson and then to onSuccess.
        new DetailRequest(this.activity, getResources().getString(
                R.string.please_wait_a_latter), true, showWaitDialog)
                .getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/abnormalDetail", map);
    }

    /**
     * Expects detail to be non-null; DetailRequest.onSuccess only calls it after a non-null
     * entity. Each call rebuilds imagePaths and every visible field from the current detail, so a
     * repeat load replaces all earlier values.
     */
    public void displayValues() {
        imagePaths = new ArrayList<String>();
        // Only the URL of each image attachment is kept. The grid is shown only when at least one
        // image exists, and otherwise imagePaths stays an empty list.
        if (detail.getImageIdList() != null
                && detail.getImageIdList().size() > 0) {
            for (int i = 0; i < detail.getImageIdList().size(); i++) {
                imagePaths.add(detail.getImageIdList().get(i).getUrl());
            }
            gridLayout.setVisibility(View.VISIBLE);
            imageAdapter.setList(imagePaths);
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.GONE);
            gridLayout.setVisibility(View.GONE);
        }
        // The remark goes into both the hidden edit field and the visible text. submitUpdate later
        // reads the edit field, so the loaded remark is what gets sent back unless it is changed.
        summaryEdit.setText(detail.getRemarkInfo());
        summaryText.setText(detail.getRemarkInfo());
        // An empty remark shows "暂无" (none) in the text view only; the edit field keeps the empty
        // value.
        if (StringUtils.isEmpty(detail.getRemarkInfo())) {
            summaryText.setText("暂无");
        }

        submitButton.setVisibility(View.GONE);
        summaryText.setVisibility(View.VISIBLE);
        summaryEdit.setVisibility(View.GONE);
        contentList = detail.getContentList();
        // Must run after contentList is assigned, because it reads that field rather than a
        // parameter.
        fillSummaryFields();
        submitButton.setVisibility(View.GONE);
        // After filling, every row shows its read-only text and hides the editable copy.
        summaryOne.setVisibility(View.VISIBLE);
        summaryEditOne.setVisibility(View.GONE);
        summaryTwo.setVisibility(View.VISIBLE);
        summaryEditTwo.setVisibility(View.GONE);
        summaryThree.setVisibility(View.VISIBLE);
        summaryEditThree.setVisibility(View.GONE);
        summaryFour.setVisibility(View.VISIBLE);
        summaryEditFour.setVisibility(View.GONE);
        summaryFive.setVisibility(View.VISIBLE);
        summaryEditFive.setVisibility(View.GONE);
        summarySix.setVisibility(View.VISIBLE);
        summarySixEdit.setVisibility(View.GONE);
        summarySeven.setVisibility(View.VISIBLE);
        summarySevenEdit.setVisibility(View.GONE);
        summaryEight.setVisibility(View.VISIBLE);
        summaryEditEight.setVisibility(View.GONE);
        summaryNine.setVisibility(View.VISIBLE);
        summaryEditNine.setVisibility(View.GONE);
        summaryTen.setVisibility(View.VISIBLE);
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

        // Starting statusCode from the loaded status means a submit without a pick sends the
        // current status unchanged.
        statusCode = detail.getStatus();
        String status = "";
        // The question level must be an integer string. A null or non-numeric value counts as
        // zero here. Any level above zero shows the extra section.
        int level = 0;
        try {
            level = Integer.parseInt(detail.getQuestionLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example, a level of "2" shows the extra section and "0" hides it, as does a missing
        // level, which parses as zero.
        if (level > 0) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
        // A status outside "1" to "6" leaves the label empty.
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
        submitButton.setVisibility(View.GONE);
        statusText.setText(status);
        // The status picker trigger is hidden on every load, so the dialog is not reachable from
        // this screen once a detail is shown.
        statusUpdateView.setVisibility(View.GONE);
        statusUpdateView.setFocusable(false);
        actualCompletionTime
                .setText(isTimeNull(detail.getActualCompleteTime()));
        responsibleName.setText(isNullStr(detail.getProjectManager()));
        responsibleTel.setText(isNullStr(detail.getTel()));
        expectCompleteTime.setText(isTimeNull(detail
                .getExpectCompleteTime()));
        startTime.setText(isTimeNull(detail.getStartTime()));

        delayDaysText.setText(detail.getDelayDay());

        // "1" checks the very-important radio, "2" the important one and "3" the
        // generally-important one. Any other value leaves the radios and questionLevel as they
        // were, so a level of "4" shows the extra section but checks no radio.
        if ("3".equals(detail.getQuestionLevel())) {
            questionLevel = "3";
            checkNormal();
            generallyImportantCheck
                    .setBackgroundResource(R.mipmap.btn_radio_check);
        } else if ("2".equals(detail.getQuestionLevel())) {
            questionLevel = "2";
            checkNormal();
            importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
        } else if ("1".equals(detail.getQuestionLevel())) {
            questionLevel = "1";
            checkNormal();
            veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
        }

        // Clears the extra remark box on every load.
        extraRemarkEdit.setText("");
    }

    /**
     * Writes contentList into the ten rows. All twenty text views are cleared first, so a shorter
     * list on a later load leaves no stale text behind.
     */
    private void fillSummaryFields() {
        summaryOne.setText("");
        summaryEditOne.setText("");
        summaryTwo.setText("");
        summaryEditTwo.setText("");
        summaryThree.setText("");
        summaryEditThree.setText("");
        summaryFour.setText("");
        summaryEditFour.setText("");
        summaryFive.setText("");
        summaryEditFive.setText("");
        summarySix.setText("");
        summarySixEdit.setText("");
        summarySeven.setText("");
        summarySevenEdit.setText("");
        summaryEight.setText("");
        summaryEditEight.setText("");
        summaryNine.setText("");
        summaryEditNine.setText("");
        summaryTen.setText("");
        summaryEditTen.setText("");

        // A list of 1 to 10 items fills rows one to n and shows exactly n layouts. For example,
        // three items fill rows one to three and hide rows four to ten. A list longer than ten
        // matches no branch, so every row stays blank and the layouts keep their previous
        // visibility.
        if (contentList != null && contentList.size() >= 1) {
            if (contentList.size() == 1) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));
                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.GONE);
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
                layoutSix.setVisibility(View.GONE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 2) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.GONE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
                layoutSix.setVisibility(View.GONE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 3) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.GONE);
                layoutFive.setVisibility(View.GONE);
                layoutSix.setVisibility(View.GONE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 4) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.GONE);
                layoutSix.setVisibility(View.GONE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 5) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.GONE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 6) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                summarySix.setText(contentList.get(5));
                summarySixEdit.setText(contentList.get(5));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.VISIBLE);
                layoutSeven.setVisibility(View.GONE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 7) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                summarySix.setText(contentList.get(5));
                summarySixEdit.setText(contentList.get(5));

                summarySeven.setText(contentList.get(6));
                summarySevenEdit.setText(contentList.get(6));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.VISIBLE);
                layoutSeven.setVisibility(View.VISIBLE);
                layoutEight.setVisibility(View.GONE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 8) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                summarySix.setText(contentList.get(5));
                summarySixEdit.setText(contentList.get(5));

                summarySeven.setText(contentList.get(6));
                summarySevenEdit.setText(contentList.get(6));

                summaryEight.setText(contentList.get(7));
                summaryEditEight.setText(contentList.get(7));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.VISIBLE);
                layoutSeven.setVisibility(View.VISIBLE);
                layoutEight.setVisibility(View.VISIBLE);
                layoutNine.setVisibility(View.GONE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 9) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                summarySix.setText(contentList.get(5));
                summarySixEdit.setText(contentList.get(5));

                summarySeven.setText(contentList.get(6));
                summarySevenEdit.setText(contentList.get(6));

                summaryEight.setText(contentList.get(7));
                summaryEditEight.setText(contentList.get(7));

                summaryNine.setText(contentList.get(8));
                summaryEditNine.setText(contentList.get(8));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.VISIBLE);
                layoutSeven.setVisibility(View.VISIBLE);
                layoutEight.setVisibility(View.VISIBLE);
                layoutNine.setVisibility(View.VISIBLE);
                layoutTen.setVisibility(View.GONE);
            } else if (contentList.size() == 10) {
                summaryOne.setText(contentList.get(0));
                summaryEditOne.setText(contentList.get(0));

                summaryTwo.setText(contentList.get(1));
                summaryEditTwo.setText(contentList.get(1));

                summaryThree.setText(contentList.get(2));
                summaryEditThree.setText(contentList.get(2));

                summaryFour.setText(contentList.get(3));
                summaryEditFour.setText(contentList.get(3));

                summaryFive.setText(contentList.get(4));
                summaryEditFive.setText(contentList.get(4));

                summarySix.setText(contentList.get(5));
                summarySixEdit.setText(contentList.get(5));

                summarySeven.setText(contentList.get(6));
                summarySevenEdit.setText(contentList.get(6));

                summaryEight.setText(contentList.get(7));
                summaryEditEight.setText(contentList.get(7));

                summaryNine.setText(contentList.get(8));
                summaryEditNine.setText(contentList.get(8));

                summaryTen.setText(contentList.get(9));
                summaryEditTen.setText(contentList.get(9));

                layoutOne.setVisibility(View.VISIBLE);
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                layoutFour.setVisibility(View.VISIBLE);
                layoutFive.setVisibility(View.VISIBLE);
                layoutSix.setVisibility(View.VISIBLE);
                layoutSeven.setVisibility(View.VISIBLE);
                layoutEight.setVisibility(View.VISIBLE);
                layoutNine.setVisibility(View.VISIBLE);
                layoutTen.setVisibility(View.VISIBLE);
            }
        } else {
            layoutOne.setVisibility(View.VISIBLE);
            layoutTwo.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
            layoutFour.setVisibility(View.GONE);
            layoutFive.setVisibility(View.GONE);
            layoutSix.setVisibility(View.GONE);
            layoutSeven.setVisibility(View.GONE);
            layoutEight.setVisibility(View.GONE);
            layoutNine.setVisibility(View.GONE);
            layoutTen.setVisibility(View.GONE);
            summaryOne.setText("暂无");
            summaryEditOne.setText("");
        }
    }

    /**
     * Sends the current status, level, remark and image list as a file-upload post. Expects detail
     * to be non-null, because the project ids come from it rather than from the intent fields.
     */
    private void submitUpdate() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", getUser(activity).getUserId());
        paramMap.put("project_id", detail.getProjectId());
        paramMap.put("project_item_id", detail.getProjectItemId());
        // A question level only applies to status "2" (in progress) or "3" (delayed). For example,
        // statusCode "4" with questionLevel "1" sends "0", while statusCode "3" keeps "1".
        if (!"2".equals(statusCode) && !"3".equals(statusCode)) {
            questionLevel = "0";
        }
        paramMap.put("project_item_status", statusCode);
        paramMap.put("question_level", questionLevel);
        // The remark comes from the hidden edit field, which holds the loaded remark, trimmed of
        // surrounding whitespace.
        paramMap.put("remarks", summaryEdit.getText().toString().trim());
        // imagePaths is passed as the file list, whether it holds URLs from the load or paths from
        // onActivityResult. On success the response goes to UpdateStatusRequest.
        new UpdateStatusRequest(this.activity, getResources().getString(
                R.string.please_wait_a_latter), true, true).postFile("http://api.example/index.php?s=/Jmobile/ItemInfo/updateItemStatus", imagePaths, paramMap);
    }

    /**
     * Turns the detail response into a ProjectDetail and hands it to the fragment, writing the
     * outer detail field and refreshing the screen.
     */
    private class DetailRequest extends ApiRequest<ProjectDetail> {

        public DetailRequest(Activity activity, String loadingMessage,
                             boolean retryOnTimeout, boolean showWaitDialog) {
            super(activity, loadingMessage, retryOnTimeout, showWaitDialog);
        }

        /**
         * Fields are read from the "data" object in a fixed order. The first missing key throws a
         * JSONException that ends parsing, and the partly filled detail is still returned. For
         * example, if "status" is absent, status and every field after it stay unset.
         */
        @Override
        public ProjectDetail parJson(JSONObject response) {
            ProjectDetail detail = new ProjectDetail();
            try {
                JSONObject dataObject = response.getJSONObject("data");
                detail.setProjectId(dataObject.getString("project_id"));
                detail.setProjectItemId(dataObject.getString("project_item_id"));
                detail.setProjectManager(dataObject.getString("project_manager"));
                detail.setTel(dataObject.getString("tel"));
                detail.setStartTime(dataObject.getString("start_time"));
                detail.setExpectCompleteTime(dataObject
                        .getString("expect_complete_time"));
                detail.setRemarkInfo(dataObject.getString("remark_info"));
                detail.setDelayDay(dataObject.getString("delay_day"));
                detail.setStatus(dataObject.getString("status"));
                detail.setPicPermission(dataObject.getString("pic_permission"));
                detail.setRemarkPermission(dataObject
                        .getString("remark_permission"));
                detail.setStatusPermission(dataObject
                        .getString("status_permission"));
                detail.setQuestionLevel(dataObject.getString("question_level"));
                detail.setRemarkInfo(dataObject.getString("remark_info"));
                // The isNull and empty-string checks mean an absent, null or empty
                // "question_content" leaves the content list unset, which fillSummaryFields shows
                // as one placeholder row.
                if (!dataObject.isNull("question_content") && !StringUtils.isEmpty(dataObject.getString("question_content"))) {
                    List<String> contentList = new ArrayList<String>();
                    JSONArray array = dataObject.getJSONArray("question_content");
                    for (int i = 0; i < array.length(); i++) {
                        contentList.add(array.getString(i));
                    }
                    detail.setContentList(contentList);
                }

                // finish_time is read after the content list, so a bad question_content value also
                // leaves the actual completion time unset.
                detail.setActualCompleteTime(dataObject
                        .getString("finish_time"));
                // Each image entry must be an object with "id" and "url"; a missing key in any
                // entry stops parsing, and the images collected so far are not stored.
                if (!dataObject.isNull("image") && !StringUtils.isEmpty(dataObject.getString("image"))) {
                    List<Attachment> imageList = new ArrayList<Attachment>();
                    JSONArray List = dataObject.getJSONArray("image");
                    for (int i = 0; i < List.length(); i++) {
                        JSONObject idObject = List.getJSONObject(i);
                        Attachment attach = new Attachment();
                        attach.setId(idObject.getString("id"));
                        attach.setUrl(idObject.getString("url"));
                        imageList.add(attach);
                    }
                    detail.setImageIdList(imageList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // parJson never returns null, even after a parse failure, so onSuccess receives an
            // object whose fields may be partly unset.
            return detail;
        }

        /**
         * The new entity replaces any earlier detail before the screen is redrawn from it.
         */
        @Override
        public void onSuccess(ProjectDetail entity) {
            if (entity != null) {
                detail = entity;
                displayValues();
            }
        }

        /**
         * Nothing is done here on failure; the previous detail and screen contents stay as they
         * were.
         */
        @Override
        public void onFailed(VolleyError lastError) {
        }

    }

    /**
     * The result is the server's "info" message. A successful update closes the host activity.
     */
    private class UpdateStatusRequest extends ApiRequest<String> {

        public UpdateStatusRequest(Activity activity, String loadingMessage,
                                   boolean retryOnTimeout, boolean showWaitDialog) {
            super(activity, loadingMessage, retryOnTimeout, showWaitDialog);
        }

        /**
         * A missing "info" key returns null and records a VolleyError on the request, which keeps
         * onSuccess from treating the call as done.
         */
        @Override
        public String parJson(JSONObject response) {
            String message = null;
            try {
                message = response.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                this.lastError = new VolleyError("JSON解析错误");
            }
            return message;
        }

        @Override
        public void onSuccess(String entity) {
            // Both checks must pass: no parse error and a non-null message. Then a "更新成功" (update
            // succeeded) toast is shown and the host activity is finished, which closes this
            // screen.
            if (this.lastError == null && entity != null) {
                ExceptionDetailFragment.this.showToast("更新成功", this.activity);
                this.activity.finish();
            }
        }

        /**
         * Failure is left entirely to ApiRequest; the screen stays open with its current values.
         */
        @Override
        public void onFailed(VolleyError lastError) {
        }
    }

}
