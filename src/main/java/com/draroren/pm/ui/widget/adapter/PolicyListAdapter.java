package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ContentNode;
import com.draroren.pm.ui.view.WebInfoActivity;
import com.draroren.pm.utils.StringUtils;

/**
 * 相关政策：标题、发布人、时间；点击打开政策页面
 * 
 * 
 */
public class PolicyListAdapter extends BaseListAdapter<ContentNode> {
	private Context context;

	public PolicyListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.policy_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.policy_list_item_title);
		TextView name = (TextView) convertView.findViewById(R.id.policy_list_item_name);
		TextView time = (TextView) convertView.findViewById(R.id.policy_list_item_time);
		title.setText(items.get(position).getTitle());
		name.setText("发布人：" + isNullStr(items.get(position).getName()));
		time.setText("发布时间：" + isNullStr(items.get(position).getTime()));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebInfoActivity.class);
				intent.putExtra("title", items.get(position).getTitle());
				intent.putExtra("url", items.get(position).getUrl());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public String isNullStr(String str) {
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
