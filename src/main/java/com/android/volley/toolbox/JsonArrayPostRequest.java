/*
 * Sends a form-style POST through Volley and turns the reply body into a JSONArray, which is
 * handed to the caller's listener on delivery. The body comes from the map given to the
 * constructor, and the headers come from a map that setSendCookie fills. The URL is passed through
 * UrlUtil.toServer each time Volley asks for it.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.example.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * post请求返回JSONArray型数据
 *
 */
public class JsonArrayPostRequest extends Request<JSONArray> {
	
	private Map<String, String> sendHeader = new HashMap<String, String>();
	/** 这里用来解析返回的信息 */
	private Response.Listener<JSONArray> mListener;
	/** 请求数据源 */
	private Map<String, String> mMap;

	/**
	 * 构建一个请求
	 * 
	 * @param url
	 *            请求地址
	 * @param listener
	 *            请求成功的监听
	 * @param errorListener
	 *            请求失败的监听
	 * @param map
	 *            请求携带的数据
	 */
	public JsonArrayPostRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
	}

	/**
	 * 进行解析
	 */
	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

		Response<JSONArray> result;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// 返回的是对象而不是数组时按空数组处理
			if(jsonString.subSequence(0, 1).equals("{")){
				jsonString = "[]";
			}
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}
	

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return sendHeader;
	}
	
	/**
	 * Stores the cookie in the same map that getHeaders returns, so it must be called before the
	 * request is added to a queue; a second call replaces the first value.
	 */
	public void setSendCookie(String cookie) {
		sendHeader.put("Cookie", cookie);
	}

	@Override
	public String getUrl() {
		return UrlUtil.toServer(super.getUrl());
	}
}
