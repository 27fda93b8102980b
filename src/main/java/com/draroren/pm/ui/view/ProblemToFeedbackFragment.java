/*
 * Lets the user write a feedback note on a problem, attach up to six photos and submit both to the
 * feedback endpoint. Picked photos go into photoPaths, which the grid adapter shows; a
 * "camera_default" placeholder tile at the end opens the picker. After each pick, a chain uploads
 * the photos one at a time: selectPhotoOk hands a path to the base class, compressOk passes the
 * compressed file to submitImgTask, and uploadImageOk either starts the next photo or ends the
 * chain. check() blocks submission until every real photo has an uploaded URL, and submitFeedback
 * then sends the note and the comma-joined URLs.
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
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.photopicker.PhotoPickerActivity;
import com.draroren.pm.ui.widget.adapter.ImageListAdapter;
import com.draroren.pm.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题反馈
 */
@SuppressLint("ValidFragment")
public class ProblemToFeedbackFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private EditText summaryEdit;
    private TextView submitButton;
    private GridView gridView;
    private ImageListAdapter photoAdapter;
    /**
     * Real photo paths come first, followed by at most one placeholder while fewer than six photos
     * are chosen; the adapter is given this same list object.
     */
    private ArrayList<String> photoPaths;
    private ArrayList<String> uploadedImages;       //已经上传的图片路径
    private int uploadIndex;                        //要上传的图片下标从0开始
    /**
     * Set when onActivityResult starts a chain; cleared after the last success or on any failure.
     */
    private boolean uploading;
    /**
     * Read from the launching intent's "id" extra and sent with the feedback.
     */
    private String problemId;

    /**
     * Stores the hosting activity, which is later used for the intent extras, the adapter, toasts
     * and finish().
     */
    public ProblemToFeedbackFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    public ProblemToFeedbackFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.problem_to_feedback_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        problemId = activity.getIntent().getStringExtra("id");
        setTitle("反馈");
        setLeftBtnVisible();
        initView();
        setListener();

        // Runs after initView so the grid first shows only the placeholder tile.
        photoAdapter.setList(photoPaths);
        photoAdapter.notifyDataSetChanged();
    }

    public void initView() {
        View view = getView();
        gridView = (GridView) view.findViewById(R.id.grid);
        summaryEdit = (EditText) view.findViewById(R.id.problem_to_feedback_layout_summary);
        submitButton = (TextView) view.findViewById(R.id.problem_to_feedback_layout_btn);

        photoAdapter = new ImageListAdapter(activity);
        gridView.setAdapter(photoAdapter);

        if(photoPaths == null){
            photoPaths = new ArrayList<String>();
        }
        // The placeholder always sits last, which is what onItemClick and the upload indexes rely
        // on.
        photoPaths.add("camera_default");
    }

    public void setListener() {
        gridView.setOnItemClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.problem_to_feedback_layout_btn:
                if(check()){
                    submitFeedback();
                }
                break;
            default:
                break;
        }
    }

    public boolean check(){
        boolean result = true;
        if(StringUtils.isEmpty(summaryEdit.getText().toString().trim())){
            result = false;
            showToast("请输入进度说明", activity);
        }
        // Example: three real photos with two uploaded gives 2 < 3, so submission is refused.
        if(result && (uploadedImages == null ? 0 : uploadedImages.size()) < withoutDefaultPhotos(photoPaths).size()){
            result = false;
            showToast("图片尚未全部上传", activity);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the trailing placeholder opens the picker; a tap on any other tile deletes that
        // photo.
        if (position == parent.getCount() - 1 && "camera_default".equals(photoPaths.get(position))) {
            selectPhoto();
        } else {
            //如果只有6张图片并且删除后gridview中不存在默认添加图片，补上一张
            if(photoPaths.size() == 6 && !"camera_default".equals(photoPaths.get(5))){
                photoPaths.add("camera_default");
            }

            // Drops the uploaded URL at the same index so it stays aligned with photoPaths.
            if(uploadedImages != null && position < uploadedImages.size()){
                uploadedImages.remove(position);
            }
            if(photoPaths != null && position < photoPaths.size()) {
                photoPaths.remove(position);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择图片
     */
    @Override
    public void choisePhoto(){
        // Creates the app's photo directories before the picker runs.
        File f1 = new File(appDir);
        File f2 = new File(pmDir);
        if(!f1.exists()){
            f1.mkdir();
        }
        if(!f2.exists()){
            f2.mkdir();
        }
        //限制最多6张
        int maxNum = 6;
        if(photoPaths != null) {
            // Example: with two real photos already chosen, the picker allows 6 - 2 = 4 more.
            maxNum = 6 - withoutDefaultPhotos(photoPaths).size();
        }
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", maxNum);
        // Request code 2017 is matched again in onActivityResult.
        startActivityForResult(intent, 2017);
    }

    /**
     * Returns a new list that leaves out every entry containing "default" anywhere in its text,
     * not only the exact placeholder; a null input gives an empty list.
     */
    private ArrayList<String> withoutDefaultPhotos(ArrayList<String> photos){
        ArrayList<String> ps = new ArrayList<String>();
        if(photos != null){
            for(String str : photos){
                if(!str.contains("default")){
                    ps.add(str);
                }
            }
        }
        return ps;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //photos中存储的是已经选择的图片
                    ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                    if (photoPaths != null) {
                        //删除默认添加的照片
                        photoPaths = withoutDefaultPhotos(photoPaths);
                        photoPaths.addAll(photos);
                    }
                    // Example: 4 existing photos plus 2 new ones gives 6, so no placeholder is
                    // added and the grid offers no more picks.
                    if (photoPaths.size() < 6) {
                        photoPaths.add("camera_default");
                    }
                    photoAdapter.setList(photoPaths);
                    photoAdapter.notifyDataSetChanged();

                    // Each pick restarts uploading from the first photo unless an upload is
                    // running, in which case the running chain also uploads the new photos.
                    if (!uploading) {
                        uploadedImages = new ArrayList<String>();
                        uploadIndex = 0;
                        uploading = true;
                        selectPhotoOk(photoPaths.get(uploadIndex));        //上传第0张图片
                    }
                }
            }
        }
    }

    @Override
    public void compressOk(String imagePath){
        super.compressOk(imagePath);
        submitImgTask(imagePath);
    }

    @Override
    public void uploadImageOk(String image) {
        super.uploadImageOk(image);
        uploadedImages.add(image);
        // Example: with two real photos, the first success moves the index to 1 < 2 and uploads
        // the second; the next success gives 2, which ends the chain.
        uploadIndex++;
        if(withoutDefaultPhotos(photoPaths) != null && uploadIndex < withoutDefaultPhotos(photoPaths).size()){
            selectPhotoOk(photoPaths.get(uploadIndex));
        }else{
            uploading = false;
            showToast("图片上传成功", activity);
        }
    }

    @Override
    public void uploadImageFailed(String imagePath) {
        uploading = false;
        // The index is 0-based, so it is shown plus one; a failure at index 2 reports the third
        // photo.
        showToast("第" + (uploadIndex + 1) + "张图片上传失败", activity);
    }

    private void submitFeedback(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("id", problemId);
        params.put("advice", summaryEdit.getText().toString().trim());
        String images = "";
        // Example: ["a","b"] builds "a,b,", and the trailing comma is removed below.
        for (int i = 0; uploadedImages != null && i < uploadedImages.size(); i++) {
            images += uploadedImages.get(i) + ",";
        }
        params.put("images", StringUtils.isEmpty(images) ? "" : images.substring(0, images.length() - 1));   //去掉最后一个,
        new SubmitFeedbackTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true)
                .getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Difficulties/feedback", params);
    }

    /**
     * Posts the feedback; a successful reply closes the screen.
     */
    private class SubmitFeedbackTask extends ApiRequest<String> {
        public SubmitFeedbackTask(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache) {
            super(activity, waitText, showWaitDialog, shouldCache);
        }
        @Override
        public String parJson(JSONObject json) {
            String reason = null;
            try {
                reason = json.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return reason;
        }

        @Override
        public void onSuccess(String result) {
            // A parse failure recorded in parJson suppresses the success toast and keeps the
            // screen open.
            if(lastError != null){
                return;
            }
            if(result != null){
                ProblemToFeedbackFragment.this.showToast("反馈成功", activity);
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Shows the request error's message to the user.
            ProblemToFeedbackFragment.this.showToast(error.getMessage(), activity);
        }
    }
}
