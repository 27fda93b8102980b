/*
 * Passes a problem on to another user. The problem id ("id") and the chosen receiver ("entity", an
 * Approver) are read from the launching activity's intent, and the receiver's name is shown.
 * Tapping submit validates the receiver and the note, then posts both to the pass_on endpoint. The
 * activity closes when the reply carries a status.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.Approver;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题转交
 */
@SuppressLint("ValidFragment")
public class ProblemToPassOnFragment extends BaseFragment {
    private EditText contentEdit;
    private TextView receiverNameView;
    private Button submitButton;
    private String problemId;
    /**
     * Deserialized from the intent; initView reads its name, so the intent must carry it.
     */
    private Approver receiver;

    /**
     * Keeps the hosting activity, whose intent provides the id and receiver and which is finished
     * on success.
     */
    public ProblemToPassOnFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    public ProblemToPassOnFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.problem_to_pass_on_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The extras must be read before initView, because initView dereferences receiver.
        problemId = activity.getIntent().getStringExtra("id");
        receiver = (Approver) activity.getIntent().getSerializableExtra("entity");
        setTitle("转交");
        setLeftBtnVisible();
        initView();
        setListener();
    }

    public void initView() {
        View view = getView();
        receiverNameView = (TextView) view.findViewById(R.id.problem_to_pass_on_layout_name);
        contentEdit = (EditText) view.findViewById(R.id.problem_to_pass_on_layout_content);
        submitButton = (Button) view.findViewById(R.id.problem_to_pass_on_layout_btn);

        // Throws if the intent had no "entity" extra, since receiver is used without a null check.
        receiverNameView.setText(receiver.getUserName());
    }

    public void setListener() {
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
        switch (view.getId()){
            case R.id.problem_to_pass_on_layout_btn:
                if(check()){
                    submitPassOn();
                }
                break;
            default:
                break;
        }
    }

    public boolean check(){
        boolean result = true;
        // Because of the else-if, only one toast is shown: a missing receiver is reported before
        // an empty note.
        if(receiver == null || StringUtils.isEmpty(receiver.getUserId())){
            result = false;
            showToast("请返回重新选择转交人", activity);
        } else if(StringUtils.isEmpty(contentEdit.getText().toString().trim())){
            result = false;
            showToast("请输入转交说明", activity);
        }
        return result;
    }

    private void submitPassOn(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", getUser(activity).getUserId());
        params.put("id", problemId);
        // The receiver's id is sent as pass_on_id; check() has already ensured it is not empty.
        params.put("pass_on_id", receiver.getUserId());
        params.put("advice", contentEdit.getText().toString().trim());
        new SubmitPassOnTask(activity, getResources().getString(R.string.please_wait_a_latter), true, true)
                .getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Difficulties/pass_on", params);
    }

    /**
     * Posts the hand-over; the screen closes once a status is returned.
     */
    private class SubmitPassOnTask extends ApiRequest<String> {
        public SubmitPassOnTask(Activity activity, String waitText, boolean showWaitDialog, boolean shouldCache) {
            super(activity, waitText, showWaitDialog, shouldCache);
        }
        @Override
        public String parJson(JSONObject json) {
            // Returns the reply's "status" as text; if that key is missing, it records lastError
            // and returns null.
            String status = null;
            try {
                status = json.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                lastError = new VolleyError("JSON解析错误");
            }
            return status;
        }

        @Override
        public void onSuccess(String result) {
            if(lastError != null){
                return;
            }
            // Any non-null status is treated as success, without checking its value.
            if(result != null){
                ProblemToPassOnFragment.this.showToast("转交成功", activity);
                activity.finish();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // Shows the request error's message to the user.
            ProblemToPassOnFragment.this.showToast(error.getMessage(), activity);
        }
    }
}
