package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProgressItem;

/**
 * 征收统计：项目名称
 * 
 * 
 */
public class StatisticsListAdapter extends BaseListAdapter<ProgressItem> {
	private Context context;

	public StatisticsListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.statistics_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.statistics_list_item_title);
		title.setText(items.get(position).getTitle());
		return convertView;
	}
}
