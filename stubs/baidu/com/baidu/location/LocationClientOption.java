package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位参数，只保存应用设置的值。
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
