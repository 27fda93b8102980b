/*
 * Lists ProblemRecords by name, each with a completion label derived from getMissTime(). That
 * value is read as a whole number whose sign picks the label.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.ProblemRecord;
import com.draroren.pm.utils.StringUtils;

/**
 * 项目列表
 * 
 * 
 */
public class ProjectStateAdapter extends BaseListAdapter<ProblemRecord> {
	private Context context;

	public ProjectStateAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item_layout,null);
		}
		TextView state = (TextView) convertView.findViewById(R.id.project_list_item_layout_state);
		TextView name = (TextView) convertView.findViewById(R.id.project_list_item_layout_name);
		// An empty value or 暂无 leaves the label blank. A negative value such as "-3" gives 提前完成 in
		// green, "0" gives 按时完成 in black, and a positive value such as "5" gives 延期完成 in red. Any
		// other non-empty value must be a decimal integer, since Integer.valueOf throws
		// NumberFormatException otherwise.
		if(!StringUtils.isEmpty(items.get(position).getMissTime())){
			if("暂无".equals(items.get(position).getMissTime())){
				state.setText("");
			}else if(Integer.valueOf(items.get(position).getMissTime())<0){
				state.setText("提前完成");
				state.setTextColor(context.getResources().getColor(R.color.green));
			}else if(Integer.valueOf(items.get(position).getMissTime())==0){
				state.setText("按时完成");
				state.setTextColor(context.getResources().getColor(R.color.black));
			}else if(Integer.valueOf(items.get(position).getMissTime())>0){
				state.setText("延期完成");
				state.setTextColor(context.getResources().getColor(R.color.red));
			}
		}else{
			// The colour is not reset on the blank paths, but with empty text a recycled row's
			// leftover colour has nothing to show.
			state.setText("");
		}
		name.setText(items.get(position).getName());
		
		return convertView;
	}
}
