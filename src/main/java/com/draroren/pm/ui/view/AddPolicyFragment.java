/*
 * Form screen that submits a policy entry, made of a title, content and an optional URL, for one
 * project item. onActivityCreated reads the project and item ids from the hosting activity's
 * intent, binds the views and wires the submit button. A tap validates the title and content, then
 * posts every field with the user id. On success it toasts, sets RESULT_OK and finishes, so the
 * launching screen can tell that a policy was added.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AddPolicyFragment extends BaseFragment {

    private TextView submitButton;

    private EditText titleInput;

    private EditText contentInput;

    private EditText urlInput;

    private String projectId;

    private String itemId;

    public AddPolicyFragment() {}

    public AddPolicyFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.add_policy_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("添加相关政策");
        // Both ids come from the launching intent and are sent unchanged with the request.
        projectId = activity.getIntent().getStringExtra("project_id");
        itemId = activity.getIntent().getStringExtra("project_item_id");
        // initView must run before setListener, because setListener uses submitButton.
        initView();
        setLeftBtnVisible();
        setListener();
        initViews();
    }

    public void initView() {
        View view = getView();
        submitButton = (TextView) view.findViewById(R.id.btn);
        titleInput = (EditText) view.findViewById(R.id.title);
        contentInput = (EditText) view.findViewById(R.id.content);
        urlInput = (EditText) view.findViewById(R.id.url);
    }

    public void setListener() {
        submitButton.setOnClickListener(this);
    }

    private void initViews() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn :
                if (validateInputs()) {
                    addPolicy();
                }
                break;
        }
    }

    /**
     * Only the title and content are required, and the URL is sent even when blank. The text is
     * not trimmed, so whitespace-only input passes.
     */
    private boolean validateInputs() {
        if (titleInput.getText().toString().isEmpty()) {
            showToast("请输入政策标题", activity);
        } else if (contentInput.getText().toString().isEmpty()) {
            showToast("请输入政策内容", activity);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Posts the form with the user id converted to a string; the wait dialog can be cancelled, and
     * the result arrives in SubmitPolicyTask.
     */
    public void addPolicy() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId().toString());
        params.put("project_id", projectId);
        params.put("item_id", itemId);
        params.put("title", titleInput.getText().toString());
        params.put("content", contentInput.getText().toString());
        params.put("url", urlInput.getText().toString());
        SubmitPolicyTask submitPolicyTask = new SubmitPolicyTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
        submitPolicyTask.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/ItemInfo/addPolicy", params);
    }

    private class SubmitPolicyTask extends ApiRequest<String> {

        public SubmitPolicyTask(Activity activity, String title, boolean showWaitDialog, boolean cancelable) {
            super(activity, title, showWaitDialog, cancelable);
        }

        @Override
        public String parJson(JSONObject result) {
            try {
                return result.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
                return null;
            }
        }

        @Override
        public void onSuccess(String data) {
            // Success needs both a clean parse and non-null info before the screen closes.
            if (lastError == null && data != null) {
                AddPolicyFragment.this.showToast("提交成功", activity);
                Intent intent = new Intent();
                // An empty intent with RESULT_OK tells the caller that a policy was added.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {

        }
    }
}
