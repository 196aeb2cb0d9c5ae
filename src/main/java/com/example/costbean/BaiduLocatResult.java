/*
 * Mutable holder for one location fix, filled field by field by
 * LocationApplication.MyLocationListener and handed to its LocationCallback. It defines no equals
 * or hashCode, so two results compare by identity.
 */
package com.example.costbean;

/**
 * 百度定位结果实体类
 */

public class BaiduLocatResult {
	private String time;

	/**
	 * Holds the fix's type code as text. The listener fills in place names and ids only for the
	 * GPS and network codes.
	 */
	private String resultType;

	/**
	 * Accuracy radius, stored as text through String.valueOf.
	 */
	private String radius;

	/**
	 * Place names are passed through XmlUtils.getCutName before they are stored, and the matching
	 * ids are looked up from those cut names.
	 */
	private String currProvince;

	private String currProvinceid;

	private String currCity;

	private String currCityid;

	private String currArea;

	private String currAreaid;

	private String currstreet;

	/**
	 * The listener stores latitude here.
	 */
	private double x;

	/**
	 * The listener stores longitude here.
	 */
	private double y;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getCurrProvince() {
		return currProvince;
	}

	public void setCurrProvince(String currProvince) {
		this.currProvince = currProvince;
	}

	public String getCurrProvinceid() {
		return currProvinceid;
	}

	public void setCurrProvinceid(String currProvinceid) {
		this.currProvinceid = currProvinceid;
	}

	public String getCurrCity() {
		return currCity;
	}

	public void setCurrCity(String currCity) {
		this.currCity = currCity;
	}

	public String getCurrCityid() {
		return currCityid;
	}

	public void setCurrCityid(String currCityid) {
		this.currCityid = currCityid;
	}

	public String getCurrArea() {
		return currArea;
	}

	public void setCurrArea(String currArea) {
		this.currArea = currArea;
	}

	public String getCurrAreaid() {
		return currAreaid;
	}

	public void setCurrAreaid(String currAreaid) {
		this.currAreaid = currAreaid;
	}

	public String getCurrstreet() {
		return currstreet;
	}

	public void setCurrstreet(String currstreet) {
		this.currstreet = currstreet;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public String toString() {
		// Lists every field, including nulls, which print as the text null, so a whole fix can be
		// logged in one line.
		return "BaiduLocatResult [time=" + time + ", resultType=" + resultType
				+ ", radius=" + radius + ", currProvince=" + currProvince
				+ ", currProvinceid=" + currProvinceid + ", currCity="
				+ currCity + ", currCityid=" + currCityid + ", currArea="
				+ currArea + ", currAreaid=" + currAreaid + ", currstreet="
				+ currstreet + ", x=" + x + ", y=" + y + "]";
	}

}
