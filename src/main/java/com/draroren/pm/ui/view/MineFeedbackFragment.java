/*
 * Lets the user send feedback text. onActivityCreated binds the text box and submit button and
 * routes clicks to onClick. An empty text is rejected with a toast; otherwise the user id and text
 * are posted through FeedbackRequest. A reply whose "status" is "1" shows a thank-you toast and
 * closes the activity, while a failed request shows its error message.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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
public class MineFeedbackFragment extends BaseFragment{

	// 反馈内容
	private EditText contentEdit;
	// 反馈按钮
	private TextView submitButton;
	
	public MineFeedbackFragment() {

	}

	public MineFeedbackFragment(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		return inflater.inflate(R.layout.mine_feedback_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("意见反馈");
		setLeftBtnVisible();
		initView();
		setListener();
	}

	/**
	 * 初始控件
	 */
	public void initView(){
		View v = getView();
		contentEdit = (EditText)v.findViewById(R.id.mine_ed_content);
		submitButton = (TextView)v.findViewById(R.id.feedback_btn);
	}

	/**
	 * 设置监听
	 */
	public void setListener(){
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.feedback_btn:
			// Only an exactly empty string is rejected; text made only of spaces is still
			// submitted.
			if(contentEdit.getText().toString().equals("")){
				showToast("反馈内容不可为空", activity);
			}else{
				submit();
			}
			break;
		default:
			break;
		}
	}


	private void submit(){
		submitFeedback(getUser(activity).getUserId(), contentEdit.getText().toString());
	}

	//反馈
	private void submitFeedback(String userId,String content){
		Map<String,Object> param = new HashMap<String, Object>();
		param.put("user_id", userId);
		param.put("content", content);
		// The last argument turns on the progress wait message while the request runs.
		FeedbackRequest request = new FeedbackRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
		request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/FeedBack/index", param);
	}

	private class FeedbackRequest extends ApiRequest<String>{

		public FeedbackRequest(Activity activity, String waitMessage,
				boolean shouldCache, boolean progressShow) {
			super(activity, waitMessage, shouldCache, progressShow);
		}

		@Override
		public String parJson(JSONObject jsonObject) {
			try {
				// Returns the reply's "status" as a string. A missing key records a parse error in
				// lastError and returns null.
				return jsonObject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return null;
		}

		@Override
		public void onSuccess(String s) {
			// Any status other than "1", a null status or a parse error gives no toast, and the
			// screen stays open.
			if(lastError == null && s != null && "1".equals(s)) {
				// activity 为请求自身持有的 Activity
				MineFeedbackFragment.this.showToast("反馈成功，谢谢您的意见", activity);
				activity.finish();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// Shows the VolleyError message exactly as the failure delivers it.
			MineFeedbackFragment.this.showToast(error.getMessage(), activity);
		}
	}
}
