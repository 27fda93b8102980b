/*
 * Fills a three-column workbench grid of menu items, each cell with an icon, a title and a count
 * badge. It draws right and bottom dividers so that cells on the grid's right edge and in a short
 * final row show none on that side.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.MenuItem;
import com.draroren.pm.utils.StringUtils;

/**
 * 工作台
 * 
 * 
 */
public class WorkbenchGridAdapter extends BaseListAdapter<MenuItem> {
	private Context context;

	public WorkbenchGridAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.home_new_workbench_grid_layout,null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.home_new_workbench_grid_layout_img);
		TextView num = (TextView) convertView.findViewById(R.id.home_new_workbench_grid_layout_num);
		TextView title = (TextView) convertView.findViewById(R.id.home_new_workbench_grid_layout_title);
		ImageView right = (ImageView) convertView.findViewById(R.id.home_new_workbench_grid_layout_right);
		ImageView bottom = (ImageView) convertView.findViewById(R.id.home_new_workbench_grid_layout_bottom);
		loadDefaultImage(items.get(position).getIcon(),img);
		num.setText(items.get(position).getNum());
		title.setText(items.get(position).getName());
		// The badge is hidden for an empty count and for the string "0"; any other value is shown
		// as text.
		if(StringUtils.isEmpty(items.get(position).getNum())||"0".equals(items.get(position).getNum())){
			num.setVisibility(View.GONE);
		}else{
			num.setVisibility(View.VISIBLE);
		}
		// Every third cell (positions 2, 5, 8 and so on) sits in the last column and loses both
		// dividers.
		if((position+1)%3==0){
			right.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}else{
			right.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
		}
		
		// hide the bottom divider on the items of the last, incomplete row
		if(items.size()%3==1 && position==items.size()-1){
			bottom.setVisibility(View.GONE);
		}else if(items.size()%3==2 && (position==items.size()-1||position==items.size()-2)){
			bottom.setVisibility(View.GONE);
		}
		return convertView;
	}
}
