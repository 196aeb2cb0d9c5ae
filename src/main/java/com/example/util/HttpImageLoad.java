/*
 * Downloads one image URL on a shared worker pool, decodes it and stores the bitmap in the memory
 * cache under the caller's key. It then passes the bitmap through a Handler to the thread that
 * built the instance, which sets it on the bound ImageView. Each instance serves one view and one
 * URL, both fixed at construction.
 */
package com.example.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class HttpImageLoad {
	private ImageView discImageView;
	private String url;
	/**
	 * Static, so at most 50 downloads run at once across all instances; further tasks wait in the
	 * pool's queue.
	 */
	private static Executor mExecutor = Executors.newFixedThreadPool(50);//所有实例共用一个线程池
	public HttpImageLoad(ImageView image,String url){
		this.discImageView=image;
		this.url=url;
	}
	public void getAndsaveImage(final String key) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// Only a 200 response reaches the view; any other status, or any thrown
					// exception, leaves the image as it was.
					if (response.getStatusLine().getStatusCode() == 200) {
						byte[] result=EntityUtils.toByteArray(response.getEntity());
						Message msg = Message.obtain();
						Bitmap bitmap=BitmapFactory.decodeByteArray(result, 0, result.length);
						msg.obj =bitmap;
						//加入内存缓存
						ImageLoadCache.addBitmapToMemoryCache(key,bitmap);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so instances must be
	 * built on the UI thread for setImageBitmap to run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bitmap bp=(Bitmap) msg.obj;
			discImageView.setImageBitmap(bp);
		}
	};
}
