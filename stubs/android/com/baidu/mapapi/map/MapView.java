// Stand-in for the Baidu map SDK's MapView (the map service is not rebuilt): a plain FrameLayout that layouts can
// hold; no map is drawn. It holds the BaiduMap, shows the BaiduMap's InfoWindow view at its position, and a tap
// near a marker's projected position goes to the BaiduMap's marker-click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final int touchSlop;
	private float downX;
	private float downY;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(Color.parseColor("#E8F0E0"));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				return map.onTap(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow infoWindow = map.getInfoWindow();
		if (infoWindow != null && infoWindow.view.getParent() == this) {
			View view = infoWindow.view;
			Point p = map.getProjection().toScreenLocation(infoWindow.position);
			int x = p.x - view.getMeasuredWidth() / 2;
			int y = p.y - infoWindow.yOffset - view.getMeasuredHeight();
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
		}
	}
}
