package com.draroren.pm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以越界拉动的ScrollView：拉过顶部或底部一段距离，松手后回弹
 */
public class OverScrollView extends ScrollView {

	/** 最大越界距离（dp） */
	private static final int MAX_OVER_SCROLL_DP = 60;
	private int maxOverScroll;

	public OverScrollView(Context context) {
		this(context, null);
	}

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxOverScroll = (int) (MAX_OVER_SCROLL_DP * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, isTouchEvent ? maxOverScroll : maxOverScrollY, isTouchEvent);
	}
}
