/*
 * Fills a grid of project categories. Each cell is painted in the category's own background colour
 * and shows its icon, count and name. The icon reference goes to the inherited loadDefaultImage.
 */
package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.core.entity.Category;

/**
 * 项目
 * 
 * 
 */
public class HomeProjectGridAdapter extends BaseListAdapter<Category> {
	private Context context;

	public HomeProjectGridAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_project_grid_item_layout,null);
		}
		RelativeLayout bg = (RelativeLayout) convertView.findViewById(R.id.home_project_grid_item_layout_bg);
		ImageView img = (ImageView) convertView.findViewById(R.id.home_project_grid_item_layout_img);
		TextView num = (TextView) convertView.findViewById(R.id.home_project_grid_item_layout_num);
		TextView name = (TextView) convertView.findViewById(R.id.home_project_grid_item_layout_name);
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException otherwise. Every category colour must therefore be in one of
		// these forms.
		bg.setBackgroundColor(Color.parseColor(items.get(position).getColor()));
		loadDefaultImage(items.get(position).getIcon(),img);
		num.setText(items.get(position).getCount());
		name.setText(items.get(position).getName());
		return convertView;
	}
}
