package com.draroren.pm.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 横向滑动的图片流：页面由普通 Adapter 的 getView 提供，可自动轮播，
 * 切换时通知 OnViewSwitchListener 和圆点指示器。
 * 适配器可以给出很大的数量做循环，此时 setmSideBuffer 给出真实的图片数，指示器按它取余。
 */
public class ViewFlow extends ViewPager {

	/** 页面切换的监听 */
	public interface OnViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private final SparseArray<View> pageViews = new SparseArray<View>();
	private OnViewSwitchListener switchListener;
	private CircleFlowIndicator flowIndicator;
	/** 真实的页数 */
	private int sideBuffer = 1;
	private long timeSpan = 3000;
	private boolean autoFlow;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable flowTask = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && getCurrentItem() + 1 < adapter.getCount()) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (flowIndicator != null) {
					flowIndicator.setCurrent(position % sideBuffer);
				}
				if (switchListener != null) {
					switchListener.onSwitched(pageViews.get(position), position);
				}
			}
		});
	}

	public void setAdapter(Adapter flowAdapter) {
		adapter = flowAdapter;
		pageViews.clear();
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = adapter.getView(position, null, container);
				pageViews.put(position, view);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				pageViews.remove(position);
				container.removeView((View) object);
			}
		});
	}

	public void setOnViewSwitchListener(OnViewSwitchListener listener) {
		switchListener = listener;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		flowIndicator = indicator;
		flowIndicator.setCount(sideBuffer);
		flowIndicator.setCurrent(getCurrentItem() % sideBuffer);
	}

	/** 真实的页数（循环时用于取余） */
	public void setmSideBuffer(int buffer) {
		sideBuffer = Math.max(1, buffer);
		if (flowIndicator != null) {
			flowIndicator.setCount(sideBuffer);
		}
	}

	public void setSelection(int position) {
		setCurrentItem(position, false);
	}

	/** 自动轮播的间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		handler.removeCallbacks(flowTask);
		handler.postDelayed(flowTask, timeSpan);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停轮播
		if (autoFlow) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(flowTask);
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				handler.postDelayed(flowTask, timeSpan);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(flowTask);
		super.onDetachedFromWindow();
	}
}
