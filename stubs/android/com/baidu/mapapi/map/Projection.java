// Stand-in for the Baidu map SDK's Projection: converts between positions and map-view pixels with the Web Mercator
// projection (256-pixel tiles, 2^zoom of them across the world) around the map status centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.worldSize = 256 * Math.pow(2, zoom);
		this.centerX = worldX(target.longitude);
		this.centerY = worldY(target.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(worldX(latLng.longitude) - centerX + width / 2.0),
				(int) Math.round(worldY(latLng.latitude) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centerX;
		double y = point.y - height / 2.0 + centerY;
		double longitude = x / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double rad = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize;
	}
}
