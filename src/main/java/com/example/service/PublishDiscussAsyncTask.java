/*
 * Uploads a new post with an image as a multipart POST on a background thread and reports the
 * outcome through a caller-supplied callback. The constructor stores the form values, bitmap,
 * context and callback. execute(url) runs publishData off the main thread, which shows the
 * server's message as a toast and returns a result string. onPostExecute hands that string to
 * AsyncTaskCallback.response on the main thread.
 */
package com.example.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.toolbox.MultipartEntity;
import com.example.dialogUtil.PromptUtil;
import com.example.util.BitmapToServerUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PublishDiscussAsyncTask extends AsyncTask<String, Void, String> {
	private Bitmap bitmap;
	/**
	 * Read for the keys "type", "words", "location", "long" and "lat", whose values become the
	 * string parts.
	 */
	private HashMap<String, String> infoMap;
	private AsyncTaskCallback callback;
	private Context mContext;

	public PublishDiscussAsyncTask(HashMap<String, String> map,Bitmap bit,Context context,AsyncTaskCallback taskCallback) {
	
		this.infoMap=map;
		this.bitmap=bit;
		this.mContext=context;
		this.callback=taskCallback;
	}

	
	/**
	 * Returns "true" when IsSuccess is "true" and the server's Message for any other IsSuccess
	 * value. It returns the fixed failure text for a non-200 status, a network error, unparsable
	 * JSON or a missing key.
	 */
	private String publishData(String url) {
		Log.i("info", "AsyctaskpublishDisc...doing");
		MultipartEntity multiEntity = new MultipartEntity();
		// 设置类型
		multiEntity.addStringPart("type", infoMap.get("type"));
		// 设置评论
		multiEntity.addStringPart("words", infoMap.get("words"));
		// 设置地点
		multiEntity.addStringPart("location", infoMap.get("location"));
		// 设置经纬度
		multiEntity.addStringPart("long", infoMap.get("long"));
		multiEntity.addStringPart("lat", infoMap.get("lat"));
		// 填入图片 ,把Bitmap转换成byte[]
		multiEntity.addBinaryPart("img",
				BitmapToServerUtil.bitmapToBytes(bitmap));
		// 填入执行任务
		HttpClient httpclient = new DefaultHttpClient();
		// The HTTP call blocks, which is why it runs only from doInBackground.
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(multiEntity);
		try {
			HttpResponse sResponse = httpclient.execute(httpPost);
			// Any status other than 200 skips parsing and falls through to the failure text.
			if (sResponse.getStatusLine().getStatusCode() == 200) {
				String resultstring=EntityUtils.toString(sResponse.getEntity());
				JSONObject result=new JSONObject(resultstring);
				final String message=result.getString("Message");
				// The toast is posted before the IsSuccess check, so the server's message shows on
				// both success and failure.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						PromptUtil.showToast(mContext, message);//Toast只能在主线程显示
					}
				});
				if(result.getString("IsSuccess").equals("true"))
				{
					Log.i("info", "AsyctaskpublishDisc...IsSuccess");
					return "true";
				}else{
					return result.getString("Message").toString();
				}
				

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "发布失败";//网络失败或回复不对时也告诉调用者

	}
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null)
		{
			// Runs on the main thread, so the callback can update the UI directly.
			callback.response(result);
			Log.i("info", "AsyctaskpublishDisc...back+result");
		}
		
		
	}

	@Override
	protected String doInBackground(String... prams) {
		// The upload URL is the first execute argument; any further arguments are ignored.
		return publishData(prams[0]);
	}
	/**
	 * Receives "true", the server's message, or the fixed failure text, as produced by
	 * publishData.
	 */
	public interface AsyncTaskCallback{
	      public void response(String result);
	}

}
