/*
 * Logs a user in with a phone number and an SMS verification code. Tapping the send-code view has
 * the server check the number through CheckTelRequest; on success SMSSDK sends a code, and its
 * event handler starts RetryCodeTimer once the code is sent. Tapping login submits the typed code
 * to SMSSDK. A completed submission runs submitLogin, which posts the phone number through
 * LoginRequest and, on success, stores the user and opens MainActivity. onActivityCreated must run
 * initView before setting up the listeners, SMS observer and SDK handler, because they use its
 * views; onDestroy undoes each registration.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.utils.SmsContentObserver;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginFragment extends BaseFragment implements Handler.Callback {
	/**
	 * Set to true when SMSSDK reports a completed code submission, just before the login request
	 * is sent.
	 */
	protected boolean codeVerified = false;
	EditText phoneEdit, pswdEdit;
	TextView loginButton, finderView;
	private BroadcastReceiver smsReceiver;
	private EventHandler smsEventHandler;
	private String phone;
	private WaitDialog loadingDialog;
	private UserInfo user;
	private SmsContentObserver smsObserver;
	private RetryCodeTimer retryTimer;
	private LockButtonTimer lockTimer;
	private TextView sendCodeView;

	public LoginFragment() {
		super();
	}

	public LoginFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.login_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both timers run for 60 seconds with one-second ticks. They are created here so that
		// onDestroy can cancel them.
		retryTimer = new RetryCodeTimer(60000, 1000);
		lockTimer = new LockButtonTimer(60000, 1000);
		initView();
		setListener();
		registerSmsObserver();
		initSmsSdk();
	}

	public void initView() {
		View view = getView();
		sendCodeView = (TextView) view.findViewById(R.id.login_layout_to_code);
		loginButton = (TextView) view.findViewById(R.id.login_btn_login);
		phoneEdit = (EditText) view.findViewById(R.id.login_ed_account);
		pswdEdit = (EditText) view.findViewById(R.id.login_ed_pswd);
		finderView = (TextView) view.findViewById(R.id.login_tv_finder);
		// Shown while SMSSDK sends a code; dismissed by onCodeSent or by the SDK error path.
		loadingDialog = new WaitDialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
	}

	public void setListener() {
		loginButton.setOnClickListener(this);
		finderView.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn_login:
			hideKeyboard(activity);
			// The login tap does not call the server directly. It submits the code to SMSSDK, and
			// the server login only follows from the SDK's completed submit event.
			if (validateInput()) {
				SMSSDK.submitVerificationCode("86", phoneEdit.getText().toString().trim(), pswdEdit.getText().toString().trim());
			}
			break;

		case R.id.login_tv_finder:
			Intent intent = new Intent();
			intent = new Intent(activity, ForgetPSWPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.login_layout_to_code:
			// This is the same 11-character check as validateInput, applied after trimming, so
			// spaces inside the number still count toward the length.
			if (phoneEdit.getText().toString().trim().length() != 11) {
				showToast("请输入11位手机号",activity);
			} else {
				requestCode();
			}
			break;
		}
	}

	/**
	 * 提交登陆
	 */
	private void submitLogin() {
		// Checks the fields again, using their contents at the moment the SDK callback arrives.
		if (validateInput()) {
			requestLogin();
		}
	}

	/**
	 * 验证码验证
	 */
	private boolean validateInput() {
		boolean flag = false;
		// Example: a trimmed phone of 10 or 12 characters fails with the phone toast. An
		// 11-character phone with an empty code fails with the code toast. Only when both checks
		// pass does it return true.
		if (phoneEdit.getText().toString().trim().length() != 11) {
			showToast("请输入11位手机号",activity);
		} else if (StringUtils.isEmpty(pswdEdit.getText().toString().trim()))
			showToast("请输入验证码",activity);
		else
			flag = true;
		return flag;
	}

	/**
	 * 用户登陆接口
	 */
	private void requestLogin() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the phone number is sent, because SMSSDK has already accepted the code before this
		// runs.
		params.put("tel", phoneEdit.getText().toString().trim());

		LoginRequest loginRequest = new LoginRequest(activity, getResources()
				.getString(R.string.please_wait_a_latter), true, true);

		loginRequest.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Login/index",
				params);
	}

	private void registerSmsObserver() {
		// The observer is given the code field and is registered on the SMS content URI with
		// descendants included. onDestroy unregisters it.
		smsObserver = new SmsContentObserver(activity, new Handler(), pswdEdit);
		activity.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 holds the event, arg2 the result and obj the payload. The payload is cast to
		// Throwable when the result is not -1.
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (event == 5) {
			if (result != -1)
				((Throwable) data).printStackTrace();
		} else if (event == 7) {
			if (result != -1)
				((Throwable) data).printStackTrace();
		}
		// Returning false leaves the message unhandled, so the Handler's own handleMessage still
		// runs.
		return false;
	}

	private void initSmsSdk() {
		smsEventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {

				// Completed events are routed by type. Any other result is treated as an error,
				// and the message of its Throwable payload is parsed as JSON.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						onSubmitResult(result, data);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						onCodeSent(result, data);
					} else if (event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
						onCodeSent(result, data);
					}
				} else {

					// The work is posted to the UI thread because it dismisses the dialog and
					// shows a toast.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							try {
								// Expects a JSON message holding status and detail. A payload that
								// is not a Throwable, or a message that is not such JSON, is
								// caught and only logged.
								JSONObject obj = new JSONObject(
										((Throwable) data).getMessage()
												.toString());
								String status = obj.get("status").toString();
								String detail = obj.get("detail").toString();
								if (!StringUtils.isEmpty(detail)) {
									showToast(detail,activity);
								}
							} catch (Exception e) {
								Log.i("", "呵呵---" + e.getMessage());
							}
						}
					});
				}
			}
		};
		SMSSDK.registerEventHandler(smsEventHandler);
		// The receiver's listener writes a code read from an incoming SMS into the code field. It
		// is registered for SMS_RECEIVED and removed in onDestroy.
		smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
			@Override
			public void onReadVerifyCode(String code) {
				pswdEdit.setText(code);
			}
		});
		activity.registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	private void onSubmitResult(final int resultCode, final Object data) {
		Log.d("afterSubmit", "--------------------");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On completion the flag is set and submitLogin runs on the UI thread, where it
				// reads the input fields.
				if (resultCode == SMSSDK.RESULT_COMPLETE) {
					codeVerified = true;
					submitLogin();
				} else {
					Log.i(tag, "~~~~~~~~~~~~~~~~~~");
				}
			}
		});

	}

	private void onCodeSent(final int resultCode, final Object data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closes the dialog opened in CheckTelRequest.onSuccess and starts the 60-second
				// resend countdown.
				loadingDialog.dismiss();
				retryTimer.start();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timers stops their callbacks from touching the send-code view after
		// destruction. The SDK handler, SMS receiver and content observer are then unregistered to
		// match their registration in onActivityCreated.
		retryTimer.cancel();
		lockTimer.cancel();
		SMSSDK.unregisterEventHandler(smsEventHandler);
		activity.unregisterReceiver(smsReceiver);
		activity.getContentResolver().unregisterContentObserver(smsObserver);
	}

	private void requestCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tel", phoneEdit.getText().toString().trim());
		CheckTelRequest checkTelRequest = new CheckTelRequest(activity,
				getResources().getString(R.string.please_wait_a_latter), true,
				true);
		checkTelRequest.getJsonObjectRequest(
				"http://api.example/index.php?s=/Jmobile/Projectitem/check_tel", params);
	}

	/**
	 * 验证时下一步验证码
	 */
	private class CheckTelRequest extends ApiRequest<String> {

		public CheckTelRequest(Activity activity, String pDialogContent,
				boolean showLoading, boolean cancelable) {
			super(activity, pDialogContent, showLoading, cancelable);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			// Any info value counts as success. A missing info key returns null and sets
			// lastError, which onSuccess reports as a toast.
			String info = null;
			try {
				info = jsonObject.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return info;
		}

		@Override
		public void onSuccess(String info) {
			if (lastError != null) {
				showToast(lastError.getMessage(),activity);
			} else {
				// The phone is taken from the field at this moment. The dialog stays up until
				// onCodeSent or the SDK error path dismisses it.
				if (info != null) {
					loadingDialog.show();
					phone = phoneEdit.getText().toString().trim();
					SMSSDK.getVerificationCode("86", phone);
				}
			}
		}

		@Override
		public void onFailed(VolleyError lastError) {
			showToast(lastError.getMessage(),activity);
		}
	}

	/**
	 * 计时恢复到 重获验证码的状态
	 */
	class RetryCodeTimer extends CountDownTimer {
		public RetryCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the view becomes clickable again and shows the re-fetch
			// label.
			sendCodeView.setClickable(true);
			sendCodeView.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the send view unclickable on every tick and shows the whole seconds left. For
			// example, 59999 ms remaining gives 59999 / 1000 = 59, shown as 59秒.
			sendCodeView.setClickable(false);
			sendCodeView.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 计时的状态
	 */
	class LockButtonTimer extends CountDownTimer {
		public LockButtonTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The same lock as RetryCodeTimer, but without changing the text.
			sendCodeView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeView.setClickable(false);
		}
	}

	/**
	 * 登陆
	 */
	private class LoginRequest extends ApiRequest<UserInfo> {

		public LoginRequest(Activity activity, String pDialogContent,
				boolean showLoading, boolean cancelable) {
			super(activity, pDialogContent, showLoading, cancelable);
		}

		@Override
		public UserInfo parJson(JSONObject jsonObject) {
			UserInfo user = null;
			try {
				// A missing field jumps to the catch after user has been created, so a partly
				// filled object is returned. onSuccess checks lastError first, so that object is
				// never stored.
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
					// The user is saved and its token copied into AppConfig.token before
					// MainActivity starts. The hosting activity is then finished, so back does not
					// return to login.
					user = result;
					saveUser(user, activity);
					// savePass receives the trimmed text of the code field.
					savePass(pswdEdit.getText().toString().trim(), activity);
					AppConfig.token = user.getToken();
					// The push alias is set to the user id; the callback only logs its message.
					JPushInterface.setAlias(activity, result.getUserId(),
							new TagAliasCallback() {
								@Override
								public void gotResult(int arg0, String arg1,
										Set<String> arg2) {
									Log.d(tag, arg1);
								}
							});
					Intent intent = new Intent(activity, MainActivity.class);
					startActivity(intent);
					activity.finish();
				}
			}
		}

		@Override
		public void onFailed(VolleyError lastError) {
			showToast(lastError.getMessage(),activity);
		}
	}
}
