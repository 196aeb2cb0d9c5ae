package com.example.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，键由调用者决定，原样存取
 */
public class ImageLoadCache {

	// 取可用内存的八分之一作为缓存
	private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mMemoryCache.put(key, bitmap);
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}
}
