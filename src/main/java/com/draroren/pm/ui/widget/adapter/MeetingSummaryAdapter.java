/*
 * Adapts a list of EventItem records into list rows, each showing the event's title, its summary,
 * and its start time after a fixed label.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.EventItem;
import com.draroren.pm.utils.StringUtils;

public class MeetingSummaryAdapter extends BaseListAdapter<EventItem> {
	private Context context;

	public MeetingSummaryAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null item list counts as empty, so the list shows no rows instead of failing.
		return this.items == null ? 0 : this.items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.items == null ? null : this.items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView != null) {
			view = convertView;
		} else {
			// Reusing convertView skips inflation for recycled rows. New rows are inflated without
			// a parent.
			view = LayoutInflater.from(context).inflate(R.layout.meeting_summary_list_item_layout, null);
		}
		TextView title = (TextView) view.findViewById(R.id.meeting_summary_list_item_layout_title);
		TextView summary = (TextView) view.findViewById(R.id.meeting_summary_list_item_layout_summary);
		TextView meetingTime = (TextView) view.findViewById(R.id.meeting_summary_list_item_layout_time);
		title.setText(items.get(position).getTitle());
		summary.setText(items.get(position).getSummary());
		meetingTime.setText("会议时间：" + items.get(position).getStart_time());
		return view;
	}
	
	public String isNullStr(String str) {
		// Returns a fixed placeholder text when StringUtils.isEmpty reports the string empty, and
		// otherwise returns the string unchanged.
		return StringUtils.isEmpty(str) ? "暂无" : str;
	}
}
