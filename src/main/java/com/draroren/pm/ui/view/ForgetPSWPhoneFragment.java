/*
 * Handles the first password-reset step, where the user enters a phone number. On Next the raw
 * text must be exactly 11 characters long and pass validatePhone. The trimmed number is then
 * passed as the "tel" extra to the verify-code screen, and this activity finishes, so Back from
 * the next screen does not return here.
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

import com.draroren.pm.R;
import com.draroren.pm.utils.StringUtils;

/**
 * 忘记密码：输入手机号
 *
 */
@SuppressLint("ValidFragment")
public class ForgetPSWPhoneFragment extends BaseFragment {

	private Button nextButton;
	private EditText phoneInput;
	/**
	 * Trimmed number sent to the verify-code screen.
	 */
	private String phone;

	public ForgetPSWPhoneFragment(){
		super();
	}
	
	public ForgetPSWPhoneFragment(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.forget_psw_phone_layout, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.forget_psw);
		setLeftBtnVisible();
		initViews();
		setClickListeners();
	}

	
	private void initViews(){
		View view = getView();
		phoneInput = (EditText)view.findViewById(R.id.forget_psw_phone);
		nextButton = (Button)view.findViewById(R.id.forget_psw_phone_btn);
	}
	
	private void setClickListeners() {
		nextButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.forget_psw_phone_btn:
			// EditText.length counts the raw characters, spaces included; the content is not
			// checked for digits.
			if(phoneInput.length()!= 11){
				showToast("请输入正确的手机号", activity);
			}else{
				phone = phoneInput.getText().toString().trim();
				// validatePhone reads the input field directly and ignores its argument.
				if(validatePhone(phone)){
					Intent i = new Intent(activity, ForgetPSWVerifyCodeActivity.class);
					i.putExtra("tel", phone);
					startActivity(i);
					// Finishing here removes this step from the back stack.
					activity.finish();
				}
			}
			break;
			
		}
	}
	
	/**
	 * 校验手机号输入
	 */
	private boolean validatePhone(String collection) {
		
		boolean isPass = false;
        // Checks emptiness after trimming, then the raw length of 11, toasting a message on the
        // first failure.
        if(StringUtils.isEmpty(phoneInput.getText().toString().trim())){
        	showToast("请输入电话号", activity);
        }else if(phoneInput.length()!= 11){
        	showToast("请输入11位手机号码", activity);
        }else{
        	isPass = true;
        }
        return isPass;
	}
}
