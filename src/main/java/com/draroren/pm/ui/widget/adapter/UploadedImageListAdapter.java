/*
 * Shows a list of image references, each String handed to the inherited displayUserImageView for
 * its row's ImageView. The constructor reads the display metrics once, so the context must be an
 * Activity.
 */
package com.draroren.pm.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.pm.R;

/**
 * 图片列表
 * 
 * 
 */
public class UploadedImageListAdapter extends BaseListAdapter<String> {
	private DisplayMetrics displayMetrics;
	private Context context;
	public UploadedImageListAdapter(Context context) {
		super(context);
		this.context=context;
		// Screen metrics cached at construction; dipToPx reads their density.
		displayMetrics=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.image_list_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
		displayUserImageView(items.get(position), iv);
		return convertView;
	}
	/**
	 * Converts dp to pixels rounded to the nearest whole number, because 0.5 is added before the
	 * int cast truncates. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public int dipToPx(int dip){
		return (int) (dip * displayMetrics.density + 0.5f);
	}
	
}
