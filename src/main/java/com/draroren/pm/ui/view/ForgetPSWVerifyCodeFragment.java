/*
 * Handles the second password-reset step. It asks SMSSDK to send a code for country "86" and the
 * "tel" phone number, and lets the user type the code or have it filled in. It submits the code to
 * SMSSDK, and when SMSSDK reports the code complete it opens the confirm-password screen with a
 * "phone" extra. Two 60-second countdown timers lock the resend and voice links while they run.
 * The code is filled in by a content observer on the SMS provider and by an SMSReceiver broadcast
 * receiver. The event handler, receiver and observer are registered in onActivityCreated and
 * released in onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.SMSReceiver;

import com.draroren.pm.R;
import com.draroren.pm.utils.SmsContentObserver;
import com.draroren.pm.utils.StringUtils;

@SuppressLint("ValidFragment")
public class ForgetPSWVerifyCodeFragment extends BaseFragment implements Handler.Callback {

	private Button verifyButton;
	private ResendCountdownTimer resendTimer;
	private TextView resendText;
	private TextView voiceHint;
	private String phone;
	private EditText codeInput;
	/**
	 * Set to true once SMSSDK reports the submitted code as complete.
	 */
	protected boolean codeVerified = false;
	private TextView voiceText;
	SmsContentObserver smsObserver;
	private VoiceCountdownTimer voiceTimer;
	/**
	 * "1" after an SMS request and "2" after a voice request, set in onClick.
	 */
	private String verifyType = "1";
	
	private EventHandler smsEventHandler;
	private BroadcastReceiver smsReceiver;

	public ForgetPSWVerifyCodeFragment(){
		super();
	}
	
	public ForgetPSWVerifyCodeFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.forget_psw_verify_code_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 60000 ms with a 1000 ms interval gives about one tick per second. The timers are created
		// here, before any click, because onClick starts them and onDestroy cancels them.
		resendTimer = new ResendCountdownTimer(60000, 1000);
		voiceTimer = new VoiceCountdownTimer(60000, 1000);
		setTitle(R.string.verification);
		setLeftBtnVisible();
		initViews();
		setClickListeners();
		// initViews must run first: the observer is given codeInput, and the phone number used in
		// the request below is read there.
		registerSmsObserver();
		registerSmsListeners();
		//请求验证码，其中country表示国家代码，如“86”；phone表示手机号码
		SMSSDK.getVerificationCode("86", phone);
		resendTimer.start();
	}
	
	private void initViews() {
		View view = getView();
		// Comes from the "tel" extra that the phone-entry screen sets.
		phone = activity.getIntent().getStringExtra("tel");
		codeInput = (EditText)view.findViewById(R.id.forget_psw_verification);
		resendText = (TextView)view.findViewById(R.id.forget_psw_tocode);
		verifyButton = (Button)view.findViewById(R.id.forget_psw_verify_btn);
		voiceText = (TextView) view.findViewById(R.id.click_get_voice_f);
		voiceHint = (TextView) view.findViewById(R.id.if_didnot_get_f);
	}
	
	private void registerSmsObserver() {
		// The observer is given codeInput and watches the SMS content provider, including
		// descendant URIs.
		smsObserver = new SmsContentObserver(activity, new Handler(), codeInput);
        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	
	
	private void setClickListeners() {
		resendText.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		voiceText.setOnClickListener(this);
	}
	
	class ResendCountdownTimer extends CountDownTimer{

		public ResendCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Either timer's onFinish re-enables both links, because each timer's onTick disables
			// both of them.
			resendText.setClickable(true);
			voiceText.setClickable(true);
			resendText.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			voiceText.setClickable(false);
			resendText.setClickable(false);
			// Integer division drops the fraction, so 42300 ms shows "42秒".
			resendText.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	class VoiceCountdownTimer extends CountDownTimer{

		public VoiceCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the voice countdown ends, the hint is hidden and the link text invites a new
			// voice request.
			voiceHint.setVisibility(View.GONE);
			voiceText.setClickable(true);
			resendText.setClickable(true);
			voiceText.setText("时间已过，重新获取语音验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			voiceHint.setText("语音验证倒计时：");
			voiceHint.setVisibility(View.VISIBLE);
			voiceText.setClickable(false);
			resendText.setClickable(false);
			voiceText.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.forget_psw_tocode:
			// Calling start on the timer again restarts the 60-second lock.
			verifyType = "1";
			//请求验证码，其中country表示国家代码，如“86”；phone表示手机号码
			SMSSDK.getVerificationCode("86", phone);
			resendTimer.start();
			break;
		case R.id.forget_psw_verify_btn:
			if(validateCode()){ //验证验证码格式是否正确
				// The toast shows before the check finishes; the screen changes later, in
				// onSubmitResult.
				showToast("正在验证，成功后自动跳转", activity);
				//提交验证码，其中的code表示验证码，如“1357”
				SMSSDK.submitVerificationCode("86", phone, codeInput.getText().toString().trim());
			}
			break;
		case R.id.click_get_voice_f:
			verifyType = "2";
			// The voice request takes the phone first and the country second, the reverse of
			// getVerificationCode.
			SMSSDK.getVoiceVerifyCode(phone, "86");
            voiceTimer.start();
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (event == 5) {
			if (result != -1) {
				((Throwable) data).printStackTrace();
			}
		} else if (event == 7) {
			if (result != -1) {
				((Throwable) data).printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 验证验证码
	 */
	private boolean validateCode() {
		// Only emptiness is checked here; whether the code is right is left to SMSSDK.
		if(StringUtils.isEmpty(codeInput.getText().toString().trim())){
			showToast("请输入验证码", activity);
			return false;
		}
		return true;
	}
	
	/**
     * 注册短信监听
     */
    private void registerSmsListeners() {
	    //创建EventHandler对象
	    smsEventHandler = new EventHandler() {
	        @Override
	        public void afterEvent(int event, int result, Object data) {
	            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	                //提交验证码的回调
                    onSubmitResult(result, data);
	            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
	                //获取验证码的回调
                    onCodeResult(result, data);
	            }
	        }
	    };
	    //注册监听器
	    SMSSDK.registerEventHandler(smsEventHandler);
	    //注册广播接收器
	    smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
            @Override
            public void onReadVerifyCode(String verifyCode) {
                // Fills the input with the code that SMSReceiver read from an incoming SMS.
                codeInput.setText(verifyCode); //绑定验证码
            }
        });
	    // Registered for the SMS_RECEIVED broadcast action and unregistered in onDestroy.
	    activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }
    
    private void onSubmitResult(final int code, final Object data) {
        Log.d("afterSubmit", "--------------------");
        // Posted to the UI thread because it starts an activity and shows toasts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On RESULT_COMPLETE, passes the phone on as the "phone" extra and finishes, so
                // Back skips this step; any other result asks the user to enter the code again.
                if (code == SMSSDK.RESULT_COMPLETE) {
                    //提交验证码成功
	                codeVerified = true;
                    Intent i = new Intent(activity, ForgetPSWConfirmPassActivity.class);
        			i.putExtra("phone", phone);
        			startActivity(i);
	                activity.finish();
                } else {
                    Log.i(tag, "~~~~~~~~~~~~~~~~~~");
                    showToast("验证码错误或已过期，请重新输入", activity);
                }
            }
        });
	}
	
	private void onCodeResult(final int code, final Object data) {
		// Posts an empty runnable, so the result of a code request changes nothing on screen.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timers so no tick updates views after destruction. The unregister calls
		// below rely on the fields that onActivityCreated set.
		resendTimer.cancel();
		voiceTimer.cancel();
		//销毁回调监听接口
        SMSSDK.unregisterEventHandler(smsEventHandler);
        //注销短信广播接收器
        activity.unregisterReceiver(smsReceiver);
        activity.getContentResolver().unregisterContentObserver(smsObserver);
	}

}
