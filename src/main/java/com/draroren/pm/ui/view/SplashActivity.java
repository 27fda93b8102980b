/*
 * Shows a splash screen that fades in the logo over two seconds while, if a user id and phone
 * number are already saved, an automatic server login runs alongside it. The flags animationEnded
 * and loginFinished join the two paths: whichever side finishes second starts the next screen, and
 * the side that finishes first only sets its flag. With no saved credentials, the animation end
 * goes straight to LoginActivity. After a failed login it also goes to LoginActivity. After a
 * successful one, the returned user is saved, its token is copied into AppConfig, and MainActivity
 * opens.
 */
package com.draroren.pm.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private RelativeLayout				logoLayout;
	/**
	 * Set when the fade ends; the login callbacks read it to decide whether they must start the
	 * next screen themselves.
	 */
	private boolean						animationEnded;
	/**
	 * Set by either login callback; for saved users the animation end navigates only when this is
	 * true, otherwise it leaves navigation to the callback.
	 */
	private boolean						loginFinished;
	/**
	 * When the animation ends after the login has finished, this picks LoginActivity over
	 * MainActivity.
	 */
	private boolean						loginFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		// Same test as in onAnimationEnd, so the login request is sent only for users whom the
		// animation end will not send straight to the login screen.
		if (!StringUtils.isEmpty(this.getSavedUser().getUserId())
				&& !StringUtils.isEmpty(this.getSavedUser().getTel())) {
			configureAnalytics();
		}
		logoLayout = (RelativeLayout) findViewById(R.id.logo_layout);
		// Alpha goes from 0.1 to 1.0 over 2000 ms, which sets how long the splash lasts at
		// minimum.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(2000);
		logoLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnded = true;
				// Re-reads the saved user; if the id or phone is empty, no login was started, so
				// there is nothing to wait for.
				if (StringUtils.isEmpty(getSavedUser().getUserId())
						|| StringUtils.isEmpty(getSavedUser().getTel())) {
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					// If the login is still pending, nothing happens here; because animationEnded
					// is now true, the callback will navigate when it arrives.
					if (loginFinished) {
						Intent intent = new Intent(SplashActivity.this,
								loginFailed ? LoginActivity.class : MainActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		});
	}

	/**
	 * Posts the saved phone number to the login endpoint; the reply is parsed by parJson and then
	 * delivered to onSuccess or onFailed.
	 */
	private void configureAnalytics() {
		// 调用服务器自动登录
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("tel", this.getSavedUser().getTel());
		LoginCallback c = new LoginCallback(SplashActivity.this, getResources()
				.getString(R.string.please_wait_a_latter), true, false);
		c.getJsonObjectRequest("http://pm.example/index.php?s=/Jmobile/Login/index", requestData);
	}

	private class LoginCallback extends ApiRequest<UserInfo> {
		public LoginCallback(Activity act, String message,
				boolean cancelOnTouchOutside, boolean showErrorToast) {
			super(act, message, cancelOnTouchOutside, showErrorToast);
		}

		@Override
		public UserInfo parJson(JSONObject responseJson) {
			JSONObject dataJson;
			UserInfo info = null;
			try {
				dataJson = responseJson.getJSONObject("data");
				info = new UserInfo();
				info.setUserId(dataJson.getString("user_id"));
				info.setTel(dataJson.getString("tel"));
				info.setImage(dataJson.getString("image"));
				info.setUserRealName(dataJson.getString("user_real_name"));
				info.setDepartmentName(dataJson.getString("department_name"));
				info.setToken(dataJson.getString("token"));
			} catch (JSONException e) {
				e.printStackTrace();
				// 给lastError赋值表示错误发生
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(UserInfo result) {
			loginFinished = true;
			// A non-null lastError means parsing failed even though the request itself succeeded,
			// so this counts as a failed login.
			if (lastError != null) {
				loginFailed = true;
				showToast(lastError.getMessage(), activity);
				if (animationEnded) {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					activity.finish();
				}
			} else if (result != null) {
				Intent intent;
				// Saving before navigating means the next launch's id and phone check passes and
				// the auto-login runs again.
				saveUser(result, activity);
				AppConfig.token = result.getToken();
				if (animationEnded) {
					intent = new Intent(activity, MainActivity.class);
					startActivity(intent);
					activity.finish();
				}
			}

		}

		@Override
		public void onFailed(VolleyError error) {
			// Both flags are set before the animationEnded check, so if the fade is still running
			// its end handler will pick LoginActivity.
			loginFinished = true;
			loginFailed = true;
			if (animationEnded) {
				Intent intent = new Intent(activity,
						LoginActivity.class);
				startActivity(intent);
				activity.finish();
			}
		}
	}
}
