package com.draroren.pm.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroren.pm.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片网格：网络图片地址、本地图片路径，"camera_default" 为添加图片的格子
 * 
 * 
 */
public class ImageListAdapter extends BaseListAdapter<String> {
	private Context context;

	public ImageListAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.image_list_item, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_img);
		String path = items.get(position);
		if ("camera_default".equals(path)) {
			// 添加图片
			ImageLoader.getInstance().cancelDisplayTask(iv);
			iv.setImageResource(R.mipmap.add_img_default);
		} else if (path.startsWith("http://") || path.startsWith("https://")) {
			loadPlaceholderImage(path, iv);
		} else {
			// 本地图片
			loadPlaceholderImage("file://" + path, iv);
		}
		return convertView;
	}
}
