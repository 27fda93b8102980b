/*
 * Lists the current user's own published problem reports, showing each one's content and creation
 * time, plus a revoke link when its status is "0". Tapping revoke opens a confirmation dialog, and
 * confirming calls revokeTask. revokeTask sends the user id and question id through
 * RevokeReportTask. When the response parses without error, the task calls the RefreshListener
 * registered through setRefreshListener, so the host can reload the list. Failures are shown as a
 * toast.
 */
package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemReportEntity;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

//我发布的问题的列表
public class ProblemMyReportAdapter extends BaseListAdapter<ProblemReportEntity> {

	private Context context;

	public ProblemMyReportAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reports 0 before any items are set, so the list renders empty instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =
				LayoutInflater.from(context).inflate(R.layout.problems_my_report_item_layout,
													  null);
		}

		TextView title_tv =
			(TextView) convertView.findViewById(R.id.problems_my_report_item_layout_title);
		TextView revoke_tv =
			(TextView) convertView.findViewById(R.id.problems_my_report_item_layout_revoke);
		TextView time_tv =
			(TextView) convertView.findViewById(R.id.problems_my_report_item_layout_time);
		title_tv.setText(items.get(position).getQuestion_content());
		// A missing or empty creation time shows the placeholder text from isNullStr.
		time_tv.setText("发布时间：" + isNullStr(items.get(position).getCreate_time()));
		// Only status "0" shows the revoke link. Visibility is set in both branches because a
		// recycled row may still carry the previous item's state.
		if ("0".equals(items.get(position).getQuestion_status())) {
			revoke_tv.setVisibility(View.VISIBLE);
		}
		else {
			revoke_tv.setVisibility(View.GONE);

		}
		// The listener is rebound on every call, so a recycled row revokes the item at its current
		// position rather than the old one.
		revoke_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRevokeDialog(items.get(position).getId());
			}
		});
		return convertView;
	}

	public String isNullStr(String str) {
		// Returns the placeholder when StringUtils.isEmpty reports the input empty; otherwise
		// returns the input unchanged.
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}


	private void showRevokeDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("撤销");
		builder.setMessage("确定撤销此问题？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The request starts before this dialog closes; the request shows its own waiting
				// dialog.
				revokeTask(id);
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 删除问题
	 *
	 * @param id
	 */
	public void revokeTask(String id) {

		String url = "http://pm.example/index.php?s=/Jmobile/ItemInfo/delReport";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserInfo().getUserId());
		map.put("question_id", id);
		// The context is cast to Activity, so an adapter built with any other Context throws
		// ClassCastException when a revoke is confirmed.
		new RevokeReportTask((Activity) context,
							 context.getResources().getString(R.string.please_wait_a_latter), true,
							 true).getJsonObjectRequest(url, map);
	}

	private class RevokeReportTask extends ApiRequest<String> {

		public RevokeReportTask(Activity activity, String waiting, boolean isShowWaitingDialog,
								boolean isCancelable) {
			super(activity, waiting, isShowWaitingDialog, isCancelable);
		}

		@Override
		public String parJson(JSONObject json) {
			String str = null;
			try {
				// Only the "info" field is read. A missing field throws JSONException, which
				// records lastError and returns null.
				str = json.getString("info");

			}
			catch (JSONException e) {
				e.printStackTrace();
				lastError = new VolleyError("JSON解析错误");
			}
			return str;
		}

		@Override
		public void onSuccess(String data) {
			// The list is refreshed only when parJson succeeded, so a bad response leaves the
			// shown rows unchanged.
			if (lastError == null && data != null) {
				refreshListener.refresh();
			}

		}

		@Override
		public void onFailed(VolleyError error) {
			ProblemMyReportAdapter.this.showToast(error.getMessage(), activity);
		}

	}

	/**
	 * Set by the host screen; it is called after a successful revoke so the list can be reloaded.
	 */
	private RefreshListener refreshListener;

	public interface RefreshListener {
		void refresh();
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
}
