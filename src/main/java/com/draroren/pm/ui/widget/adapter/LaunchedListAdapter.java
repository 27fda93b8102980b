/*
 * Lists reports that the user started, each with an image, title, status, creation time and
 * new-flag, and offers a revoke action for items whose approval status is "1". Revoking runs as a
 * chain: the row's click handler opens a confirmation dialog, and its positive button calls
 * revokeTask. revokeTask posts the user id and work id through a RevokeRequest, and a successful
 * reply calls the RefreshListener so the owner can reload. The context must be an Activity,
 * because revokeTask casts it for the request. A listener must be set before any revoke can
 * succeed, since onSuccess calls it without a null check.
 */
package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ReportItem;
import com.draroren.pm.core.request.ApiRequest;
import com.draroren.pm.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发起
 * 
 * 
 */
public class LaunchedListAdapter extends BaseListAdapter<ReportItem> {
	private Context context;

	public LaunchedListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.i_launched_item_layout,null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.i_launched_item_layout_img);
		TextView title = (TextView) convertView.findViewById(R.id.i_launched_item_layout_title);
		TextView revoke = (TextView) convertView.findViewById(R.id.i_launched_item_layout_revoke);
		TextView time = (TextView) convertView.findViewById(R.id.i_launched_item_layout_time);
		TextView status = (TextView) convertView.findViewById(R.id.i_launched_item_layout_status);
		TextView mew = (TextView) convertView.findViewById(R.id.i_launched_item_layout_new);
		
		
		loadPlaceholderImage(items.get(position).getMain_img_url(), img);
		title.setText(items.get(position).getTitle());
		status.setText(items.get(position).getStatus_name());
		// A missing creation time shows as 发起时间：暂无 instead of an empty suffix.
		time.setText("发起时间："+isNullStr(items.get(position).getCreate_time()));
		// Both branches set visibility because rows are recycled and would otherwise keep another
		// item's state.
		if("1".equals(items.get(position).getIs_new())){
			mew.setVisibility(View.VISIBLE);
		}else{
			mew.setVisibility(View.GONE);
		}
		if("1".equals(items.get(position).getApproval_status())){
			revoke.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, unlike GONE, keeps the revoke slot's space, so the row's layout does not
			// shift between items.
			revoke.setVisibility(View.INVISIBLE);
		}
		// Status colour by approval status: "0" uses tab_text_checked, "2" uses green_i, and "1"
		// and every other value, null included, use grey.
		if("0".equals(items.get(position).getApproval_status())){
			status.setTextColor(context.getResources().getColor(R.color.tab_text_checked));
		}else if("1".equals(items.get(position).getApproval_status())){
			status.setTextColor(context.getResources().getColor(R.color.grey));
		}else if("2".equals(items.get(position).getApproval_status())){
			status.setTextColor(context.getResources().getColor(R.color.green_i));
		}else{
			status.setTextColor(context.getResources().getColor(R.color.grey));
		}
		revoke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is read at click time from the captured position, so it follows the item
				// that the recycled row currently shows.
				showRevokeDialog(items.get(position).getId());
			}
		});
		return convertView;
	}
	public String isNullStr(String str){
		if(StringUtils.isEmpty(str)){
			return "暂无";
		}
		return str;
	}
	
	/**
	 * Cancel only dismisses the dialog. Confirm starts the revoke request and then dismisses at
	 * once, without waiting for the reply.
	 */
	private void showRevokeDialog(final String id){
		//显示消息
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("撤销");
		builder.setMessage("您确定要撤销申请吗？");
		//取消
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//点击取消关闭对话框
				dialog.dismiss();
			}
		});
		
		//确定
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				revokeTask(id);
				dialog.dismiss();
			}
		});
		//创建对话框,显示
		AlertDialog  dialog=builder.create();
		dialog.show();
	}
	
	/**
	 * getUserInfo is inherited. Both the wait-dialog flag and the cancelable flag passed to the
	 * request are true, and the wait text is the please_wait_a_latter string.
	 */
	public void revokeTask(String workId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", getUserInfo().getUserId());
		params.put("work_id", workId);

		RevokeRequest request = new RevokeRequest((Activity)context,context.getResources().getString(R.string.please_wait_a_latter), true, true);
		request.getJsonObjectRequest("http://api.example/index.php?s=/Jmobile/Approval/start_me_cancel", params);
	}

	private class RevokeRequest extends ApiRequest<String> {


		public RevokeRequest(Activity activity, String waitText,boolean showWaitDialog, boolean cancelable) {
			super(activity, waitText, showWaitDialog, cancelable);
		}

		@Override
		public String parJson(JSONObject json) {
			// Returns the "info" string of the reply. If that key is missing or unreadable, it
			// logs the error, records lastError and returns null.
			String r = null;
			try {
				r = json.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
				lastError = new com.android.volley.VolleyError("JSON解析错误");
			}
			return r;
		}

		@Override
		public void onSuccess(String response) {
			// The list refreshes only when parsing left no error and produced a value, so a reply
			// without "info" leaves it unchanged.
			if (null == lastError) {
				if (null != response) {
					refreshListener.refresh();
				}
			}
		}

		@Override
		public void onFailed(com.android.volley.VolleyError e) {
			// A failure only shows a toast with the error message; nothing is refreshed.
			LaunchedListAdapter.this.showToast(e.getMessage(), activity);
		}

	}
	
	/**
	 * Owner callback that onSuccess calls after a revoke succeeds; set through setRefreshListener.
	 */
	private RefreshListener refreshListener;

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface RefreshListener {
		void refresh();
	}

}
