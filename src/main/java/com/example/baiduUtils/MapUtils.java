package com.example.baiduUtils;

import com.baidu.location.LocationClientOption;

/**
 * 百度定位参数
 */
public class MapUtils {

	public static LocationClientOption innitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");// 百度经纬度坐标
		option.setIsNeedAddress(true);// 需要省市区街道地址
		option.setScanSpan(5000);// 定位间隔
		return option;
	}
}
