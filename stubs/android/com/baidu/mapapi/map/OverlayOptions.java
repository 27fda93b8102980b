// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay takes (here only markers).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Marker newMarker();
}
