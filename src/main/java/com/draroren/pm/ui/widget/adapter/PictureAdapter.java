package com.draroren.pm.ui.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页 Banner 轮播：页数不限，第 position 页显示第 position % 图片数 张图片
 */
public class PictureAdapter extends PagerAdapter {
	private List<ImageView> images;

	public PictureAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null || images.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = images.get(position % images.size());
		// 同一张图片会用在多页上，先从原来的页面上取下
		ViewGroup parent = (ViewGroup) image.getParent();
		if (parent != null) {
			parent.removeView(image);
		}
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片会被其他页重用，这里不移除
	}
}
