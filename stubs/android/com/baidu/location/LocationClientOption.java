// Stand-in for the Baidu location SDK's LocationClientOption: whether GPS may be used, the coordinate type and the
// report interval (scanSpan in ms; under 1000 means one report).
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
