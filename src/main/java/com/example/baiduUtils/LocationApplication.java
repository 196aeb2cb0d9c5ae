/*
 * Holds app-wide state created once in onCreate: a Volley request queue, an activity list, the
 * province table loaded through XmlUtils, and a Baidu LocationClient with MyLocationListener
 * registered on it. For each fix the listener builds a BaiduLocatResult and resolves province,
 * city and district names to ids through the XmlUtils lookups. It then hands the result to the
 * callback set by getLocationCallback. That callback must be set before the first fix arrives,
 * because onReceiveLocation calls it without a null check.
 */
package com.example.baiduUtils;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.example.costbean.Area;
import com.example.costbean.BaiduLocatResult;
import com.example.costbean.City;
import com.example.costbean.Province;
import com.example.util.XmlUtils;

import java.util.ArrayList;

/**
 * 自定义Application类
 */
public class LocationApplication extends Application {
	public BaiduLocatResult locatResult;
	public LocationClient mLocationClient;
	public RequestQueue mRequestQueue;//全应用共用的请求队列
	public MyLocationListener locationListener;
	public String locationResult;
	private ArrayList<Province> allProvinces;
	private ArrayList<City> cities;
	private ArrayList<Area> areas;
	private LocationCallback mCallback;
	
	/**
	 * Stays null until onCreate, so addActivityToStack works only after the Application has been
	 * created.
	 */
	private ArrayList<Activity> activityStack = null;
	

	public interface LocationCallback {
		public void getLocationData(BaiduLocatResult locatResult);
	}

	public void getLocationCallback(LocationCallback mCallback) {
		this.mCallback = mCallback;
	}
	
	public void addActivityToStack(Activity ac){

		activityStack.add(ac);
		Log.i("info", "activityStack.add(activity)");
	}
	/**
	 * Calls finish on every registered activity but leaves them in the list.
	 */
	public void removeActivityToStack(){
		for (Activity ac : activityStack) {
			ac.finish();
			Log.i("info", "activity.finish()");
		}
	}


	@Override
	public void onCreate() {
		super.onCreate();
		/***
		 * 初始化定位sdk
		 */
		activityStack = new ArrayList<Activity>();
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		allProvinces = XmlUtils.innitProvinces(getApplicationContext());
		mLocationClient = new LocationClient(getApplicationContext());
		locationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(locationListener);
	}
	
	
	/**
	 * 实现定位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			locatResult = new BaiduLocatResult();
			sb.append("time : ");
			sb.append(location.getTime());
			locatResult.setTime(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			locatResult.setResultType(String.valueOf(location.getLocType()));
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			locatResult.setX(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			locatResult.setY(location.getLongitude());
			 sb.append("\nradius : ");
			 sb.append(location.getRadius());
			locatResult.setRadius(String.valueOf(location.getRadius()));
			// The province table is reloaded from XmlUtils on every fix, replacing the one loaded
			// in onCreate.
			allProvinces = XmlUtils.innitProvinces(getApplicationContext());

			// Only GPS and network fixes fill in place names and ids. For any other type code
			// those fields stay null, and only time, type, coordinates and radius are set.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
				locatResult.setCurrProvince(XmlUtils.getCutName(location
						.getProvince()));
				locatResult.setCurrProvinceid(XmlUtils.getProvinceId(
						allProvinces,
						XmlUtils.getCutName(location.getProvince())));
				// The lookups run in sequence: the province name gives its city list, the city
				// name within that list gives its areas, and the district name within those areas
				// gives an id. Each step depends on the one before.
				cities = XmlUtils.getCitiesForProvince(
						XmlUtils.getCutName(location.getProvince()),
						allProvinces);
				locatResult.setCurrCity(XmlUtils.getCutName(location.getCity()));
				locatResult.setCurrCityid(XmlUtils.getCityId(cities,
						XmlUtils.getCutName(location.getCity())));
				areas = XmlUtils.getAllarea(
						XmlUtils.getCutName(location.getCity()), cities);
				locatResult.setCurrArea(XmlUtils.getCutName(location
						.getDistrict()));
				locatResult.setCurrAreaid(XmlUtils.getAreaId(areas,
						XmlUtils.getCutName(location.getDistrict())));
				// String concatenation turns a null street or street number into the text null.
				locatResult.setCurrstreet(location.getStreet()
						+ location.getStreetNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				locatResult.setCurrProvince(XmlUtils.getCutName(location
						.getProvince()));
				locatResult.setCurrProvinceid(XmlUtils.getProvinceId(
						allProvinces,
						XmlUtils.getCutName(location.getProvince())));
				cities = XmlUtils.getCitiesForProvince(
						XmlUtils.getCutName(location.getProvince()),
						allProvinces);
				locatResult.setCurrCity(XmlUtils.getCutName(location.getCity()));
				locatResult.setCurrCityid(XmlUtils.getCityId(cities,
						XmlUtils.getCutName(location.getCity())));
				areas = XmlUtils.getAllarea(
						XmlUtils.getCutName(location.getCity()), cities);
				locatResult.setCurrArea(XmlUtils.getCutName(location
						.getDistrict()));
				locatResult.setCurrAreaid(XmlUtils.getAreaId(areas,
						XmlUtils.getCutName(location.getDistrict())));
				locatResult.setCurrstreet(location.getStreet()
						+ location.getStreetNumber());
			}
			// locationResult is assigned only after the callback returns, so code run from the
			// callback still sees the previous fix's text.
			mCallback.getLocationData(locatResult);
			locationResult = sb.toString();
		}
	}

}
