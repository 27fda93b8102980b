package com.draroren.pm.ui.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页 Banner 轮播：三张及以上图片时页数不限，第 position 页显示第 position % 图片数 张图片；
 * 不足三张时每张一页
 */
public class PictureAdapter extends PagerAdapter {
	private List<ImageView> images;

	public PictureAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		if (images == null) {
			return 0;
		}
		// 不足三张时当前页和两侧的页会共用同一个 ImageView，两侧的页就成了空白
		return images.size() < 3 ? images.size() : Integer.MAX_VALUE;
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
