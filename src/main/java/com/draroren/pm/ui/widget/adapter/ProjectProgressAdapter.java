/*
 * Shows ProjectNode entries as a vertical timeline row by row: a status icon, name, expected start
 * time, status name and applause count, with connector lines hidden above the first row and below
 * the last. Only nodes whose status is "4" react to applause taps, which send an add request or,
 * when getApplause() is "1", a cancel request. Both requests run as ApiRequest subclasses that
 * read the "info" field and, on success, call RefreshMarkListener so the owner reloads the data.
 * The listener must be set through setRefreshMarkListener before a tap, and the context must be an
 * Activity because it is cast for each request.
 */
package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProjectNode;
import com.draroren.pm.core.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class ProjectProgressAdapter extends BaseListAdapter<ProjectNode> {

	private Context context;

	/**
	 * Called after a successful add or cancel; the adapter never flips the applause flag itself,
	 * so the icon only changes once the owner supplies reloaded nodes.
	 */
	private RefreshMarkListener refreshMarkListener;

	public interface RefreshMarkListener {
		void refreshMarkList();
	}


	public ProjectProgressAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when offered; every view state below is set on each bind so
		// stale values from another node are overwritten.
		if (convertView == null) {
			convertView =
				LayoutInflater.from(context).inflate(R.layout.project_pro_list_item_layout, null);
		}


		ImageView	mark_img = (ImageView) convertView
			.findViewById(R.id.patrol_point_list_item_img);
		ImageView mark_img_xian_s = (ImageView) convertView
			.findViewById(R.id.patrol_point_list_item_img_xian_s);
		ImageView patrol_point_list_item_img_xian = (ImageView) convertView
			.findViewById(R.id.patrol_point_list_item_img_xian);
		LinearLayout zan_linearLayout = (LinearLayout) convertView.findViewById(R.id.zan_linearLayout);
		TextView zan = (TextView) convertView.findViewById(R.id.zan);
		TextView zan_img = (TextView) convertView.findViewById(R.id.zan_img);
		final TextView name_txt =
			(TextView) convertView.findViewById(R.id.project_pro_list_item_layout_name);
		final TextView start_time_txt = (TextView) convertView
			.findViewById(R.id.project_pro_list_item_layout_start_time);
		final TextView status_txt = (TextView) convertView.findViewById(R.id.project_pro_list_item_layout_status);
		// Each tag is overwritten with the current position on every bind, so recycled views carry
		// the index of the row they now show.
		convertView.setTag(position);
		mark_img_xian_s.setTag(position);
		patrol_point_list_item_img_xian.setTag(position);
		zan.setTag(position);
		zan_img.setTag(position);
		start_time_txt.setText("预计开始时间：" + items.get(position).getStartTime());
		name_txt.setText(items.get(position).getName());
		status_txt.setText("状态：" + items.get(position).getNodeStatusName());
		zan.setText(items.get(position).getZan());


		// Status icon: "1" not_start, "2" wait_start, "3" exception, "4" complete, anything else
		// not_start. Every non-"4" branch also resets the applause icon to zan_no; for "4" it is
		// chosen further down.
		if("1".equals(items.get(position).getNodeStatus())){
			mark_img.setBackgroundResource(R.mipmap.not_start);
			zan_img.setBackgroundResource(R.mipmap.zan_no);
		}else if("2".equals(items.get(position).getNodeStatus())){
			mark_img.setBackgroundResource(R.mipmap.wait_start);
			zan_img.setBackgroundResource(R.mipmap.zan_no);
		}else if("3".equals(items.get(position).getNodeStatus())){
			mark_img.setBackgroundResource(R.mipmap.exception);
			zan_img.setBackgroundResource(R.mipmap.zan_no);
		}else if("4".equals(items.get(position).getNodeStatus())){
			mark_img.setBackgroundResource(R.mipmap.complete);
		}else{
			mark_img.setBackgroundResource(R.mipmap.not_start);
			zan_img.setBackgroundResource(R.mipmap.zan_no);
		}

		// Example with three items: row 0 hides the upper line, row 2 hides the lower line, and
		// row 1 shows both; a single item hides both.
		if (position == 0) {
			mark_img_xian_s.setVisibility(View.INVISIBLE);
		}
		else {
			mark_img_xian_s.setVisibility(View.VISIBLE);
		}
		if (position == items.size() - 1) {
			patrol_point_list_item_img_xian.setVisibility(View.INVISIBLE);
		}
		else {
			patrol_point_list_item_img_xian.setVisibility(View.VISIBLE);
		}

		// For status "4", applause flag "1" shows zan_img_check and any other value shows
		// zan_img_normal.
		if("4".equals(items.get(position).getNodeStatus())){
			if("1".equals(items.get(position).getApplause())){
				zan_img.setBackgroundResource(R.mipmap.zan_img_check);
			}else {
				zan_img.setBackgroundResource(R.mipmap.zan_img_normal);
			}
		}

		// The handler captures only the position and re-reads items.get(position) at tap time, so
		// it acts on whichever node holds that position when tapped; taps on nodes with a status
		// other than "4" do nothing.
		zan_linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				if("4".equals(items.get(position).getNodeStatus())){
					if("1".equals(items.get(position).getApplause())){
						cancelApplause(items.get(position));
					}else {
						addApplause(items.get(position));
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * 添加一条赞
	 * @param node
	 */
	private void addApplause(ProjectNode node) {
		// Sends the current user's id, the node's project id and the node's own id; the
		// constructor flags ask for a waiting dialog that cannot be cancelled.
		String                      url = "http://pm.example/index.php?s=/Jmobile/ItemInfo/addAppluse";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id",getUserInfo().getUserId());
		map.put("project_id",node.getProjectId());
		map.put("project_item_id",node.getId());
		new AddApplauseTask(
			(Activity) context, "请稍候...",
			true, false).getJsonObjectRequest(url,map);
	}

	/**
	 * 取消赞
	 * @param node
	 */
	private void cancelApplause(ProjectNode node) {
		// Same parameters and dialog settings as addApplause, sent to the cancel endpoint.
		String                      url = "http://pm.example/index.php?s=/Jmobile/ItemInfo/cancleAppluse";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id",getUserInfo().getUserId());
		map.put("project_id",node.getProjectId());
		map.put("project_item_id",node.getId());
		new CancelApplauseTask(
			(Activity) context, "请稍候...",
			true, false).getJsonObjectRequest(url,map);
	}

	/**
	 * Handles the add request's reply and, after a successful parse, asks the owner to reload.
	 */
	private class AddApplauseTask extends ApiRequest<String> {

		public AddApplauseTask(Activity activity, String waiting,
                               boolean isShowWaitingDialog, boolean isCancelable) {
			super(activity, waiting, isShowWaitingDialog, isCancelable);
		}

		@Override
		public String parJson(JSONObject json) {
			// Returns the reply's "info" string; if it is missing, the result stays null and
			// lastError is set, so onSuccess skips the refresh.
			String str = null;
			try {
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
			// Refreshes only when parsing left no error and produced a value.
			if (lastError == null && data != null) {
				refreshMarkListener.refreshMarkList();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			// Shows the request error's message as a toast through the outer adapter's showToast.
			ProjectProgressAdapter.this.showToast(error.getMessage(), activity);
		}
	}

	/**
	 * Mirrors AddApplauseTask for the cancel request: same parsing, refresh and error toast.
	 */
	private class CancelApplauseTask extends ApiRequest<String> {

		public CancelApplauseTask(Activity activity, String waiting,
								boolean isShowWaitingDialog, boolean isCancelable) {
			super(activity, waiting, isShowWaitingDialog, isCancelable);
		}

		@Override
		public String parJson(JSONObject json) {
			String str = null;
			try {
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
			if (lastError == null && data != null) {
				refreshMarkListener.refreshMarkList();
			}
		}

		@Override
		public void onFailed(VolleyError error) {
			ProjectProgressAdapter.this.showToast(error.getMessage(), activity);
		}
	}


	public void setRefreshMarkListener(RefreshMarkListener refreshMarkListener) {
		this.refreshMarkListener = refreshMarkListener;
	}
}
