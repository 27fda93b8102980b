package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Schedule;
import com.draroren.pm.utils.StringUtils;

/**
 * 我的关注
 * 
 * 
 */
public class CollectionListAdapter extends BaseListAdapter<Schedule> {
	private Context context;

	public CollectionListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.collection_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.collection_list_item_title);
		TextView startTime = (TextView) convertView.findViewById(R.id.collection_list_item_start_time);
		TextView endTime = (TextView) convertView.findViewById(R.id.collection_list_item_end_time);
		title.setText(items.get(position).getTitle());
		startTime.setText("开始时间：" + isNullStr(items.get(position).getStartTime()));
		endTime.setText("结束时间：" + isNullStr(items.get(position).getEndTime()));
		return convertView;
	}

	public String isNullStr(String str) {
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
