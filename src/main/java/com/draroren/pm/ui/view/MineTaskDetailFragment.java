/*
 * Shows one project item's details and lets the user change its status, problem level, up to ten
 * problem notes, a remark and up to six images, then posts the changes. onActivityCreated reads
 * the item ids from the host activity's intent, binds views in initView, and starts a
 * ProjectDetailTask whose onSuccess stores projectDetail and calls displayValues, where the
 * server's permission flags decide which parts are editable. Submitting runs
 * compressSelectedImages on a worker thread, which fills compressedPaths and then posts message 1
 * to messageHandler; that handler calls submitStatusUpdate, which sends the form and files through
 * a StatusUpdateTask and closes the activity on success. imagePaths, problemSummaries,
 * deletedImageIds, questionLevel and status are shared between the click handlers and the submit
 * step, and imagePaths can carry a trailing "camera_default" placeholder that opens the photo
 * picker when tapped.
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
 * Lint flags fragments with a non-default constructor; this annotation silences that check for the
 * Activity-taking constructor below.
 */
@SuppressLint("ValidFragment")
public class MineTaskDetailFragment extends BaseFragment {

    /**
     * Bound to the view with id R.id.textView; the matching case in onClick opens the stage
     * history screen for this item.
     */
    private RelativeLayout historyLayout;
    private RelativeLayout moreOperationLayout;
    private TextView moreOperationCancel;

    /**
     * Each numbered group of four fields, from 1 to 10, forms one problem row: a layout whose
     * visibility marks the row as in use, a read-only text, an edit field, and a remove button.
     * displayValues shows either the text or the edit field depending on the status permission,
     * and collectProblemSummaries and refreshProblemSummaries move text between these rows and
     * problemSummaries.
     */
    private TextView problemSummary1;
    private LinearLayout detailLayout1;
    private TextView cancelSummary1;

    private LinearLayout detailLayout2;
    private TextView problemSummary2;
    private EditText problemSummaryEdit2;
    private TextView cancelSummary2;

    private LinearLayout detailLayout3;
    private TextView problemSummary3;
    private EditText problemSummaryEdit3;
    private TextView cancelSummary3;

    private LinearLayout detailLayout4;
    private TextView problemSummary4;
    private EditText problemSummaryEdit4;
    private TextView cancelSummary4;

    private LinearLayout detailLayout5;
    private TextView problemSummary5;
    private EditText problemSummaryEdit5;
    private TextView cancelSummary5;

    private LinearLayout detailLayout6;
    private TextView problemSummary6;
    private EditText problemSummaryEdit6;
    private TextView cancelSummary6;

    private LinearLayout detailLayout7;
    private TextView problemSummary7;
    private EditText problemSummaryEdit7;
    private TextView cancelSummary7;

    private LinearLayout detailLayout8;
    private TextView problemSummary8;
    private EditText problemSummaryEdit8;
    private TextView cancelSummary8;

    private LinearLayout detailLayout9;
    private TextView problemSummary9;
    private EditText problemSummaryEdit9;
    private TextView cancelSummary9;

    private LinearLayout detailLayout10;
    private TextView problemSummary10;
    private EditText problemSummaryEdit10;
    private TextView cancelSummary10;

    /**
     * Reveals the next hidden problem row when clicked; it is hidden once row 10 is shown, which
     * caps the rows at ten.
     */
    private LinearLayout addButtonLayout;

    private TextView responsibleTel;
    /**
     * Renders imagePaths in the image grid; it is handed the current list through setList whenever
     * the list reference is replaced.
     */
    private ImageListAdapter imageAdapter;

    /**
     * The three priority options; clicking one sets questionLevel to "1", "2" or "3" and marks
     * only that option's check view.
     */
    private LinearLayout veryImportantLayout;
    private LinearLayout importantLayout;
    private LinearLayout generallyImportantLayout;

    private TextView veryImportantCheck;
    private TextView importantCheck;
    private TextView generallyImportantCheck;

    /**
     * Null until the detail request succeeds; the phone click, the image-removal loop and
     * submitStatusUpdate all read from it.
     */
    private ProjectDetail projectDetail;

    private EditText problemSummaryEdit1;

    private TextView responsibleName;
    private RelativeLayout responsibleTelLayout;
    private TextView moreOperationImg;
    private LinearLayout moreOperationLayoutLayout;
    private LinearLayout operationLayout;
    private TextView projectStatus;
    private TextView projectUpdateStatus;
    /**
     * Server status id as a string, "1" to "6", taken from the detail response and overwritten
     * when the user picks from the status dialog; submitStatusUpdate sends it and also uses it to
     * decide the problem level.
     */
    private String status;
    private TextView expectedCompletionTime;
    private TextView projectNumberDays;
    private TextView startTime;

    /**
     * Server image URLs followed by locally picked paths, plus an optional "camera_default" entry
     * at the end; null until displayValues builds it, and capped at six entries by choisePhoto,
     * the grid click handler and onActivityResult.
     */
    private List<String> imagePaths;
    /**
     * Both ids come from the intent extras and are sent with the detail request and passed to the
     * history screen.
     */
    private String projectId;
    private String title;
    private LinearLayout imageGridLayout;
    private GridForScroll imageGrid;

    //问题等级
    private String questionLevel = "0";
    /**
     * Comma-terminated ids of server images the user removed, for example "12,15," after removing
     * two server images; sent as del_pic_ids on submit.
     */
    private String deletedImageIds = "";

    private ListView typeListView;
    /**
     * The six fixed status choices built by initStatusOptions and shown by showTypePicker.
     */
    private ArrayList<Attachment> typeItems;
    private WaitDialog waitDialog;
    /**
     * Written by the compression thread and read on the main thread only after messageHandler
     * receives message 1, so the handler's message is what orders the two accesses.
     */
    private ArrayList<String> compressedPaths = new ArrayList<>();
    private EditText summaryEdit;
    private TextView remarkText;
    /**
     * Snapshot of the text in the visible problem rows, in row order; rebuilt by
     * collectProblemSummaries before each edit or submit.
     */
    private List<String> problemSummaries;
    private String projectItemId;

    /**
     * Matches a single character from the common CJK ideograph block; isContainsChinese uses it to
     * decide whether a picked image is uploaded as-is instead of being re-encoded.
     */
    private String chineseRegex = "[\u4e00-\u9fa5]";
    private Pattern chinesePattern = Pattern.compile(chineseRegex);

    /**
     * No-argument form used when the framework re-creates the fragment; in that case the activity
     * field is not set by this class.
     */
    public MineTaskDetailFragment() {
    }

    /**
     * Stores the host Activity in the inherited field that every method here uses for intents,
     * dialogs and requests.
     */
    public MineTaskDetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.mine_task_detail_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing or empty "title" extra falls back to the fixed default title text.
        projectId = activity.getIntent().getStringExtra("project_id");
        projectItemId = activity.getIntent().getStringExtra("project_item_id");
        title = activity.getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(title)) {
            setTitle("详情");
        } else {
            setTitle(title);
        }
        initView();
        setLeftBtnVisible();
        setRightBtnText("提交");
        requestDetail(true);
        setListener();
        initStatusOptions();

    }

    @Override
    public void rightBtnOnclick() {
        super.rightBtnOnclick();
        waitDialog.show();
        compressSelectedImages();
    }

    /**
     * Called from onActivityCreated, after onCreateView has returned the layout, so getView is the
     * inflated root here.
     */
    public void initView() {

        View view = getView();

        problemSummaries = new ArrayList<>();
        // The wait dialog can be cancelled, but the cancel listener does nothing, so cancelling
        // only hides the dialog; the compression thread keeps running and still triggers
        // submitStatusUpdate when it finishes.
        waitDialog = new WaitDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        waitDialog.setWaitText("正在压缩图片，请稍候...");
        waitDialog.setCancelable(true);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        // The id R.id.textView here must stay in step with the first case in onClick, which
        // dispatches on the same id.
        historyLayout = (RelativeLayout) view.findViewById(R.id.textView);
        moreOperationCancel = (TextView) view.findViewById(R.id.mine_task_detail_layout_more_operation_cancel);

        detailLayout1 = (LinearLayout) view.findViewById(R.id.detail_layout_one);
        problemSummary1 = (TextView) view.findViewById(R.id.mine_task_detail_layout_problem_summary);
        problemSummaryEdit1 = (EditText) view.findViewById(R.id.mine_task_detail_layout_problem_summary_edit);
        cancelSummary1 = (TextView) view.findViewById(R.id.cancle_one_summary);


        detailLayout2 = (LinearLayout) view.findViewById(R.id.detail_layout_two);
        problemSummary2 = (TextView) view.findViewById(R.id.detail_layout_problem_summary_two);
        problemSummaryEdit2 = (EditText) view.findViewById(R.id.detail_layout_problem_summary_edit_two);
        cancelSummary2 = (TextView) view.findViewById(R.id.cancle_two_summary);


        detailLayout3 = (LinearLayout) view.findViewById(R.id.detail_layout_three);
        problemSummary3 = (TextView) view.findViewById(R.id.detail_layout_problem_summary_three);
        problemSummaryEdit3 = (EditText) view.findViewById(R.id.detail_layout_problem_summary_edit_three);
        cancelSummary3 = (TextView) view.findViewById(R.id.cancle_three_summary);

        detailLayout4 = (LinearLayout) view.findViewById(R.id.detail_layout_four);
        problemSummary4 = (TextView) view.findViewById(R.id.detail_layout_problem_summary_four);
        problemSummaryEdit4 = (EditText) view.findViewById(R.id.detail_layout_problem_summary_edit_four);
        cancelSummary4 = (TextView) view.findViewById(R.id.cancle_four_summary);

        detailLayout5 = (LinearLayout) view.findViewById(R.id.detail_layout_five);
        problemSummary5 = (TextView) view.findViewById(R.id.detail_layout_problem_summary_five);
        problemSummaryEdit5 = (EditText) view.findViewById(R.id.detail_layout_problem_summary_edit_five);
        cancelSummary5 = (TextView) view.findViewById(R.id.cancle_five_summary);

        detailLayout6 = (LinearLayout) view.findViewById(R.id.exception_detail_layout_six);
        problemSummary6 = (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_six);
        problemSummaryEdit6 = (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_six);
        cancelSummary6 = (TextView) view.findViewById(R.id.cancle_six_summary);

        detailLayout7 = (LinearLayout) view.findViewById(R.id.exception_detail_layout_seven);
        problemSummary7 = (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_seven);
        problemSummaryEdit7 = (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_seven);
        cancelSummary7 = (TextView) view.findViewById(R.id.cancle_seven_summary);

        detailLayout8 = (LinearLayout) view.findViewById(R.id.exception_detail_layout_eight);
        problemSummary8 = (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_eight);
        problemSummaryEdit8 = (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_eight);
        cancelSummary8 = (TextView) view.findViewById(R.id.cancle_eight_summary);

        detailLayout9 = (LinearLayout) view.findViewById(R.id.exception_detail_layout_nine);
        problemSummary9 = (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_nine);
        problemSummaryEdit9 = (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_nine);
        cancelSummary9 = (TextView) view.findViewById(R.id.cancle_nine_summary);

        detailLayout10 = (LinearLayout) view.findViewById(R.id.exception_detail_layout_ten);
        problemSummary10 = (TextView) view.findViewById(R.id.exception_detail_layout_problem_summary_ten);
        problemSummaryEdit10 = (EditText) view.findViewById(R.id.exception_detail_layout_problem_summary_edit_ten);
        cancelSummary10 = (TextView) view.findViewById(R.id.cancle_ten_summary);

        addButtonLayout = (LinearLayout) view.findViewById(R.id.add_one);

        responsibleName = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_responsible_name);
        responsibleTelLayout = (RelativeLayout) view.findViewById(R.id.mine_task_detail_layout_project_responsible_tel_layout);
        responsibleTel = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_responsible_tel);

        moreOperationImg = (TextView) view.findViewById(R.id.mine_task_detail_layout_more_operation_img);
        moreOperationLayoutLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_more_operation_layout_layout);
        moreOperationLayout = (RelativeLayout) view.findViewById(R.id.mine_task_detail_layout_more_operation_layout);
        operationLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_caozuo_layout);

        veryImportantLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_very_important_layout);
        importantLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_important_layout);
        generallyImportantLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_generally_important_layout);
        veryImportantCheck = (TextView) view.findViewById(R.id.mine_task_detail_layout_very_important_check);
        importantCheck = (TextView) view.findViewById(R.id.mine_task_detail_layout_important_check);
        generallyImportantCheck = (TextView) view.findViewById(R.id.mine_task_detail_layout_generally_important_check);

        projectStatus = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_status);
        projectUpdateStatus = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_update_status);

        startTime = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_start_time);
        projectNumberDays = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_number_days);
        expectedCompletionTime = (TextView) view.findViewById(R.id.mine_task_detail_layout_project_expected_completion_time);

        remarkText = (TextView) view.findViewById(R.id.mine_task_detail_layout_summary);
        summaryEdit = (EditText) view.findViewById(R.id.mine_task_detail_layout_summary_edit);

        imageGridLayout = (LinearLayout) view.findViewById(R.id.mine_task_detail_layout_grid_layout);
        imageGrid = (GridForScroll) view.findViewById(R.id.mine_task_detail_layout_grid);

        // One adapter instance lives for the fragment's lifetime; displayValues and
        // onActivityResult give it the latest imagePaths list.
        imageAdapter = new ImageListAdapter(activity);
        imageGrid.setAdapter(imageAdapter);

        // Tapping the trailing placeholder opens the picker; tapping any other cell removes that
        // image from imagePaths and, when it is a server image, records its id for deletion.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // The placeholder only counts when it is in the last cell, which is where
                // displayValues and onActivityResult put it.
                if (position == arg0.getCount() - 1 && "camera_default".equals(imagePaths.get(position))) {
                    selectPhoto();
                } else {

                    // A full grid of six real images has no placeholder, so after removing one the
                    // placeholder is appended to let the user add again. Example: [a,b,c,d,e,f],
                    // tap c, giving [a,b,d,e,f,camera_default].
                    if (imagePaths.size() == 6 && !"camera_default".equals(imagePaths.get(5))) {

                        // Compares the tapped entry with every server image URL and appends each
                        // matching id plus a comma to deletedImageIds; a locally picked path
                        // matches none and is simply dropped from the list.
                        for (int i = 0; projectDetail.getImageIdList() != null && i < projectDetail.getImageIdList().size(); i++) {
                            if (imagePaths.get(position).equals(projectDetail.getImageIdList().get(i).getUrl())) {
                                deletedImageIds += projectDetail.getImageIdList().get(i).getId() + ",";
                            }
                        }
                        imagePaths.remove(position);
                        imagePaths.add("camera_default");


                    } else {
                        // Here a placeholder is already present or the list is short, so the entry
                        // is only removed. Example: [u1,u2,camera_default], tap u1, giving
                        // [u2,camera_default].
                        for (int i = 0; projectDetail.getImageIdList() != null && i < projectDetail.getImageIdList().size(); i++) {
                            if (imagePaths.get(position).equals(projectDetail.getImageIdList().get(i).getUrl())) {
                                deletedImageIds += projectDetail.getImageIdList().get(i).getId() + ",";
                            }
                        }
                        imagePaths.remove(position);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void choisePhoto() {
        File rootAppFile = new File(appDir);

        File pmFile = new File(pmDir);

        // The root directory is created first because mkdir creates only the last path level, so
        // the nested directory needs its parent to exist.
        if (!rootAppFile.exists()) {
            rootAppFile.mkdir();
        }

        if (!pmFile.exists()) {
            pmFile.mkdir();
        }

        // Six is the image limit shared with the grid click handler and onActivityResult.
        int num = 6;

        if (imagePaths != null) {
            num = num - filterPickedPaths(imagePaths).size();
        }

        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", num);
        startActivityForResult(intent, 2017);
    }


    /**
     * Returns a new list holding the entries whose text does not contain "default", which drops
     * the "camera_default" placeholder; a null input yields an empty list, and the input list is
     * left unchanged.
     */
    private ArrayList<String> filterPickedPaths(List<String> paths) {
        ArrayList<String> pickedPaths = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (!path.contains("default")) {
                    pickedPaths.add(path);
                }
            }
        }
        return pickedPaths;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only picker results with the matching request code, an OK result and data are handled; a
        // cancelled picker leaves the grid as it was.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns its chosen file paths under the "picker_result" key.
            ArrayList<String> selectPaths = data.getStringArrayListExtra("picker_result");
            //选择的图片列表
            if (imagePaths != null) {
                // The placeholder is stripped before appending so new paths follow the existing
                // images and the placeholder can be added back at the end. Example:
                // [u1,camera_default] plus [p1,p2] becomes [u1,p1,p2], then
                // [u1,p1,p2,camera_default].
                imagePaths = filterPickedPaths(imagePaths);
                imagePaths.addAll(selectPaths);
            }

            // The placeholder is added back only while fewer than six images are held, so a full
            // grid shows no add cell.
            if (imagePaths.size() < 6) {
                imagePaths.add("camera_default");
            }

            // filterPickedPaths produced a new list, so the adapter must be given the new
            // reference, not just notified.
            imageAdapter.setList(imagePaths);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers this fragment as the click handler for every interactive view; onClick tells them
     * apart by view id.
     */
    public void setListener() {

        historyLayout.setOnClickListener(this);
        cancelSummary1.setOnClickListener(this);
        cancelSummary2.setOnClickListener(this);
        cancelSummary3.setOnClickListener(this);
        cancelSummary4.setOnClickListener(this);
        cancelSummary5.setOnClickListener(this);
        cancelSummary6.setOnClickListener(this);
        cancelSummary7.setOnClickListener(this);
        cancelSummary8.setOnClickListener(this);
        cancelSummary9.setOnClickListener(this);
        cancelSummary10.setOnClickListener(this);
        addButtonLayout.setOnClickListener(this);

        responsibleTelLayout.setOnClickListener(this);
        veryImportantLayout.setOnClickListener(this);
        importantLayout.setOnClickListener(this);
        generallyImportantLayout.setOnClickListener(this);

        projectUpdateStatus.setOnClickListener(this);
        moreOperationLayout.setOnClickListener(this);
        moreOperationCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.textView:
                // Opens the history screen for the same project and item ids this fragment was
                // started with.
                Intent intent = new Intent(activity, ProjectStageProHistoryActivity.class);
                intent.putExtra("project_id", projectId);
                intent.putExtra("project_item_id", projectItemId);
                startActivity(intent);
                break;

            // Removing row 1 when rows 2 through 5 are all hidden resets the whole problem section
            // instead of leaving no rows; otherwise row 1 is removed and the later rows shift up.
            case R.id.cancle_one_summary:

                if (detailLayout2.getVisibility() == View.GONE
                        && detailLayout3.getVisibility() == View.GONE
                        && detailLayout4.getVisibility() == View.GONE
                        && detailLayout5.getVisibility() == View.GONE) {

                    // The reset clears the level to "0", unchecks all priority options, empties
                    // problemSummaries and every edit field, collapses the operations panel, and
                    // leaves only row 1 visible.
                    questionLevel = "0";

                    checkNormal();

                    problemSummaries.clear();
                    operationLayout.setVisibility(View.GONE);
                    moreOperationCancel.setVisibility(View.GONE);
                    moreOperationImg.setBackgroundResource(R.mipmap.detail_right_btn);

                    problemSummaryEdit1.setText("");
                    problemSummaryEdit2.setText("");
                    problemSummaryEdit3.setText("");
                    problemSummaryEdit4.setText("");
                    problemSummaryEdit5.setText("");
                    problemSummaryEdit6.setText("");
                    problemSummaryEdit7.setText("");
                    problemSummaryEdit8.setText("");
                    problemSummaryEdit9.setText("");
                    problemSummaryEdit10.setText("");

                    detailLayout1.setVisibility(View.VISIBLE);
                    detailLayout2.setVisibility(View.GONE);
                    detailLayout3.setVisibility(View.GONE);
                    detailLayout4.setVisibility(View.GONE);
                    detailLayout5.setVisibility(View.GONE);
                    detailLayout6.setVisibility(View.GONE);
                    detailLayout7.setVisibility(View.GONE);
                    detailLayout8.setVisibility(View.GONE);
                    detailLayout9.setVisibility(View.GONE);
                    detailLayout10.setVisibility(View.GONE);
                } else {
                    // Snapshots the visible rows before removing, so text typed into the other
                    // rows survives the redraw. Example: rows [A,B,C] become [B,C], so rows 1 and
                    // 2 show B and C and row 3 is hidden.
                    collectProblemSummaries();
                    problemSummaryEdit2.setText("");

                    problemSummaries.remove(0);
                    refreshProblemSummaries();
                }
                break;

            // Each remove button follows the same pattern: snapshot the visible rows, drop the
            // entry at the row's index (row 2 is index 1), and redraw. The index matches the row
            // because visible rows are contiguous from row 1, since add_one reveals them in order
            // and refreshProblemSummaries hides the tail.
            case R.id.cancle_two_summary:
                collectProblemSummaries();
                problemSummaryEdit2.setText("");
                problemSummaries.remove(1);
                refreshProblemSummaries();
                break;

            case R.id.cancle_three_summary:
                collectProblemSummaries();
                problemSummaryEdit3.setText("");
                problemSummaries.remove(2);
                refreshProblemSummaries();
                break;

            case R.id.cancle_four_summary:
                collectProblemSummaries();
                problemSummaryEdit4.setText("");
                problemSummaries.remove(3);
                refreshProblemSummaries();
                break;

            case R.id.cancle_five_summary:
                collectProblemSummaries();
                problemSummaryEdit5.setText("");
                problemSummaries.remove(4);
                refreshProblemSummaries();
                break;

            case R.id.cancle_six_summary:
                collectProblemSummaries();
                problemSummaryEdit6.setText("");
                problemSummaries.remove(5);
                refreshProblemSummaries();
                break;
            case R.id.cancle_seven_summary:
                collectProblemSummaries();
                problemSummaryEdit7.setText("");
                problemSummaries.remove(6);
                refreshProblemSummaries();
                break;
            case R.id.cancle_eight_summary:
                collectProblemSummaries();
                problemSummaryEdit8.setText("");
                problemSummaries.remove(7);
                refreshProblemSummaries();
                break;
            case R.id.cancle_nine_summary:
                collectProblemSummaries();
                problemSummaryEdit9.setText("");
                problemSummaries.remove(8);
                refreshProblemSummaries();
                break;
            case R.id.cancle_ten_summary:
                collectProblemSummaries();
                problemSummaryEdit10.setText("");
                problemSummaries.remove(9);
                refreshProblemSummaries();
                break;

            // Does nothing until the detail request has succeeded and projectDetail is set.
            case R.id.mine_task_detail_layout_project_responsible_tel_layout:
                if (projectDetail != null) {
                    String tel = projectDetail.getTel();
                    call(tel, activity);
                }
                break;

            // Opens the status dialog; its item click writes both the label shown and the status
            // id that is sent.
            case R.id.mine_task_detail_layout_project_update_status:
                showTypePicker("选择状态");
                break;

            // Toggles the operations panel, showing its cancel action and a down-arrow icon while
            // open and a right-arrow icon while closed.
            case R.id.mine_task_detail_layout_more_operation_layout:
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    operationLayout.setVisibility(View.GONE);
                    moreOperationCancel.setVisibility(View.GONE);
                    moreOperationImg.setBackgroundResource(R.mipmap.detail_right_btn);
                } else {
                    operationLayout.setVisibility(View.VISIBLE);
                    moreOperationCancel.setVisibility(View.VISIBLE);
                    moreOperationImg.setBackgroundResource(R.mipmap.detail_down_btn);
                }
                break;

            // Same full reset as removing row 1 when it is the only row: level "0", no priority
            // checked, all rows cleared, and only row 1 shown.
            case R.id.mine_task_detail_layout_more_operation_cancel:
                questionLevel = "0";

                checkNormal();

                problemSummaries.clear();

                operationLayout.setVisibility(View.GONE);
                moreOperationCancel.setVisibility(View.GONE);
                moreOperationImg.setBackgroundResource(R.mipmap.detail_right_btn);

                problemSummaryEdit1.setText("");
                problemSummaryEdit2.setText("");
                problemSummaryEdit3.setText("");
                problemSummaryEdit4.setText("");
                problemSummaryEdit5.setText("");
                problemSummaryEdit6.setText("");
                problemSummaryEdit7.setText("");
                problemSummaryEdit8.setText("");
                problemSummaryEdit9.setText("");
                problemSummaryEdit10.setText("");

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.GONE);
                detailLayout3.setVisibility(View.GONE);
                detailLayout4.setVisibility(View.GONE);
                detailLayout5.setVisibility(View.GONE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                break;

            // checkNormal unchecks all three options first, so exactly one option looks selected
            // after each click.
            case R.id.mine_task_detail_layout_very_important_layout:
                questionLevel = "1";
                checkNormal();
                veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
                break;

            case R.id.mine_task_detail_layout_important_layout:
                questionLevel = "2";
                checkNormal();
                importantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
                break;

            case R.id.mine_task_detail_layout_generally_important_layout:
                questionLevel = "3";
                checkNormal();
                generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio_check);
                break;

            // Reveals the first hidden row among rows 2 to 10, in order; when row 10 is revealed
            // the add button hides itself, and if every row is already shown the click changes
            // nothing.
            case R.id.add_one:
                if (detailLayout2.getVisibility() == View.GONE) {
                    detailLayout2.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout3.getVisibility() == View.GONE) {
                    detailLayout3.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout4.getVisibility() == View.GONE) {
                    detailLayout4.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout5.getVisibility() == View.GONE) {
                    detailLayout5.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout6.getVisibility() == View.GONE) {
                    detailLayout6.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout7.getVisibility() == View.GONE) {
                    detailLayout7.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout8.getVisibility() == View.GONE) {
                    detailLayout8.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout9.getVisibility() == View.GONE) {
                    detailLayout9.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.VISIBLE);
                } else if (detailLayout10.getVisibility() == View.GONE) {
                    detailLayout10.setVisibility(View.VISIBLE);
                    addButtonLayout.setVisibility(View.GONE);
                }
                break;
            // Same action as the title bar's submit button: show the wait dialog and start
            // compression.
            case R.id.mine_task_detail_layout_btn:
                waitDialog.show();
                compressSelectedImages();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds problemSummaries from the visible rows in row order, skipping hidden rows, so the
     * list size equals the number of visible rows; empty text is kept as an empty string.
     */
    private void collectProblemSummaries() {
        problemSummaries.clear();
        if (detailLayout1.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit1.getText().toString());
        }

        if (detailLayout2.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit2.getText().toString());
        }

        if (detailLayout3.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit3.getText().toString());
        }

        if (detailLayout4.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit4.getText().toString());
        }

        if (detailLayout5.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit5.getText().toString());
        }

        if (detailLayout6.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit6.getText().toString());
        }

        if (detailLayout7.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit7.getText().toString());
        }

        if (detailLayout8.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit8.getText().toString());
        }

        if (detailLayout9.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit9.getText().toString());
        }

        if (detailLayout10.getVisibility() == View.VISIBLE) {
            problemSummaries.add(problemSummaryEdit10.getText().toString());
        }
    }

    /**
     * Clears every row's text, then writes the first n entries of problemSummaries into rows 1 to
     * n and hides the rest; the add button stays visible unless n is 10. A list longer than ten
     * matches no branch, so the texts stay cleared and row visibility is left as it was.
     */
    private void refreshProblemSummaries() {
        problemSummary1.setText("");
        problemSummaryEdit1.setText("");

        problemSummary2.setText("");
        problemSummaryEdit2.setText("");

        problemSummary3.setText("");
        problemSummaryEdit3.setText("");

        problemSummary4.setText("");
        problemSummaryEdit4.setText("");

        problemSummary5.setText("");
        problemSummaryEdit5.setText("");

        problemSummary6.setText("");
        problemSummaryEdit6.setText("");

        problemSummary7.setText("");
        problemSummaryEdit7.setText("");

        problemSummary8.setText("");
        problemSummaryEdit8.setText("");

        problemSummary9.setText("");
        problemSummaryEdit9.setText("");

        problemSummary10.setText("");
        problemSummaryEdit10.setText("");


        // A null or empty list falls through to the else branch, which leaves only row 1 visible
        // with the placeholder text in its read-only view.
        if (problemSummaries != null && problemSummaries.size() >= 1) {

            if (problemSummaries.size() == 1) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.GONE);
                detailLayout3.setVisibility(View.GONE);
                detailLayout4.setVisibility(View.GONE);
                detailLayout5.setVisibility(View.GONE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 2) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.GONE);
                detailLayout4.setVisibility(View.GONE);
                detailLayout5.setVisibility(View.GONE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 3) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.GONE);
                detailLayout5.setVisibility(View.GONE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 4) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.GONE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 5) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.GONE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 6) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                problemSummary6.setText(problemSummaries.get(5));
                problemSummaryEdit6.setText(problemSummaries.get(5));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.VISIBLE);
                detailLayout7.setVisibility(View.GONE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 7) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                problemSummary6.setText(problemSummaries.get(5));
                problemSummaryEdit6.setText(problemSummaries.get(5));

                problemSummary7.setText(problemSummaries.get(6));
                problemSummaryEdit7.setText(problemSummaries.get(6));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.VISIBLE);
                detailLayout7.setVisibility(View.VISIBLE);
                detailLayout8.setVisibility(View.GONE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 8) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                problemSummary6.setText(problemSummaries.get(5));
                problemSummaryEdit6.setText(problemSummaries.get(5));

                problemSummary7.setText(problemSummaries.get(6));
                problemSummaryEdit7.setText(problemSummaries.get(6));

                problemSummary8.setText(problemSummaries.get(7));
                problemSummaryEdit8.setText(problemSummaries.get(7));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.VISIBLE);
                detailLayout7.setVisibility(View.VISIBLE);
                detailLayout8.setVisibility(View.VISIBLE);
                detailLayout9.setVisibility(View.GONE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 9) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                problemSummary6.setText(problemSummaries.get(5));
                problemSummaryEdit6.setText(problemSummaries.get(5));

                problemSummary7.setText(problemSummaries.get(6));
                problemSummaryEdit7.setText(problemSummaries.get(6));

                problemSummary8.setText(problemSummaries.get(7));
                problemSummaryEdit8.setText(problemSummaries.get(7));

                problemSummary9.setText(problemSummaries.get(8));
                problemSummaryEdit9.setText(problemSummaries.get(8));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.VISIBLE);
                detailLayout7.setVisibility(View.VISIBLE);
                detailLayout8.setVisibility(View.VISIBLE);
                detailLayout9.setVisibility(View.VISIBLE);
                detailLayout10.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);

            } else if (problemSummaries.size() == 10) {
                problemSummary1.setText(problemSummaries.get(0));
                problemSummaryEdit1.setText(problemSummaries.get(0));

                problemSummary2.setText(problemSummaries.get(1));
                problemSummaryEdit2.setText(problemSummaries.get(1));

                problemSummary3.setText(problemSummaries.get(2));
                problemSummaryEdit3.setText(problemSummaries.get(2));

                problemSummary4.setText(problemSummaries.get(3));
                problemSummaryEdit4.setText(problemSummaries.get(3));

                problemSummary5.setText(problemSummaries.get(4));
                problemSummaryEdit5.setText(problemSummaries.get(4));

                problemSummary6.setText(problemSummaries.get(5));
                problemSummaryEdit6.setText(problemSummaries.get(5));

                problemSummary7.setText(problemSummaries.get(6));
                problemSummaryEdit7.setText(problemSummaries.get(6));

                problemSummary8.setText(problemSummaries.get(7));
                problemSummaryEdit8.setText(problemSummaries.get(7));

                problemSummary9.setText(problemSummaries.get(8));
                problemSummaryEdit9.setText(problemSummaries.get(8));

                problemSummary10.setText(problemSummaries.get(9));
                problemSummaryEdit10.setText(problemSummaries.get(9));

                detailLayout1.setVisibility(View.VISIBLE);
                detailLayout2.setVisibility(View.VISIBLE);
                detailLayout3.setVisibility(View.VISIBLE);
                detailLayout4.setVisibility(View.VISIBLE);
                detailLayout5.setVisibility(View.VISIBLE);
                detailLayout6.setVisibility(View.VISIBLE);
                detailLayout7.setVisibility(View.VISIBLE);
                detailLayout8.setVisibility(View.VISIBLE);
                detailLayout9.setVisibility(View.VISIBLE);
                detailLayout10.setVisibility(View.VISIBLE);
                addButtonLayout.setVisibility(View.GONE);
            }

        } else {
            detailLayout1.setVisibility(View.VISIBLE);
            detailLayout2.setVisibility(View.GONE);
            detailLayout3.setVisibility(View.GONE);
            detailLayout4.setVisibility(View.GONE);
            detailLayout5.setVisibility(View.GONE);
            detailLayout6.setVisibility(View.GONE);
            detailLayout7.setVisibility(View.GONE);
            detailLayout8.setVisibility(View.GONE);
            detailLayout9.setVisibility(View.GONE);
            detailLayout10.setVisibility(View.GONE);
            addButtonLayout.setVisibility(View.VISIBLE);

            problemSummary1.setText("暂无");
            problemSummaryEdit1.setText("");
        }
    }

    /**
     * Each run starts with a fresh compressedPaths list, then a worker thread walks the real
     * entries of imagePaths. Server URLs and local paths are both handled as file paths; paths
     * with CJK characters are added unchanged, and the others are decoded, re-encoded as JPEG into
     * a cache file and added. When the loop ends it posts message 1 so that submission continues
     * on the handler's thread.
     */
    private void compressSelectedImages() {
        compressedPaths = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                for (String fromPath : filterPickedPaths(imagePaths)) {

                    File f = new File(fromPath);

                    // A path with no file behind it gets an empty file created; if that fails, the
                    // error is logged and processing of that entry continues.
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            Logger.i("-------22222");
                            e.printStackTrace();
                        }
                    }

                    // Paths containing CJK characters skip re-encoding and are uploaded from their
                    // own location.
                    if (isContainsChinese(fromPath)) {
                        compressedPaths.add(fromPath);
                    } else {

                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(fromPath);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            Logger.i("呵呵-----" + getBitmapsize(bitmap));

                            // Picks the JPEG quality from the number of digits in the decoded
                            // bitmap's byte count: more than 8 digits (100,000,000 bytes or more)
                            // gives 5, exactly 8 digits gives 15, and anything smaller gives 100.
                            // Example: a 4000x3000 image decoded at 4 bytes per pixel is
                            // 48,000,000 bytes, which has 8 digits, so quality 15 is used.
                            if ((getBitmapsize(bitmap) + "").length() > 8) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 5, baos);
                            } else if ((getBitmapsize(bitmap) + "").length() > 7) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 15, baos);
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            }

                            // The re-encoded bytes go to a copy in the cache folder; the picked
                            // image stays as it was.
                            f = File.createTempFile("upload", ".jpg", activity.getCacheDir());
                            FileOutputStream fos = new FileOutputStream(f);
                            fos.write(baos.toByteArray());
                            fos.close();

                            // Frees the full-size pixel buffer before the next image is decoded,
                            // which keeps only one decoded image in memory at a time.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            // Only copies that were written without an exception are added; if
                            // decoding or writing throws, the image is left out of compressedPaths
                            // and is not uploaded.
                            compressedPaths.add(f.getPath());
                        } catch (Exception e) {
                            Logger.i("-------1111");

                        }
                    }
                }
                // Sent once after the loop, whether or not some images failed, so the submit step
                // runs even when compressedPaths is shorter than the picked list.
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Created with the no-argument Handler constructor while the fragment is being constructed, so
     * it is bound to that thread's looper and the worker thread's message is handled there, where
     * views and dialogs can be touched.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dismisses the compression wait dialog before submitStatusUpdate starts the
                // request.
                case 1:
                    if (null != waitDialog && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }

                    submitStatusUpdate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * find returns true at the first CJK character anywhere in the string, so a path with a single
     * such character in any directory or file name counts.
     */
    public boolean isContainsChinese(String str) {

        Matcher m = chinesePattern.matcher(str);
        return m.find();
    }

    /**
     * On API 12 and later uses getByteCount; on older versions uses row bytes times height, which
     * gives the same total. Example: a 100x50 bitmap at 4 bytes per pixel has 400 row bytes, so
     * 400 times 50 equals 20,000 bytes.
     */
    public long getBitmapsize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {   //API 12
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Builds a dialog listing typeItems; its only button just dismisses the dialog. Choosing an
     * item writes its name into projectStatus and its id into status, then dismisses. The item
     * listener is attached after show because it needs the returned dialog reference to dismiss
     * it.
     */
    private void showTypePicker(String title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = inflater.inflate(R.layout.type_picker, null);
        typeListView = (ListView) textEntryView.findViewById(R.id.type_list);

        TypeAdapter adapter = new TypeAdapter(activity);
        typeListView.setAdapter(adapter);
        adapter.setList(typeItems);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setView(textEntryView);
        adb.setTitle(title);
        adb.setPositiveButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = adb.show();
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                Attachment a = typeItems.get(position);
                projectStatus.setText(a.getName());
                status = a.getId();
                dialog.dismiss();
            }
        });

    }

    /**
     * The six ids and names here must match the id-to-label mapping in displayValues, or the label
     * shown after loading and the label shown after picking will differ.
     */
    private void initStatusOptions() {
        typeItems = new ArrayList<Attachment>();
        Attachment a1 = new Attachment();
        a1.setId("1");
        a1.setName("未开始");
        typeItems.add(a1);

        Attachment a2 = new Attachment();
        a2.setId("2");
        a2.setName("正在进行");
        typeItems.add(a2);

        Attachment a3 = new Attachment();
        a3.setId("3");
        a3.setName("延期");
        typeItems.add(a3);

        Attachment a4 = new Attachment();
        a4.setId("4");
        a4.setName("已完成");
        typeItems.add(a4);

        Attachment a5 = new Attachment();
        a5.setId("5");
        a5.setName("程序缺失");
        typeItems.add(a5);

        Attachment a6 = new Attachment();
        a6.setId("6");
        a6.setName("不需进行");
        typeItems.add(a6);
    }

    /**
     * Resets all three priority check views to the unchecked image; the callers then mark the
     * chosen one, or none on a reset.
     */
    public void checkNormal() {
        veryImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
        importantCheck.setBackgroundResource(R.mipmap.btn_radio);
        generallyImportantCheck.setBackgroundResource(R.mipmap.btn_radio);
    }

    /**
     * Sends the user id and both item ids; the ProjectDetailTask handles parsing and delivery, and
     * showDialog controls its wait dialog.
     */
    private void requestDetail(boolean showDialog) {
        String urlModel = "http://pm.example/index.php?s=/Jmobile/ItemInfo/newDetail";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("project_id", projectId);
        params.put("project_item_id", projectItemId);

        ProjectDetailTask antuCheckTask = new ProjectDetailTask(activity, getResources().getString(R.string.please_wait_a_latter), true, showDialog);
        antuCheckTask.getJsonObjectRequest(urlModel, params);
    }

    /**
     * Rebuilds imagePaths from the server image URLs and adds the placeholder only when picture
     * permission is "1" and fewer than six images exist. With permission but no images, the list
     * is just the placeholder; with neither, the grid section is hidden.
     */
    public void displayValues() {
        imagePaths = new ArrayList<>();
        if (projectDetail.getImageIdList() != null && projectDetail.getImageIdList().size() > 0) {
            for (int i = 0; i < projectDetail.getImageIdList().size(); i++) {
                imagePaths.add(projectDetail.getImageIdList().get(i).getUrl());
            }

            imageGridLayout.setVisibility(View.VISIBLE);
            if ("1".equals(projectDetail.getPicPermission())) {
                if (imagePaths.size() < 6) {
                    imagePaths.add("camera_default");
                }
            }
            imageAdapter.setList(imagePaths);
            imageAdapter.notifyDataSetChanged();
        } else {

            if ("1".equals(projectDetail.getPicPermission())) {
                imageGrid.setAdapter(imageAdapter);
                imagePaths.add("camera_default");
                imageAdapter.setList(imagePaths);
                imageAdapter.notifyDataSetChanged();
            } else {
                imageGridLayout.setVisibility(View.GONE);
            }
        }
        Logger.i("------------selectList--" + imagePaths);

        // Both the edit field and the read-only text receive the remark; remark permission "1"
        // shows the edit field, and any other value shows the text, which falls back to the
        // placeholder text when the remark is empty.
        summaryEdit.setText(projectDetail.getRemarkInfo());
        remarkText.setText(projectDetail.getRemarkInfo());
        if (StringUtils.isEmpty(projectDetail.getRemarkInfo())) {
            remarkText.setText("暂无");
        }

        if ("1".equals(projectDetail.getRemarkPermission())) {
            summaryEdit.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.GONE);
        } else {
            if (StringUtils.isEmpty(projectDetail.getRemarkInfo())) {
                remarkText.setText("暂无");
            }
            remarkText.setVisibility(View.VISIBLE);
            summaryEdit.setVisibility(View.GONE);
        }

        // Row 1 is reset to the placeholder text. Status permission "1" shows edit fields and
        // remove buttons in all ten rows; any other value shows read-only texts, hides the remove
        // buttons and hides the add button.
        problemSummary1.setText("暂无");
        problemSummaryEdit1.setText("");
        if ("1".equals(projectDetail.getStatusPermission())) {
            problemSummaryEdit1.setVisibility(View.VISIBLE);
            problemSummary1.setVisibility(View.GONE);

            problemSummaryEdit2.setVisibility(View.VISIBLE);
            problemSummary2.setVisibility(View.GONE);

            problemSummaryEdit3.setVisibility(View.VISIBLE);
            problemSummary3.setVisibility(View.GONE);

            problemSummaryEdit4.setVisibility(View.VISIBLE);
            problemSummary4.setVisibility(View.GONE);

            problemSummaryEdit5.setVisibility(View.VISIBLE);
            problemSummary5.setVisibility(View.GONE);

            problemSummaryEdit6.setVisibility(View.VISIBLE);
            problemSummary6.setVisibility(View.GONE);

            problemSummaryEdit7.setVisibility(View.VISIBLE);
            problemSummary7.setVisibility(View.GONE);

            problemSummaryEdit8.setVisibility(View.VISIBLE);
            problemSummary8.setVisibility(View.GONE);

            problemSummaryEdit9.setVisibility(View.VISIBLE);
            problemSummary9.setVisibility(View.GONE);

            problemSummaryEdit10.setVisibility(View.VISIBLE);
            problemSummary10.setVisibility(View.GONE);

            cancelSummary1.setVisibility(View.VISIBLE);
            cancelSummary2.setVisibility(View.VISIBLE);
            cancelSummary3.setVisibility(View.VISIBLE);
            cancelSummary4.setVisibility(View.VISIBLE);
            cancelSummary5.setVisibility(View.VISIBLE);
            cancelSummary6.setVisibility(View.VISIBLE);
            cancelSummary7.setVisibility(View.VISIBLE);
            cancelSummary8.setVisibility(View.VISIBLE);
            cancelSummary9.setVisibility(View.VISIBLE);
            cancelSummary10.setVisibility(View.VISIBLE);
        } else {

            addButtonLayout.setVisibility(View.GONE);
            problemSummary1.setVisibility(View.VISIBLE);
            problemSummaryEdit1.setVisibility(View.GONE);

            problemSummary2.setVisibility(View.VISIBLE);
            problemSummaryEdit2.setVisibility(View.GONE);

            problemSummary3.setVisibility(View.VISIBLE);
            problemSummaryEdit3.setVisibility(View.GONE);

            problemSummary4.setVisibility(View.VISIBLE);
            problemSummaryEdit4.setVisibility(View.GONE);

            problemSummary5.setVisibility(View.VISIBLE);
            problemSummaryEdit5.setVisibility(View.GONE);

            problemSummary6.setVisibility(View.VISIBLE);
            problemSummaryEdit6.setVisibility(View.GONE);

            problemSummary7.setVisibility(View.VISIBLE);
            problemSummaryEdit7.setVisibility(View.GONE);

            problemSummary8.setVisibility(View.VISIBLE);
            problemSummaryEdit8.setVisibility(View.GONE);

            problemSummary9.setVisibility(View.VISIBLE);
            problemSummaryEdit9.setVisibility(View.GONE);

            problemSummary10.setVisibility(View.VISIBLE);
            problemSummaryEdit10.setVisibility(View.GONE);

            cancelSummary1.setVisibility(View.GONE);
            cancelSummary2.setVisibility(View.GONE);
            cancelSummary3.setVisibility(View.GONE);
            cancelSummary4.setVisibility(View.GONE);
            cancelSummary5.setVisibility(View.GONE);
            cancelSummary6.setVisibility(View.GONE);
            cancelSummary7.setVisibility(View.GONE);
            cancelSummary8.setVisibility(View.GONE);
            cancelSummary9.setVisibility(View.GONE);
            cancelSummary10.setVisibility(View.GONE);
        }
        // Maps status ids "1" to "6" to the same labels used by initStatusOptions; any other id
        // leaves the label empty while status keeps the raw id.
        status = projectDetail.getStatus();
        String statusText = "";
        if ("1".equals(projectDetail.getStatus())) {
            statusText = "未开始";
        } else if ("2".equals(projectDetail.getStatus())) {
            statusText = "正在进行";
        } else if ("3".equals(projectDetail.getStatus())) {
            statusText = "延期";
        } else if ("4".equals(projectDetail.getStatus())) {
            statusText = "已完成";
        } else if ("5".equals(projectDetail.getStatus())) {
            statusText = "程序缺失";
        } else if ("6".equals(projectDetail.getStatus())) {
            statusText = "不需进行";
        }

        // The status label is shown either way; only with status permission "1" is the
        // change-status trigger shown and focusable.
        if ("1".equals(projectDetail.getStatusPermission())) {
            projectStatus.setText(statusText);
            projectUpdateStatus.setFocusable(true);
            projectUpdateStatus.setVisibility(View.VISIBLE);
        } else {
            projectStatus.setText(statusText);
            projectUpdateStatus.setVisibility(View.GONE);
            projectUpdateStatus.setFocusable(false);

        }

        // The submit button is shown when any permission flag is "1", and hidden otherwise.
        if ("1".equals(projectDetail.getPicPermission())
                || "1".equals(projectDetail.getRemarkPermission())
                || "1".equals(projectDetail.getStatusPermission())
                || "1".equals(projectDetail.getStatusPermission())) {
            setRightBtnVisible();
        } else {
            setRightBtnInVisible();
        }

        responsibleName.setText(isNullStr(projectDetail.getProjectManager()));
        responsibleTel.setText(isNullStr(projectDetail.getTel()));

        expectedCompletionTime.setText(isTimeNull(projectDetail.getExpectCompleteTime()));
        startTime.setText(isTimeNull(projectDetail.getStartTime()));

        // An empty day count shows the placeholder text; otherwise the count is wrapped in a days
        // label.
        if (StringUtils.isEmpty(projectDetail.getDelayDay())) {
            projectNumberDays.setText("暂无");
        } else {
            projectNumberDays.setText("已进行" + projectDetail.getDelayDay() + "天");
        }
    }


    /**
     * parJson copies fields from the response's "data" object into a new ProjectDetail; a
     * JSONException is printed and the partly filled object is still returned, so onSuccess gets a
     * non-null detail and displays whatever was read before the failing key. onFailed does
     * nothing.
     */
    private class ProjectDetailTask extends ApiRequest<ProjectDetail> {

        public ProjectDetailTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public ProjectDetail parJson(JSONObject jsonResponse) {

            ProjectDetail detail = new ProjectDetail();

            try {
                JSONObject dataObject = jsonResponse.getJSONObject("data");
                detail.setProjectId(dataObject.getString("project_id"));
                detail.setProjectItemId(dataObject.getString("project_item_id"));
                detail.setProjectManager(dataObject.getString("project_manager"));
                detail.setTel(dataObject.getString("tel"));
                detail.setStartTime(dataObject.getString("start_time"));
                detail.setExpectCompleteTime(dataObject.getString("expect_complete_time"));
                detail.setRemarkInfo(dataObject.getString("remark_info"));
                detail.setDelayDay(dataObject.getString("delay_day"));
                detail.setStatus(dataObject.getString("status"));

                detail.setPicPermission(dataObject.getString("pic_permission"));
                detail.setRemarkPermission(dataObject.getString("remark_permission"));
                detail.setStatusPermission(dataObject.getString("status_permission"));

                detail.setRemarkInfo(dataObject.getString("remark_info"));

                // The image list is parsed only when "image" is present, not null and not an empty
                // string; each element gives an id and a URL, and otherwise the detail's image
                // list is left unset, which the callers check for null.
                if (!dataObject.isNull("image") && !StringUtils.isEmpty(dataObject.getString("image"))) {

                    List<Attachment> list = new ArrayList<>();
                    JSONArray array = dataObject.getJSONArray("image");
                    for (int j = 0; j < array.length(); j++) {

                        JSONObject object = array.getJSONObject(j);
                        Attachment a = new Attachment();
                        a.setId(object.getString("id"));
                        a.setUrl(object.getString("url"));
                        list.add(a);
                    }
                    detail.setImageIdList(list);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return detail;
        }

        @Override
        public void onSuccess(ProjectDetail detail) {
            if (detail != null) {
                projectDetail = detail;
                displayValues();
            }
        }

        @Override
        public void onFailed(VolleyError error) {

        }


    }

    /**
     * Hides the keyboard, gathers the request fields, joins the visible problem notes, validates
     * them and adjusts the level, then posts the form with the compressed files. Removed server
     * image ids travel in del_pic_ids.
     */
    private void submitStatusUpdate() {

        hideKeyboard(activity);

        Logger.i("呵呵" + deletedImageIds);

        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("project_id", projectDetail.getProjectId());
        params.put("del_pic_ids", deletedImageIds);
        params.put("project_item_id", projectDetail.getProjectItemId());

        collectProblemSummaries();

        // Non-empty notes are trimmed and each is followed by "!@!". Example: entries "A", "" and
        // "B" give "A!@!" at index 0, nothing at index 1, and "A!@!B!@!" at index 2.
        String question_content = "";
        if (problemSummaries != null) {
            for (int i = 0; i < problemSummaries.size(); i++) {
                if (!StringUtils.isEmpty(problemSummaries.get(i)) && !"".equals(problemSummaries.get(i))) {
                    if (i == 0) {
                        question_content = problemSummaries.get(i).trim() + "!@!";
                    } else {
                        question_content += problemSummaries.get(i).trim() + "!@!";
                    }
                }
            }
        }

        // A chosen priority with no note text stops the submit with a prompt to enter a problem
        // note, and nothing is sent; this check uses the user's level before it is adjusted below.
        if (Integer.valueOf(questionLevel) > 0 && StringUtils.isEmpty(question_content)) {
            showToast("请输入问题说明", activity);
            return;
        }

        params.put("question_content", question_content);

        // Only status "2" or "3" keeps the chosen level; any other status forces it to "0". Then
        // any note text with level "0" becomes level "3". Example: status "4", level "1", note
        // "A!@!" gives "0", then "3"; status "2" with level "1" stays "1".
        if (!"2".equals(status) && !"3".equals(status)) {
            questionLevel = "0";
        }

        if (!StringUtils.isEmpty(question_content) && Integer.valueOf(questionLevel) <= 0) {
            questionLevel = "3";
        }

        params.put("project_item_status", status);
        params.put("question_level", questionLevel);
        params.put("remarks", summaryEdit.getText().toString().trim());

        String urlModel = "http://pm.example/index.php?s=/Jmobile/ItemInfo/updateItemStatus";
        StatusUpdateTask antuCheckTask = new StatusUpdateTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
        // Uploads the compressed copies and the unchanged CJK-path files; filterPickedPaths also
        // drops any entry whose text contains "default".
        antuCheckTask.postFile(urlModel, filterPickedPaths(compressedPaths), params);
    }

    /**
     * parJson returns the response's "info" string; when that key is missing it sets lastError and
     * returns null. onSuccess acts only when lastError is null and a message was read: it shows a
     * success toast, sets AppConfig.needRefresh, and finishes the host activity. onFailed does
     * nothing.
     */
    private class StatusUpdateTask extends ApiRequest<String> {

        public StatusUpdateTask(Activity activity, String waitText, boolean waitCancelable, boolean showWaitDialog) {
            super(activity, waitText, waitCancelable, showWaitDialog);
        }

        @Override
        public String parJson(JSONObject jsonResponse) {

            String message = null;
            try {
                message = jsonResponse.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                // Setting lastError here is what makes onSuccess skip the success path for a
                // response without "info".
                lastError = new VolleyError("JSON解析错误");
            }


            return message;
        }

        @Override
        public void onSuccess(String message) {
            if (lastError == null && message != null) {
                showToast("更新成功", activity);
                AppConfig.needRefresh = true;
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {

        }
    }

}
