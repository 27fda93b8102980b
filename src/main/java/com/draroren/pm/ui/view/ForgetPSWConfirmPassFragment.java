/*
 * Handles the last password-reset step: it reads the phone number from the "phone" extra and takes
 * a new password twice. After checking both entries it posts the phone and an MD5 digest of the
 * password. The activity is closed when the server's "status" field is "1". onActivityCreated must
 * read the phone and find the views before a click can reach onClick.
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

import com.android.volley.VolleyError;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ForgetPSWConfirmPassFragment extends BaseFragment {

	private Button submitButton;
	private EditText passwordInput;
	private EditText repeatPasswordInput;
	/**
	 * Filled from the "phone" extra that the verify-code screen sets, and sent as user_tel.
	 */
	private String phone;

	public ForgetPSWConfirmPassFragment(){
		super();
	}
	
	public ForgetPSWConfirmPassFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.forget_psw_confirm_pass_layout, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.forget_psw_repass);
		setLeftBtnVisible();
		// The phone is read before the views are wired, so it is in place by the time the submit
		// button can be pressed.
		readPhone();
		findViews();
		setClickListeners();
	}
	
	private void readPhone(){
		phone = activity.getIntent().getStringExtra("phone");
	}

	private void findViews() {
		View view = getView();
		passwordInput = (EditText)view.findViewById(R.id.forget_psw_next_pass);
		repeatPasswordInput = (EditText)view.findViewById(R.id.forget_psw_next_repass);
		submitButton = (Button)view.findViewById(R.id.forget_psw_next_submit_btn);	
	}
	
	private void setClickListeners() {
		submitButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.forget_psw_next_submit_btn:
			// A request is sent only when every check in validateInputs passes.
			if(validateInputs()){
				submitNewPassword();
			}
			break;
		}
	}
	
	private void submitNewPassword() {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_tel", phone);
        // Only the MD5 digest from StringUtils.md5 is sent, never the typed text.
        params.put("user_password", StringUtils.md5(passwordInput.getText().toString()));
        SubmitPasswordTask task = new SubmitPasswordTask(activity,  getResources().getString(R.string.please_wait_a_latter), true, true);
        task.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Login/password", params);
	}

	/**
	 * Runs the checks in order and toasts the first one that fails: empty password, empty repeat,
	 * fewer than 6 characters, mismatch. For example, a matching "abc12" stops at the length
	 * check. The repeat needs no length check of its own, because it must equal the password.
	 */
	private boolean validateInputs() {
		boolean isPass = false;
		if(StringUtils.isEmpty(passwordInput.getText().toString())){
			showToast("请输入新密码", activity);
		}else if(StringUtils.isEmpty(repeatPasswordInput.getText().toString())){
			showToast("请确认密码", activity);
		}else if(passwordInput.getText().toString().length()<6){
			showToast("请输入6~16位的密码", activity);
		}else if(!passwordInput.getText().toString().equals(repeatPasswordInput.getText().toString())){
			showToast("两次密码不一致", activity);
		}else{
			 isPass = true;
		}
		return isPass;
	}
	
	/**
	 * 提交新密码
	 */
	private class SubmitPasswordTask extends ApiRequest<String> {

		public SubmitPasswordTask(Activity activity, String dialogText, boolean isDialogShow,  
                boolean isContinue) {
			super(activity, dialogText, isDialogShow, isContinue);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			String user = null;
		    try {
				 // Reads "status" as a string; a missing key records lastError and returns null.
				 user = jsonObject.getString("status");
			 } catch (JSONException e) {
				 e.printStackTrace();
		         lastError = new VolleyError("JSON解析错误");
		    }
		    return user;
		}

		@Override
		public void onSuccess(String info) {
			if(lastError == null){
				if (null != info) {
					// Only "1" closes the screen; any other status leaves it open without a
					// message.
					if("1".equals(info)){
						activity.finish();
					}
				}
			}
		}
		
		@Override
		public void onFailed(VolleyError requestError) {
			// Shows the VolleyError message as a toast.
			showToast(requestError.getMessage(), activity);
		}
	}
}
