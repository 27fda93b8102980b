/*
 * Logs a user in with a phone number and password in a single request. The login button validates
 * both fields, then sends the phone and the MD5 hash of the password through NewLoginRequest. On
 * success it stores the user and token, sets the push alias and replaces the hosting activity with
 * MainActivity. The finder view opens ForgetPSWPhoneActivity.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginNewFragment extends BaseFragment {
	EditText phoneEdit, pswdEdit;
	TextView loginButton, finderView;
	private UserInfo user;

	public LoginNewFragment() {
		super();
	}

	public LoginNewFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.login_new_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because setListener uses the views it looks up.
		initView();
		setListener();
	}

	public void initView() {
		View view = getView();
		loginButton = (TextView) view.findViewById(R.id.login_btn_login);
		phoneEdit = (EditText) view.findViewById(R.id.login_ed_account);
		pswdEdit = (EditText) view.findViewById(R.id.login_ed_pswd);
		finderView = (TextView) view.findViewById(R.id.login_tv_finder);
	}

	public void setListener() {
		loginButton.setOnClickListener(this);
		finderView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn_login:
			hideKeyboard(activity);
			if (validateInput()) {
				requestLogin();
			}
			break;

		case R.id.login_tv_finder:
			startActivity(new Intent(activity, ForgetPSWPhoneActivity.class));
			break;
		}
	}

	/**
	 * 校验手机号与密码输入
	 */
	private boolean validateInput() {
		boolean flag = false;
		// Example: an 11-character trimmed phone with a blank password shows the password toast
		// and returns false. The request is sent only when both checks pass.
		if (phoneEdit.getText().toString().trim().length() != 11) {
			showToast("请输入11位手机号",activity);
		} else if (StringUtils.isEmpty(pswdEdit.getText().toString().trim()))
			showToast("请输入密码",activity);
		else
			flag = true;
		return flag;
	}

	/**
	 * 用户登陆接口
	 */
	private void requestLogin() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tel", phoneEdit.getText().toString().trim());
		// The server receives the hash of the trimmed password, not the text as typed.
		params.put("password",
				StringUtils.md5(pswdEdit.getText().toString().trim()));

		NewLoginRequest loginRequest = new NewLoginRequest(activity,
				getResources().getString(R.string.please_wait_a_latter), true,
				true);

		loginRequest.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Login/sign",
				params);
	}

	/**
	 * 登陆
	 */
	private class NewLoginRequest extends ApiRequest<UserInfo> {

		public NewLoginRequest(Activity activity, String pDialogContent,
				boolean showLoading, boolean cancelable) {
			super(activity, pDialogContent, showLoading, cancelable);
		}

		@Override
		public UserInfo parJson(JSONObject jsonObject) {
			UserInfo user = null;
			try {
				// A missing field leaves a partly filled UserInfo and sets lastError. onSuccess
				// tests lastError first, so that object is never stored.
				JSONObject data = jsonObject.getJSONObject("data");
				user = new UserInfo();
				user.setUserId(data.getString("user_id"));
				user.setTel(data.getString("tel"));
				user.setImage(data.getString("image"));
				user.setUserRealName(data.getString("user_real_name"));
				user.setDepartmentName(data.getString("department_name"));
				user.setToken(data.getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return user;
		}

		@Override
		public void onSuccess(UserInfo result) {
			if (lastError != null) {
				showToast(lastError.getMessage(),activity);
			} else {
				if (result != null) {
					user = result;
					// Order of storage: the user first, then the trimmed plain password text
					// through savePass, then the token into AppConfig.token.
					saveUser(user, activity);
					savePass(pswdEdit.getText().toString().trim(), activity);
					AppConfig.token = user.getToken();
					JPushInterface.setAlias(activity, result.getUserId(),
							new TagAliasCallback() {
								@Override
								public void gotResult(int arg0, String arg1,
										Set<String> arg2) {
									Log.d(tag, arg1);
								}
							});
					Intent intent = new Intent(activity, MainActivity.class);
					// Finishing the hosting activity after starting MainActivity keeps back from
					// returning to the login screen.
					startActivity(intent);
					activity.finish();
				}
			}
		}

		@Override
		public void onFailed(VolleyError lastError) {
			// A failed request only shows the error message; the fields keep their contents for
			// another try.
			showToast(lastError.getMessage(),activity);
		}
	}
}
