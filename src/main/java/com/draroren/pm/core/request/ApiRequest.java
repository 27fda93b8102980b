package com.draroren.pm.core.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draroren.pm.ui.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the app's server. The server answers {"status":..., "info":..., "data":...}: with
 * status 1 the answer goes through parJson to onSuccess, any other status reaches onFailed with
 * the server's info, and so does a network or parse failure. Answers arrive on the main thread.
 */
public abstract class ApiRequest<T> {

	private static RequestQueue requestQueue;

	protected Activity activity;
	protected VolleyError lastError;
	private WaitDialog waitDialog;

	public ApiRequest(Activity activity, String waitMessage, boolean cancelable, boolean showWaitDialog) {
		this.activity = activity;
		if (showWaitDialog) {
			waitDialog = new WaitDialog(activity, waitMessage);
			waitDialog.setCancelable(cancelable);
		}
	}

	public abstract T parJson(JSONObject jsonObject);

	public abstract void onSuccess(T result);

	public abstract void onFailed(VolleyError error);

	public void getJsonObjectRequest(String url, final Map<String, Object> params) {
		send(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> form = new HashMap<String, String>();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					form.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
				return form;
			}
		});
	}

	public void postFile(String url, final List<String> localFilePaths, final Map<String, String> params) {
		final String boundary = "----ApiRequest" + System.currentTimeMillis();
		send(new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			public String getBodyContentType() {
				return "multipart/form-data; boundary=" + boundary;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
					}
					for (int i = 0; i < localFilePaths.size(); i++) {
						File file = new File(localFilePaths.get(i));
						if (!file.isFile()) {
							continue;
						}
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file" + i
								+ "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						in.close();
						body.write("\r\n".getBytes("UTF-8"));
					}
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} catch (IOException e) {
					throw new AuthFailureError(e.getMessage());
				}
				return body.toByteArray();
			}
		});
	}

	private void send(StringRequest request) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
		}
		if (waitDialog != null && !activity.isFinishing()) {
			waitDialog.show();
		}
		requestQueue.add(request);
	}

	private void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	private final Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			dismissWaitDialog();
			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				onFailed(new VolleyError("服务器返回数据错误"));
				return;
			}
			if ("1".equals(json.optString("status"))) {
				onSuccess(parJson(json));
			} else {
				onFailed(new VolleyError(json.optString("info")));
			}
		}
	};

	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissWaitDialog();
			onFailed(error.getMessage() != null ? error : new VolleyError("网络连接失败", error));
		}
	};
}
