package com.baidu.location;

/**
 * 替身：百度定位 SDK 的一次定位结果，由 LocationClient 替身填写。
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String time;
	double latitude;
	double longitude;
	float radius;
	String province;
	String city;
	String district;
	String street;
	String streetNumber;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return province == null ? null : province + city + district + street + streetNumber;
	}

	public float getDirection() {
		return 0f;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
