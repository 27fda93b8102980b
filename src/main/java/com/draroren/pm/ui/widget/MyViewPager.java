package com.draroren.pm.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.draroren.pm.R;

import java.util.List;

/**
 * 首页Banner轮播：自动翻页（最后一页之后回到第一页），圆点跟随当前图片，点击图片回调 ImageClickListener（参数为图片序号）
 */
public class MyViewPager extends ViewPager {

	/** Banner图片点击 */
	public interface ImageClickListener {
		void onItemClick(int position);
	}

	/** 自动翻页间隔（毫秒） */
	private static final long FLIP_INTERVAL = 4000;

	private List<ImageView> images;
	private List<ImageView> dots;
	private ImageClickListener imageClickListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private float downX;
	private float downY;
	private final Runnable flipTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 0) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			handler.postDelayed(this, FLIP_INTERVAL);
		}
	};

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	public void setImages(List<ImageView> images) {
		this.images = images;
	}

	public void setDots(List<ImageView> dots) {
		this.dots = dots;
		updateDots(getCurrentItem());
	}

	public void setOnImageItemClickListener(ImageClickListener listener) {
		imageClickListener = listener;
	}

	private void updateDots(int position) {
		if (dots == null || dots.isEmpty()) {
			return;
		}
		int index = position % dots.size();
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == index ? R.mipmap.dot_focus : R.mipmap.dot_normal);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			handler.removeCallbacks(flipTask);
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
					&& imageClickListener != null && images != null && !images.isEmpty()) {
				imageClickListener.onItemClick(getCurrentItem() % images.size());
			}
			handler.postDelayed(flipTask, FLIP_INTERVAL);
			break;
		case MotionEvent.ACTION_CANCEL:
			handler.postDelayed(flipTask, FLIP_INTERVAL);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(flipTask);
		handler.postDelayed(flipTask, FLIP_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flipTask);
		super.onDetachedFromWindow();
	}
}
