package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.QuestionRecord;
import com.draroren.pm.utils.StringUtils;

/**
 * 疑难问题：问题内容、发布时间，未读的显示"新"
 * 
 * 
 */
public class ProblemsListAdapter extends BaseListAdapter<QuestionRecord> {
	private Context context;

	public ProblemsListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.problems_list_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.problems_list_item_content);
		TextView time = (TextView) convertView.findViewById(R.id.problems_list_item_time);
		TextView isNew = (TextView) convertView.findViewById(R.id.problems_list_item_new);
		content.setText(items.get(position).getQuestion_content());
		time.setText("发布时间：" + isNullStr(items.get(position).getCreate_time()));
		if ("1".equals(items.get(position).getIs_read())) {
			isNew.setVisibility(View.GONE);
		} else {
			isNew.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public String isNullStr(String str) {
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
