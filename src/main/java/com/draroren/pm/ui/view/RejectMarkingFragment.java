/*
 * Lets the user type advice and submit it as an approval for one task. onActivityCreated reads the
 * task id and status from the host activity's intent, then looks up the views and wires the
 * button. A click posts the user id, task id, status and trimmed advice through SubmitCallback.
 * Its parJson pulls the reply's "status" field, and onSuccess broadcasts a refresh, sets result
 * code 2017 and closes the host activity.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驳回
 *
 * */
@SuppressLint("ValidFragment")
public class RejectMarkingFragment extends BaseFragment {
    //输入框
    private EditText contentInput;
    //提交按钮
    private Button submitButton;

    //任务id
    private String workId;

    //状态
    private String status;
    public RejectMarkingFragment(){}

    public RejectMarkingFragment(Activity activity){
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.reject_marking_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the launching intent lacks an extra, the value is null and goes into the request map
        // as null.
        workId = activity.getIntent().getStringExtra("id");
        status = activity.getIntent().getStringExtra("status");
        setTitle("批阅");
        setLeftBtnVisible();
        initView();
        setListener();
    }

    /*
    * view
    * */
    public void initView(){
        View view = getView();
        contentInput = (EditText)view.findViewById(R.id.reject_marking_layout_content);
        submitButton = (Button)view.findViewById(R.id.reject_marking_layout_btn);
    }

    /*
    * 监听
    * */
    public void setListener(){
        // The fragment itself receives the click, in onClick.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.reject_marking_layout_btn://提交
                submitMarking();
                break;
        }
    }


    /*
    * 提交批阅
    * */
    private void submitMarking(){
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", getUser(activity).getUserId());//用户ID
        map.put("work_id",workId);//任务id
        map.put("status",status);
        // The advice is trimmed, so text made only of spaces is sent as an empty string.
        map.put("advice", contentInput.getText().toString().trim());

        // The first flag shows progress with the please-wait text; the second is passed to
        // ApiRequest as isCanCan.
        SubmitCallback request  = new SubmitCallback(activity,
                getResources().getString(R.string.please_wait_a_latter), true, true);
        request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Approval/waitting_me_approval", map);
    }

    /*
    * 提交回调
    * */

    private class SubmitCallback extends ApiRequest<String>{
        public SubmitCallback(Activity activity,String msg, boolean showProgress, boolean isCanCan) {
            super(activity, msg, showProgress, isCanCan);
        }

        @Override
        public String parJson(JSONObject json) {
            // Returns null when "status" is missing or not readable, and sets lastError so that
            // onSuccess skips the success path.
            String code = null;
            try {
                code = json.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return code;
        }

        @Override
        public void onSuccess(String code) {
            // Any non-null status value, whatever it says, counts as success here; a parse failure
            // leaves code null and lastError set.
            if (lastError == null && code != null){
                RejectMarkingFragment.this.showToast("发布成功", activity);
                //发广播
                Intent intent = new Intent("action.RefreshData");
                activity.sendBroadcast(intent);
                activity.setResult(2017);

                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Shows the error message and keeps the screen open, so the advice can be submitted
            // again.
            RejectMarkingFragment.this.showToast(error.getMessage(), activity);
        }
    }

}
