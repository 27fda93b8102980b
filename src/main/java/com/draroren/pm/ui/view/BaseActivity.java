/*
 * Shared base for the app's screens: it locks portrait orientation, registers itself with the
 * application, binds a bottom radio-button bar and swaps fragments into the content container. It
 * also offers helpers to subclasses: confirmation dialogs before a call, SMS sending, saving and
 * reading the logged-in user in the user_info preferences, and a version check. checkVersion
 * records the source and saves the local version, then sends a VersionInfoRequest. On success,
 * showUpdateDialog compares the versions and can offer an update through UpdateService. The source
 * stored there decides whether failures and already-newest results are toasted; the value main
 * keeps them silent.
 */
package com.draroren.pm.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.android.volley.VolleyError;
import com.c.a.c;
import com.draroren.pm.AppConfig;
import com.draroren.pm.PMApplication;
import com.draroren.pm.R;
import com.draroren.pm.core.entity.UserInfo;
import com.draroren.pm.core.entity.VersionInfo;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements Handler.Callback {

	public RadioGroup bottomGroup;
	public Fragment homeFragment;
	public Fragment phoneBookFragment;
	public Fragment mineFragment;
	public BaseFragment baseFragment;
	protected RadioButton homeButton;
	protected RadioButton phoneBookButton;
	protected RadioButton mineButton;
	protected RelativeLayout bottomLayout;

	/**
	 * Gates removal of all SMSSDK event handlers in onDestroy.
	 */
	private boolean smsRegistered;
	/**
	 * Caller tag stored by checkVersion; the value main suppresses toasts for request failures and
	 * for no-update results.
	 */
	private String source;
	/**
	 * Fragment currently shown in R.id.content; switchContent hides it before adding or showing
	 * the next one.
	 */
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (savedInstanceState != null) {
			// Dropping the saved fragment state keeps the support library from restoring old
			// fragments on recreation, so switchContent starts from an empty container.
			savedInstanceState.remove("android:support:fragments");
		}
		setContentView(R.layout.main_layout);
		PMApplication mApplication = (PMApplication) getApplication();
		mApplication.addActivity(this);
		baseFragment = new BaseFragment(this);
		bindViews();
		configureAnalytics();
	}

    private void configureAnalytics() {

        c.setDebugMode(true);
        c.openActivityDurationTrack(false);
        c.updateOnlineConfig(this);

    }

    private void bindViews() {
		bottomGroup = (RadioGroup) findViewById(R.id.bottom);
		homeButton = (RadioButton) findViewById(R.id.home);
		phoneBookButton = (RadioButton) findViewById(R.id.phone_book);
		mineButton = (RadioButton) findViewById(R.id.mine);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
	}

	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so system settings such as font
		// scale do not change resource values like text sizes in this app.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Adds a fragment on first use and only hides and shows it afterwards, so each fragment keeps
	 * its view and state across switches. The fragment passed in always becomes currentFragment.
	 */
	public void switchContent(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (!fragment.isAdded()) {
			if (currentFragment != null) {
				transaction.hide(currentFragment).add(R.id.content, fragment)
						.commit();
			} else {
				transaction.add(R.id.content, fragment).commit();
			}
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		currentFragment = fragment;

	}

	public void showBottom() {
		bottomGroup.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks for the message text, then sends it to mobile through postSMSInfo on confirm; cancel
	 * only dismisses the dialog.
	 */
	public void smsDialog(final String mobile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入短信内容");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		final EditText editText = new EditText(this);
		editText.setHint("此处是默认输入内容");
		builder.setView(editText);
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialogInterface, int i) {
				String info = editText.getText().toString();
				postSMSInfo(mobile, info);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * divideMessage splits text longer than one SMS into parts, and each part is sent to the same
	 * number. The success toast shows once the sends are handed to SmsManager, since no sent or
	 * delivery intents are requested.
	 */
	public void postSMSInfo(String mobile, String info) {
		Logger.i("BaseActivity", "mobile------------>" + mobile);
		Logger.i("BaseActivity", "info------------>" + info);
		SmsManager smsManager = SmsManager.getDefault();

        List<String> parts = smsManager.divideMessage(info);
        for (String part : parts) {
            smsManager.sendTextMessage(mobile, null, part, null, null);
        }
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Numbers shorter than 3 characters show no dialog at all. On confirm, callIntent chooses
	 * between a direct call and the dialer.
	 */
	public void call(final String phone) {
        if (phone.length()>=3) {
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(BaseActivity.this);
            dialog1.setTitle("拨打电话");
            dialog1.setMessage("您确定要拨打电话：" + phone + " 吗？");

            dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!StringUtils.isEmpty(phone)) {
                        Intent intent = callIntent(BaseActivity.this, phone);
                        startActivity(intent);
                    } else
                        Toast.makeText(BaseActivity.this, "亲！没有电话号哦！", Toast.LENGTH_SHORT).show();
                }
            });

            dialog1.create().show();
        }
	}
	/**
	 * Calls the number directly when the call permission is granted, else opens the dialer with it.
	 */
	public static Intent callIntent(Context context, String phone) {
		String action = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		return new Intent(action, Uri.parse("tel:" + phone));
	}

	/**
	 * Resets the push alias and removes every key in the user_info preferences that saveUser
	 * writes.
	 */
	public void clearUserInfo(){
		JPushInterface.setAlias(this, "", null);
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Same flow as call(phone), except that the empty-number toast names the given title.
	 */
	public void call(final String phone, final String title) {
        if (phone.length()>=3) {
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(BaseActivity.this);
            dialog1.setTitle("拨打电话");
            dialog1.setMessage("您确定要拨打电话：" + phone + " 吗？");

            dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isEmpty(phone)) {
                        Toast.makeText(BaseActivity.this, "亲！没有" + title + "电话号哦！", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = callIntent(BaseActivity.this, phone);
                        startActivity(intent);
                    }
                }
            });

            dialog1.create().show();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both the push SDK and c receive the pause and resume events of every subclass screen.
		JPushInterface.onPause(this);
        c.onPause(this);

    }

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
        c.onResume(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsRegistered) {
			SMSSDK.unregisterAllEventHandler();
		}
	}

	/**
	 * Stores 0.0 as the server version until a response arrives, then requests the latest version;
	 * showUpdateDialog later overwrites both saved values.
	 */
	public void checkVersion(String source) {
		this.source = source;
		saveVersionInfo(getLocalVersion(), "0.0");
		checkLatestVersion();
	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws.
	 */
	public String getLocalVersion() {
		String localVersion = null;
		try {
			localVersion = getApplication()
					.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return localVersion;
	}

	private void checkLatestVersion() {
		requestVersion(this);
	}

	private class VersionInfoRequest extends ApiRequest<VersionInfo> {

		public VersionInfoRequest(Activity activity, String waittext,
				boolean isProgress, boolean isShow) {
			super(activity, waittext, isProgress, isShow);
		}

		@Override
		public VersionInfo parJson(JSONObject json) {
			VersionInfo info=null;
            try {
                JSONObject object = json.getJSONObject("data");
				 info = new VersionInfo();
				info.setContent(object.getString("content"));
                info.setMust_update(object.getString("must_update"));
				info.setPath(object.getString("path"));
				info.setVersion_code(object.getString("version"));
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
				info = null;
			}
			return info;
		}

		@Override
		public void onSuccess(VersionInfo t) {
			if (lastError != null) {
				showToast(lastError.getMessage(), BaseActivity.this);
			} else {
				if (t != null) {
					showUpdateDialog(t);
				}
			}
		}

		@Override
		public void onFailed(VolleyError e) {
			// With source main, failures stay silent; from any other source, the error message is
			// toasted.
			if (!"main".equals(source)) {
				Toast.makeText(BaseActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Saves both versions, then shows an update dialog only when the server version is newer. If
	 * must_update is 1, the dialog can't be cancelled, its negative button exits the app, and
	 * confirming also opens DownLoadActivity after starting UpdateService. Otherwise the negative
	 * button only dismisses. A non-numeric version part makes isUpdateAvailable throw
	 * NumberFormatException, which is caught and toasted.
	 */
	private void showUpdateDialog(final VersionInfo info) {
		String localVersion;
		String serverVersion;
		try {
			localVersion = getLocalVersion();
			serverVersion = info.getVersion_code();
			saveVersionInfo(localVersion, serverVersion);

			if (isUpdateAvailable(localVersion, serverVersion)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.update_hint));
                builder.setMessage(info.getContent());
                builder.setPositiveButton(getString(R.string.right_update),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(BaseActivity.this,
										UpdateService.class);
								intent.putExtra("app_name", getResources()
										.getString(R.string.app_name));
								intent.putExtra("url", info.getPath());
								startService(intent);
								dialog.dismiss();
                                if ("1".equals(info.getMust_update())) {
                                    Intent downloadIntent = new Intent(BaseActivity.this, DownLoadActivity.class);
                                    startActivity(downloadIntent);
                                }
							}
						});
                if ("1".equals(info.getMust_update())){
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.exit_app),
							new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitApp();
							}
						});
				} else {
					builder.setCancelable(true);
					builder.setNegativeButton(
							getString(R.string.remind_me_latter),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
				}
				builder.create();
				builder.show();
			} else {

				if (!"main".equals(source)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.newest_version),
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.check_version_error),
					Toast.LENGTH_LONG).show();
		}
	}

	public void exitApp() {
		PMApplication mApplication = (PMApplication) getApplication();
		mApplication.clearActivity();
	}

	// Compares dotted versions part by part; when the local version has fewer
	// parts and the shared parts are equal, the server version counts as newer.
	private boolean isUpdateAvailable(String localVersion,
			String serverVersion) {
		String[] local = localVersion.split("\\.");
		String[] server = serverVersion.split("\\.");
		int i_local;
		int i_server;
		int l1 = local.length;
		int l2 = server.length;

		// Only the shared prefix is compared. Local 1.2.3 against server 1.2 gives equal parts, so
		// the method returns false. Local 1.2 against server 1.2.1 takes the else branch and
		// returns true. Local 1.3 against server 1.2.9 finds 2 < 3 and returns false.
		if (l1 >= l2) {
			for (int i = 0; i < l2; i++) {
				i_local = Integer.parseInt(local[i]);
				i_server = Integer.parseInt(server[i]);
				if (i_server > i_local) {
					return true;
				} else if (i_server < i_local) {
					return false;
				}
			}
		} else {
			for (int i = 0; i < l1; i++) {
				i_local = Integer.parseInt(local[i]);
				i_server = Integer.parseInt(server[i]);
				if (i_server > i_local) {
					return true;
				} else if (i_server < i_local) {
					return false;
				}
			}
			return true;
		}
		// Equal shared parts with a local version at least as long mean no update, e.g. 2.0
		// against 2.0.
		return false;
	}

	private void saveVersionInfo(String localV, String serverV) {
		SharedPreferences sp = getSharedPreferences("version_info",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Both keys go through one editor, so each commit persists everything put into it so far.
		editor.putString("localVersion", localV).commit();
		editor.putString("serverVersion", serverV).commit();
	}

	/**
	 * Sends the app token; the response is handled by VersionInfoRequest, whose callbacks read the
	 * source stored by checkVersion.
	 */
	private void requestVersion(Activity activity) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", AppConfig.token);
		new VersionInfoRequest(activity, getResources().getString(
				R.string.please_wait_a_latter), true, false)
				.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/VersionUpdate/index", params);
	}


	public void showToast(String text, Activity activity) {
		// A null activity or empty text is ignored; the toast uses the application context rather
		// than the activity itself.
		if (activity != null && !StringUtils.isEmpty(text)) {
			Toast.makeText(activity.getApplicationContext(), text,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the event, arg2 the result and obj the payload; any result other than -1 is
		// treated as a failure, with obj cast to Throwable.
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		// result -1: request completed; event 5: user info submitted
		if (result == -1) {
			if (event == 5) {
				Toast.makeText(this, R.string.smssdk_user_info_submited, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			((Throwable) data).printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * Builds a UserInfo from user_info. Missing keys come back null, except task_power and
	 * progress_report_power, which default to 0.
	 */
	public UserInfo getSavedUser() {
		SharedPreferences sp = getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		UserInfo user = new UserInfo();
		user.setUserId(sp.getString("user_id", null));
		user.setUserRealName(sp.getString("user_name", null));
		user.setTel(sp.getString("tel", null));
		user.setImage(sp.getString("image", null));
		user.setDepartmentName(sp.getString("department_name", null));
		user.setToken(sp.getString("token", null));
		user.setTaskPower(sp.getString("task_power", "0"));
		user.setProgressReportPower(sp.getString("progress_report_power", "0"));
		return user;
	}



	@Override
	public void onBackPressed() {
		// Hides the keyboard and finishes this activity instead of calling super, so no fragment
		// back-stack handling takes place.
		hideKeyboard();
		finish();
	}

	public void hideKeyboard() {
		// Sets the window's soft-input mode to always hidden; the input method manager is not
		// called.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Writes to the given activity's preferences under the same keys that getSavedUser reads; each
	 * commit persists all fields put so far.
	 */
	public void saveUser(UserInfo user, Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences("user_info",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_id", user.getUserId()).commit();
		editor.putString("user_name", user.getUserRealName()).commit();
		editor.putString("tel", user.getTel()).commit();
		editor.putString("token", user.getToken()).commit();
		editor.putString("image", user.getImage()).commit();
		editor.putString("department_name", user.getDepartmentName()).commit();

	}

}
