// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, here the drawable resource it comes from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
