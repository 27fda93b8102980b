// Stand-in for the Baidu map SDK's BaiduMap (the map service is not rebuilt): keeps the overlays (markers) added, the
// marker-click listener, the shown InfoWindow, the my-location data and the map status (centre and zoom) that the
// Projection uses. Nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	/** the SDK's default map status */
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12f;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			myLocationData = data;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newMarker();
		markers.add(marker);
		return marker;
	}

	/** removes every overlay and the InfoWindow */
	public void clear() {
		markers.clear();
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public Projection getProjection() {
		return new Projection(target, zoom, mapView.getWidth(), mapView.getHeight());
	}

	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
		}
		infoWindow = window;
		if (window.view.getParent() != null) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		mapView.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		mapView.requestLayout();
	}

	/** no animation: the new status applies at once */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** a tap at (x, y) on the map view: the topmost marker within 24dp goes to the click listener */
	boolean onTap(float x, float y) {
		float reach = 24 * mapView.getResources().getDisplayMetrics().density;
		Projection projection = getProjection();
		Marker hit = null;
		for (Marker marker : markers) {
			Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach
					&& (hit == null || marker.zIndex >= hit.zIndex)) {
				hit = marker;
			}
		}
		if (hit != null && markerClickListener != null) {
			return markerClickListener.onMarkerClick(hit);
		}
		return false;
	}
}
