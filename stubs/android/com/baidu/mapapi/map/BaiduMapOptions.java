// Stand-in for the Baidu map SDK's BaiduMapOptions: map view options (nothing is drawn, so they only are kept).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	boolean scaleControlEnabled = true;

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		scaleControlEnabled = enabled;
		return this;
	}
}
