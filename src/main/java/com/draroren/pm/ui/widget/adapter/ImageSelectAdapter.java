package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.draroren.pm.R;
import com.draroren.pm.utils.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 相册选图：每张图片一个选中开关，已选的图片显示为选中
 * 
 * 
 */
public class ImageSelectAdapter extends BaseAdapter {
	private Context context;
	// 相册中的图片路径
	private ArrayList<String> imagePaths;
	// 已选图片路径
	private ArrayList<String> selectedPaths;
	private ItemClickListener itemClickListener;

	public ImageSelectAdapter(Context context, ArrayList<String> imagePaths, ArrayList<String> selectedPaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.selectedPaths = selectedPaths;
	}

	@Override
	public int getCount() {
		return null == imagePaths ? 0 : imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null == imagePaths ? null : imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_select_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_select_item_img);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.image_select_item_toggle);
		final String path = imagePaths.get(position);
		try {
			ImageLoader.from(context).displayImage(image, path, R.mipmap.default_icon, 100, 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		toggle.setChecked(selectedPaths != null && selectedPaths.contains(path));
		// 点击时开关先切换，再把新的状态交给监听
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(toggle, position, path, toggle.isChecked());
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface ItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, String path, boolean isChecked);
	}
}
