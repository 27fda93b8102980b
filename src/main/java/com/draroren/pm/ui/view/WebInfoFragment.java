/*
 * Shows one web page inside a WebView and lets that page's script drive the app through a bridge
 * object named "jstojava". readExtras takes the title, url and flag from the host activity's
 * intent. It appends user_id and token to the url only for http/https hosts listed in OWN_HOSTS.
 * disFriend then loads either that url or a local reload page. The bridge methods open other
 * screens, place calls, show toasts or dialogs, and post a report. onActivityResult uses request
 * codes 1, 2014 and 2017 to reload the page or close screens in a chain.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.draroren.pm.AppConfig;
import com.draroren.pm.R;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.ui.widget.WaitDialog;
import com.draroren.pm.utils.Logger;
import com.draroren.pm.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the one-argument constructor, which stores the host activity that
 * almost every method here dereferences.
 */
@SuppressLint("ValidFragment")
public class WebInfoFragment extends BaseFragment {

	private WebView webView;
	/**
	 * Starts as the "url" extra, may gain the user_id/token suffix, and is what disFriend loads.
	 */
	private String url;
	private String title;
	/**
	 * Chooses the right-hand button: "share" only labels it, while "meeting" and "condition" make
	 * it open the attachment list.
	 */
	private String flag;
	private String pushTypeId;
	private ProgressBar progressBar;
	private String name;
	private String summary;
	private String remoteFlag;
	private Intent intent;
	/**
	 * Lives on the fragment rather than in a WebViewClient, so the wait dialog is shown at most
	 * once even though disFriend installs a new client on each online load.
	 */
	private boolean pageShown;
	private String meetingId;
	/**
	 * Cleared by the first progress report below 100; until then onResume does not reload the
	 * page.
	 */
	private boolean firstLoad = true;

	public WebInfoFragment() {
	}

	public WebInfoFragment(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the layout's root layout parameters are not applied.
		return inflater.inflate(R.layout.webview_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// readExtras must run before initViews, because initViews ends up calling disFriend, which
		// loads url.
		readExtras();
		initViews();
		setLeftBtnVisible();
		setTitle(title);
		if ("share".equals(flag)) {
			setRightBtnVisible();
			setRightBtnText(R.string.share);
		}
		
		if ("meeting".equals(flag)||"condition".equals(flag)) {
			// The same "id" extra is forwarded as the attachment-list id when the right button is
			// pressed.
			meetingId = activity.getIntent().getStringExtra("id");
			setRightBtnVisible();
			setRightBtnText("查看附件");
		}
	}

	@Override
	public void rightBtnOnclick() {
		super.rightBtnOnclick();
		if ("meeting".equals(flag)||"condition".equals(flag)) {
			// Passes the flag as "type", so the attachment list can tell meeting records from
			// condition records.
			intent = new Intent(activity,	MeetingSummaryEnclosureListActivity.class);
			intent.putExtra("id", meetingId);
			intent.putExtra("type", flag);
			startActivity(intent);
		}
		
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void initViews() {
		progressBar = (ProgressBar) getView()
				.findViewById(R.id.progressBar1);
		webView = (WebView) getView().findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		Logger.e(tag, "SDK:" + Build.VERSION.SDK_INT);
		// setLayerType exists from API 11 on, hence the check for a version above 10.
		if (Build.VERSION.SDK_INT > 10) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
		}
		// Every @JavascriptInterface method below becomes callable from page script as
		// jstojava.name(...); the WebView runs those calls on its own background thread, not the
		// UI thread.
		webView.addJavascriptInterface(this, "jstojava");
		disFriend();
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (firstLoad) {
						firstLoad = false;
					}
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(newProgress);
				}
			};
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent); 
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on return from other screens, but only after the first load has reported
		// progress.
		if (!firstLoad) {
			disFriend();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the toActivity / toActivityForResult children. A child that returns
		// 1 (for example through finishActivity) makes this activity also return 1 and finish, so
		// a stack of web pages closes one after another.
		if (requestCode == 1) {
			if (resultCode == 1) {
				Intent intent = new Intent(activity, WebInfoActivity.class);
				activity.setResult(1, intent);
				activity.finish();
			}
		}
		// Result 1 loads a one-off address with /client_id/ and the user id, and leaves url
		// unchanged.
		if (requestCode == 2014 && resultCode == 1) {
			webView.loadUrl(url + "/client_id/"
					+ getUser(activity).getUserId());
		}
		// RESULT_OK is -1, which is distinct from the branch above; here url itself is extended,
		// so later reloads keep the suffix.
		if (requestCode == 2014 && resultCode == Activity.RESULT_OK) {
			url = url + "/user_id/";
			webView.loadUrl(url);
			disFriend();
		}
		// Request 2017 is used by to_approval and to_edit; a 2017 result closes this page.
		if (requestCode == 2017 && resultCode == 2017) {
			activity.finish();
		}
	}

	/**
	 * 跳转到另一个页面
	 * @param url
	 * @param title
	 * @param id
	 */
	@JavascriptInterface
	public void toActivity(String url ,String title,String id){
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("id", id);
		// The "condition" flag makes the child show the attachment button for this id.
		intent.putExtra("flag", "condition");
		intent.putExtra("url", url);
		startActivityForResult(intent, 1);
	}

	/**
	 * 跳转到另一个页面
	 * 
	 * @param url
	 * @param title
	 */
	@JavascriptInterface
	public void toActivity(String url,String title) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		Logger.i("测试" + url);
		intent.putExtra("title", title);
		// Started without a request code, so the child's result never reaches onActivityResult
		// here.
		startActivity(intent);
	}
	
	/**
	 * 跳转到另一个页面
	 * 
	 * @param url
	 * @param title
	 * @param flag
	 */
	@JavascriptInterface
	public void toActivityForResult(String url,String title,String flag) {
		Logger.d(tag, "flag--------->" + flag);
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// Forwards the flag, so the page can choose the child's right-button behaviour.
		intent.putExtra("flag", flag);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 跳转到另一个页面
	 * 
	 * @param url
	 * @param title
	 */
	@JavascriptInterface
	public void toActivityForResult(String url,String title) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivityForResult(intent, 1);
	}

	/**
	 * 同意或驳回页面
	 * 
	 * @param id
	 * @param status
	 */
	@JavascriptInterface
	public void to_approval(String id,String status) {
		Logger.i("to_approval  " + id +"  "+status);
		Intent intent = new Intent(activity, RejectMarkingActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("status", status);
		// Shares request code 2017 with to_edit, so either screen can close this page by returning
		// 2017.
		startActivityForResult(intent,2017);
	}

	@JavascriptInterface
	public void to_edit(String id) {
		Logger.i("to_edit  " + id);
		Intent intent = new Intent(activity, WorkStatusEditActivity.class);
		intent.putExtra("id", id);
		startActivityForResult(intent,2017);
	}
	
	/**
	 * 
	 * 跳转到项目详情
	 * @param id
	 * @param title
	 */
	@JavascriptInterface
	public void to_project(String id, String title) {
		Logger.i("to_project  " + id);
		Intent intent = new Intent(activity, ProjectDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * 跳转到反馈页面
	 * @param id
	 */
	@JavascriptInterface
	public void to_feedback(String id) {
		Logger.i("to_feedback  " + id);
		Intent intent = new Intent(activity,ProblemToFeedbackActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * 移交系统通讯录页面
	 * @param id
	 */
	@JavascriptInterface
	public void to_pass_on(String id) {
		Logger.i("to_project  " + id);
		Intent intent = new Intent(activity,PhoneBookActivity.class);	
		// The "from" extra tells the phone book screen it was opened for a hand-over from a web
		// page.
		intent.putExtra("from", "WebToPassOn");
		intent.putExtra("id", id);
		startActivityForResult(intent, 2018); 
	}
	
	/**
	 * 跳转到反馈详情
	 * @param id
	 */
	@JavascriptInterface
	public void to_feedback_detail(String id) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title","反馈详情");
		// Builds the address from the user object's id and token, not from AppConfig.token as
		// readExtras does.
		intent.putExtra("url", "http://portal.example/index.php?s=/Jmobile/Difficulties/feedback_detail/user_id/"
				+ getUser(activity).getUserId()
				+ "/token/" + getUser(activity).getToken() + "/id/" + id);	
		startActivity(intent);
	}
	
	/**
	 * 发表动态
	 * 
	 * @param workId
	 */
	@JavascriptInterface
	public void to_report(final String workId) {
		// The report is sent only when the positive button is pressed; cancelling just closes the
		// dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setTitle("确定发表");
		builder.setMessage("确定要发表该动态吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submitReport(workId);
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}	  
	
	private void submitReport(String workId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUser(activity).getUserId());
		params.put("work_id", workId);
		// The flags ask the request to check the network first and to show error tips; the message
		// appears while the request waits.
		ReportRequest request=new ReportRequest(activity, getResources().getString(R.string.please_wait_a_latter), true, true);
		request.getJsonObjectRequest("http://portal.example/index.php?s=/Jmobile/Approval/start_me_report", params);
	}
	
	/**
	 * Reads the response's "info" string as the result.
	 */
	private class ReportRequest extends ApiRequest<String>{

		public ReportRequest(Activity context, String message,
				boolean isCheckNetWork, boolean isShowErrorTip) {
			super(context, message, isCheckNetWork, isShowErrorTip);
		}

		@Override
		public String parJson(JSONObject json) {
			try {
				return json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				// When "info" is missing, lastError is set and null is returned; onSuccess tests
				// both, so it neither shows a toast nor closes the page.
				lastError=new VolleyError("JSON解析错误");
			}
			return null;
		}

		@Override
		public void onSuccess(String object) {
			if(lastError==null&&object!=null){
				WebInfoFragment.this.showToast("更新成功", activity);
				WebInfoFragment.this.hideKeyboard(activity);
				activity.finish();
			}
		}
		
		@Override
		public void onFailed(VolleyError error) {
		}
	}
	
	/**
	 * js调用 重新加载页面
	 */
	@JavascriptInterface
	public void javascriptCallFinished(){	//此方法是被html的js调用
		Logger.d(tag, "flag--------->" + flag);
		// The bridge runs on a background thread, so the reload is posted to the WebView's own
		// thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				disFriend();
			}
		});
	}

	private void readExtras() {
		intent = activity.getIntent();
		title = intent.getStringExtra("title");
		// 加入安全验证
		url = intent.getStringExtra("url");
		if (isTrustedUrl(url)) {
			url = url + "/user_id/" + getUser(activity).getUserId()
					+ "/token/" + AppConfig.token;
		}
		flag = intent.getStringExtra("flag");
		pushTypeId = intent.getStringExtra("pushTypeId");
		name = intent.getStringExtra("name");
		summary = intent.getStringExtra("summary");
		remoteFlag = intent.getStringExtra("isRemote");
	}

	// 应用自己的服务器
	private static final List<String> OWN_HOSTS = Arrays.asList("api.example", "app.example", "pm.example",
			"pm-api.example", "pm-server.example", "portal.example", "project-server.example", "server.example",
			"sitework.example");

	/**
	 * Null gives false. Hosts must match exactly: "x.portal.example" does not match, and the port
	 * is ignored. A URI with no host, such as a file: URI, gives a null host and therefore false.
	 */
	private static boolean isTrustedUrl(String u) {
		if (u == null) {
			return false;
		}
		Uri uri = Uri.parse(u);
		return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& OWN_HOSTS.contains(uri.getHost());
	}

	/**
	 * 调用电话
	 * 
	 * @param phone
	 */
	@JavascriptInterface
	public void toCall(String phone) {
		if (!StringUtils.isEmpty(phone)) {
			((BaseActivity) activity).call(phone);
		} else {
			Toast.makeText(activity, "亲！没有号码", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示后结束当前页面
	 * 
	 * @param message
	 */
	@JavascriptInterface
	public void finishActivity(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, WebInfoActivity.class);
						activity.setResult(1, intent);
						activity.finish();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog cannot be dismissed with Back, so the user must pick one of the two buttons.
		// OK returns result 1, which closes a parent page that started this one with request code
		// 1.
		builder.setCancelable(false);
		builder.create().show();
	}

	@JavascriptInterface
	public void showPosition(String latitide, String longitude, String address) {
	}

	@JavascriptInterface
	public void showToastToWeb(String msg) {
		showToast(msg, activity);
	}

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Gives false for a null context or when there is no active network.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 加载连接
	 */
	public void disFriend() {
		Logger.i("url-----" + " " + url);
		if (!isNetworkConnected(activity)) {

			Logger.i("网络不可以");

			// When offline, only the local page loads and no WebViewClient is installed on this
			// path.
			webView.loadUrl("file:///android_asset/reload.html");
		} else {
			webView.loadUrl(url);
			
			webView.setWebViewClient(new WebViewClient() {
				
				WaitDialog waitDialog = new WaitDialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
				
				// Links to hosts in OWN_HOSTS stay in this view but are loaded as given, without
				// the user_id/token suffix. Other links go to an outside app, and a missing
				// handler is only logged. Returning true stops the WebView from loading the link
				// itself.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (isTrustedUrl(url)) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
							Logger.e(tag, "no activity for " + url);
						}
					}
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Any load error replaces the page with the local reload page.
					view.loadUrl("file:///android_asset/reload.html");
				}

				// 加载页面完成会回调
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (activity != null) {
						if (waitDialog.isShowing()) {
							waitDialog.dismiss();
						}
					}
				}

				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Shows the wait dialog only for the first page start during this fragment's
					// life.
					if(!pageShown){
						pageShown = true;
						waitDialog.show();
					}
				}

				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
					// Cancelling refuses the load on any certificate error.
					handler.cancel();
				}

			});
		}
	}

	@Override
	public void onPause() {
		// Reloads the page when leaving it, before the base class pauses.
		webView.reload();
		super.onPause();
	}
	
}
