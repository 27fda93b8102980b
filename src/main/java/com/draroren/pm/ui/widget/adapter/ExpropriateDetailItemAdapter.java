/*
 * Binds the LevyHouse entries of one expropriation detail row into its nested list, one line per
 * entry. Each line holds two label and value pairs: getLevy_name and getName are labels with a
 * colon appended, and getHome_num and getArea are their values.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.LevyHouse;
import com.draroren.pm.utils.StringUtils;

/**
 * 征收详情征收总量子项
 * 
 * 
 */
public class ExpropriateDetailItemAdapter extends BaseListAdapter<LevyHouse> {
	private Context context;

	public ExpropriateDetailItemAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the nested list stays empty until setList supplies
		// entries.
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
			// A row is inflated only when no recycled view is offered, but findViewById and every
			// setText still run on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.expropriate_detail_item_item_layout,null);
		}
		TextView levy_name = (TextView) convertView.findViewById(R.id.expropriate_detail_item_item_layout_levy_name);
		TextView home_num = (TextView) convertView.findViewById(R.id.expropriate_detail_item_item_layout_home_num);
		TextView name = (TextView) convertView.findViewById(R.id.expropriate_detail_item_item_layout_name);
		TextView area = (TextView) convertView.findViewById(R.id.expropriate_detail_item_item_layout_area);
		
		levy_name.setText(items.get(position).getLevy_name()+":");
		home_num.setText(items.get(position).getHome_num());
		name.setText(items.get(position).getName()+":");
		area.setText(items.get(position).getArea());
		return convertView;
	}
	/**
	 * Returns 暂无 when StringUtils.isEmpty is true for the input, otherwise the input unchanged.
	 */
	public String isNullStr(String str){
		if(StringUtils.isEmpty(str)){
			return "暂无";
		}
		return str;
	}
}
