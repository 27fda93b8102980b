package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Reply;
import com.draroren.pm.utils.StringUtils;

/**
 * 评论列表：评论人（回复某人）与内容、时间
 * 
 * 
 */
public class CommentListAdapter extends BaseListAdapter<Reply> {
	private Context context;

	public CommentListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.comment_list_item_content);
		TextView time = (TextView) convertView.findViewById(R.id.comment_list_item_time);
		Reply reply = items.get(position);
		String name = "<font color='#576B95'>" + isNull(reply.getUserRealName()) + "</font>";
		// 回复某人的评论：back_user 是回复人，"回复人 回复 被回复人：内容"
		if (!StringUtils.isEmpty(reply.getBackUserName())) {
			name = "<font color='#576B95'>" + reply.getBackUserName() + "</font>回复" + name;
		}
		content.setText(Html.fromHtml(name + "：" + isNull(reply.getContent())));
		time.setText(isNull(reply.getCreateTime()));
		return convertView;
	}

	public String isNull(String str) {
		return StringUtils.isEmpty(str) ? "" : str;
	}
}
