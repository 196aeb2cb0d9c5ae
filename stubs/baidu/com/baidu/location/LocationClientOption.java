package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位参数，只用到是否需要地址。
 */
public class LocationClientOption {
	boolean needAddress;

	/** 替身只给网络定位，坐标就是 shunlu.location 里的值：以下两项和定位间隔都用不到 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
	}
}
