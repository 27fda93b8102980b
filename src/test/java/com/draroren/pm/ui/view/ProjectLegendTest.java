package com.draroren.pm.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.draroren.pm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class ProjectLegendTest extends ProjectScreenTest {

	private static void tap(View view, Point at) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	private static TextView withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theFixCentresTheMapAndAMarkerOpensItsProject() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.07);
		here.setLongitude(120.38);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		ProjectLegendActivity activity = open(ProjectLegendActivity.class);
		final MapView map = (MapView) activity.findViewById(R.id.project_legend_layout_bmapView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Point centre = map.getMap().getProjection().toScreenLocation(new LatLng(36.07, 120.38));
				return map.getWidth() > 0 && centre.x == map.getWidth() / 2 && centre.y == map.getHeight() / 2;
			}
		});
		final Point marker = map.getMap().getProjection().toScreenLocation(new LatLng(36.0671, 120.3826));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tap(map, marker);
				return withText(map, "东环路改造工程") != null;
			}
		});
		withText(map, "查看详情").performClick();
		Intent detail = nextStarted(activity);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}
}
