package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Attachment;

/**
 * 分类选项网格：显示名称，与 setText 给出的名称相同的一项为选中
 * 
 * 
 */
public class TextListAdapter extends BaseListAdapter<Attachment> {
	private Context context;
	// 选中项的名称
	private String text;

	public TextListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_type_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.txt);
		name.setText(items.get(position).getName());
		if (text != null && text.equals(items.get(position).getName())) {
			name.setTextColor(context.getResources().getColor(R.color.tab_text_checked));
		} else {
			name.setTextColor(context.getResources().getColor(R.color.grey));
		}
		return convertView;
	}

	public void setText(String text) {
		this.text = text;
	}
}
