/*
 * Shows only the name of each ProblemRecord in a project_list_item_layout row. ProjectStateAdapter
 * uses the same layout and also fills its state text.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;

/**
 * 项目列表
 * 
 * 
 */
public class ProjectNameListAdapter extends BaseListAdapter<ProblemRecord> {
	private Context context;



	public ProjectNameListAdapter(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		// A recycled row is reused when one is offered; only a fresh row is inflated.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item_layout,null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.project_list_item_layout_name);
		name.setText(items.get(position).getName());
		
		return convertView;
	}
}
