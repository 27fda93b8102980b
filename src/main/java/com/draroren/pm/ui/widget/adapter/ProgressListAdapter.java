/*
 * Shows progress notices. Each row has the project name as title, the remark text as summary, the
 * stage name after a 阶段： prefix, and a new-badge for unread entries.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProgressNotice;

/**
 * 动态列表
 * 
 * 
 */
public class ProgressListAdapter extends BaseListAdapter<ProgressNotice> {
	private Context context;

	public ProgressListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list means no rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.progress_list_item_layout,null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.progress_list_item_layout_title);
		TextView summary = (TextView) convertView.findViewById(R.id.progress_list_item_layout_summary);
		TextView status = (TextView) convertView.findViewById(R.id.progress_list_item_layout_status);
		TextView n_new= (TextView) convertView.findViewById(R.id.progress_list_item_layout_new);
		title.setText(items.get(position).getProject_name());
		summary.setText(items.get(position).getRemark_info());
		status.setText("阶段："+items.get(position).getItem_name());
		// Only the exact value "1" counts as read; null, empty or any other value shows the badge.
		// Setting the visibility in both branches keeps recycled rows from showing a stale badge.
		if("1".equals(items.get(position).getIs_read())){
			n_new.setVisibility(View.GONE);
		}else{
			n_new.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
