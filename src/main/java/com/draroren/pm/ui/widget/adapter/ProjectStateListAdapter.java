/*
 * Shows project records as rows of state and name. The state text is red when it equals "推进中" and
 * green for any other value. Rows are recycled through convertView, so text and color are set on
 * every call.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;

public class ProjectStateListAdapter extends BaseListAdapter<ProblemRecord> {

	private Context context;

	public ProjectStateListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reports 0 before any items are set.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =
				LayoutInflater.from(context).inflate(R.layout.project_list_item_layout, null);
		}
		TextView state_txt =
			(TextView) convertView.findViewById(R.id.project_list_item_layout_state);
		TextView name_txt = (TextView) convertView.findViewById(R.id.project_list_item_layout_name);
		state_txt.setText(items.get(position).getState());
		// With the constant on the left of equals, a null state takes the green branch instead of
		// throwing.
		if("推进中".equals(items.get(position).getState())){
			state_txt.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			// The color is set in both branches because a recycled row would otherwise keep the
			// previous item's color.
			state_txt.setTextColor(context.getResources().getColor(R.color.green));
		}
		name_txt.setText(items.get(position).getName());

		return convertView;
	}
}
