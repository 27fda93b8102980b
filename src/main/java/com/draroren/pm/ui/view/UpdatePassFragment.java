/*
 * Lets the user change their login password. The three fields are checked locally, and the old
 * password is compared with the one stored through getPass. If the checks pass, MD5 hashes of the
 * old and new passwords are posted together with the user id. A status of "1" saves the new plain
 * password with savePass and finishes the activity. Any other outcome shows the same failure
 * toast.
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
public class UpdatePassFragment extends BaseFragment {

	private EditText oldPswView;
	private EditText newPswView;
	private EditText renewPswView;
	private Button verifyButton;

	public UpdatePassFragment() {

	}

	public UpdatePassFragment(Activity activity) {
		this.activity = activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.update_pass_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.update_pass);
		setLeftBtnVisible();
		initViews();
		setClickListeners();
	}

	private void initViews() {
		View v = getView();
		oldPswView = (EditText) v.findViewById(R.id.update_pass_layout_oldpsw);
		newPswView = (EditText) v.findViewById(R.id.update_pass_layout_newpsw);
		renewPswView = (EditText) v
				.findViewById(R.id.update_pass_layout_renewpsw);
		verifyButton = (Button) v
				.findViewById(R.id.update_pass_layout_verification_btn);
	}

	private void setClickListeners() {
		// The fragment is the listener, and onClick picks the action by view id.
		verifyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.update_pass_layout_verification_btn:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	private void validateAndSubmit() {
		if (validateInput()) {
			submitPassword();
		}
	}

	/**
	 * 输入数据检测
	 * 
	 * @return 输入是否有效
	 */
	private boolean validateInput() {
		// Checks run in order and only the first failure is toasted; e.g. an empty confirm field
		// is reported before a wrong old password.
		if (StringUtils.isEmpty(oldPswView.getText().toString().trim())) {
			showToast("请输入原密码", activity);
		} else if (StringUtils.isEmpty(newPswView.getText().toString().trim())) {
			showToast("请输入新密码", activity);
		} else if (StringUtils.isEmpty(renewPswView.getText().toString().trim())) {
			showToast("请输入确认密码", activity);
		}else if (!oldPswView.getText().toString().trim().equals(this.getPass(activity))) {
			showToast("原密码错误", activity);
		}else if (newPswView.getText().toString().length()<6) {
			showToast("请输入6~16位的新密码", activity);
		} else if (oldPswView.getText().toString().trim().equals(newPswView.getText().toString().trim())) {
			showToast("新密码不可以与原密码相同", activity);
		} else if (!newPswView.getText().toString().trim().equals(renewPswView.getText().toString().trim())) {
			showToast("密码与确认密码不一致", activity);
		} else {
			return true;
		}
		return false;
	}

	// 修改密码
	private void submitPassword() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		// Both passwords are sent as MD5 hashes of the trimmed text.
		params.put("old_password", StringUtils.md5(oldPswView.getText().toString().trim()));
		params.put("new_password", StringUtils.md5(newPswView.getText().toString().trim()));
		new PasswordUpdateRequest(activity, getResources().getString(
				R.string.please_wait_a_latter), true, true)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Login/password", params);
	}

	// 修改登录密码请求
	private class PasswordUpdateRequest extends ApiRequest<String> {

		public PasswordUpdateRequest(Activity activity, String msg,
				boolean showWaitDialog, boolean cache) {
			super(activity, msg, showWaitDialog, cache);
		}

		@Override
		public String parJson(JSONObject json) {
			String data = null;
			try {
				// The "status" field is read as text; if it is missing, lastError is set and null
				// is returned.
				data = json.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return data;
		}

		@Override
		public void onSuccess(String id) {
			// A parse error, a null status and any status other than "1" all give the same toast.
			if (lastError != null || id == null) {
				UpdatePassFragment.this.showToast("修改密码失败", activity);
			} else if ("1".equals(id)) {
				// Saving the new password locally keeps the old-password check in validateInput in
				// step with the server.
				UpdatePassFragment.this.savePass(newPswView.getText().toString().trim(), activity);
				activity.finish();
			} else {
				UpdatePassFragment.this.showToast("修改密码失败", activity);
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			UpdatePassFragment.this.showToast("修改密码失败", activity);
		}

	}
}
