package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;

/**
 * 我的任务：节点名称与状态
 * 
 * 
 */
public class ProjectListAdapter extends BaseListAdapter<ProblemRecord> {
	private Context context;

	public ProjectListAdapter(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item_layout, null);
		}
		TextView state = (TextView) convertView.findViewById(R.id.project_list_item_layout_state);
		TextView name = (TextView) convertView.findViewById(R.id.project_list_item_layout_name);
		state.setText(items.get(position).getState());
		name.setText(items.get(position).getName());
		return convertView;
	}
}
