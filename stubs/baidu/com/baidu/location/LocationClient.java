package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 替身：百度定位 SDK 的定位客户端（设备服务，这里只是一个普通的替身）。
 * start() 之后在主线程上给每个已注册的监听送出一次定位结果（不在 start() 里面送）。
 * 结果来自系统属性 shunlu.location = "纬度,经度,省,市,区,街道,门牌号"，作为网络定位；
 * 未设置时送出一个错误类型、没有地址的结果。
 */
public class LocationClient {
	/** 定位失败时的类型 */
	private static final int TYPE_ERROR = 62;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation readLocation() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String setting = System.getProperty("shunlu.location");
		String[] parts = setting == null ? new String[0] : setting.split(",");
		if (parts.length < 7) {
			location.locType = TYPE_ERROR;
			return location;
		}
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = Double.parseDouble(parts[0].trim());
		location.longitude = Double.parseDouble(parts[1].trim());
		location.radius = 100f;
		if (option != null && option.needAddress) {
			location.province = parts[2].trim();
			location.city = parts[3].trim();
			location.district = parts[4].trim();
			location.street = parts[5].trim();
			location.streetNumber = parts[6].trim();
		}
		return location;
	}
}
