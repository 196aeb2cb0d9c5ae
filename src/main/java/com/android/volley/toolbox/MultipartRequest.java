package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.example.util.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * post上传multipart/form-data（文本和图片），返回String数据
 * 
 */
public class MultipartRequest extends Request<String> {

	private Map<String, String> sendHeader = new HashMap<String, String>();
	/** 这里用来解析返回的信息 */
	private Response.Listener<String> mListener;
	/** 请求体，创建后再往里添加参数 */
	private MultipartEntity mMultiPartEntity = new MultipartEntity();

	public MultipartRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		// 上传图片较慢，超时加长，不重试以免重复提交
		setRetryPolicy(new DefaultRetryPolicy(10000, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 上传每次都要发到服务器
		setShouldCache(false);
	}

	public MultipartEntity getMultiPartEntity() {
		return mMultiPartEntity;
	}

	/** 未登录时Cookie为null，不加 */
	public void addHeader(String key, String value) {
		if (value != null) {
			sendHeader.put(key, value);
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return sendHeader;
	}

	@Override
	public String getBodyContentType() {
		return mMultiPartEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			mMultiPartEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	@Override
	public String getUrl() {
		return UrlUtil.toServer(super.getUrl());
	}
}
