package com.baidu.location;

/**
 * 替身：百度定位 SDK 的定位回调接口（设备服务，这里只是一个普通的替身）。
 */
public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}
