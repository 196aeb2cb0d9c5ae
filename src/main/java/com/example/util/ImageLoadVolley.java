/*
 * Sets up a Volley ImageLoader on the application's shared request queue, then loads URLs into one
 * ImageView through it. setloadImage must run before getloadImage. The loader and listener are
 * static, so each setloadImage call points all later loads at the newest view.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.navisdk.R;
import com.example.baiduUtils.LocationApplication;

public class ImageLoadVolley {
	private static RequestQueue queue=null;
	private static ImageLoader.ImageListener imageListener=null;
	private static ImageLoader imageLoader=null;
	
	public static void setloadImage(Context context, ImageView imageView) {
		queue = ((LocationApplication) context.getApplicationContext()).mRequestQueue;//全应用共用的请求队列
		// 通过ImageLoader.getImageListener(imageView,正在载入的图片,载入错误的图片);
		imageListener = ImageLoader.getImageListener(imageView,R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night, R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night);
		// 定义ImageLoader及定义自己的ImageCache
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				// Volley calls this after a network fetch, and the bitmap goes into the shared
				// memory cache under the key Volley passes.
				ImageLoadCache.addBitmapToMemoryCache(url, bitmap);
			}
			@Override
			public Bitmap getBitmap(String url) {
				ImageLoadCache.getBitmapFromMemCache(url);
				return null;
			}
		});
	}
	public static void getloadImage(String url){
		imageLoader.get(url, imageListener);//调用加载图片
	}
}
