/*
 * Works like the array request but parses the body into a JSONObject and lets the caller choose
 * the HTTP method. When the server sends a Set-Cookie header, its value is written into the parsed
 * object under the "Cookie" key, so listeners read the session cookie from the JSON itself.
 * Outgoing cookies go in through setSendCookie and are returned by getHeaders.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * post请求返回JSONObject数据
 * 
 */
public class JsonObjectPostRequest extends Request<JSONObject> {
	
	private Map<String, String> sendHeader = new HashMap<String, String>();
	/** 这里用来解析返回的信息 */
	private Response.Listener<JSONObject> mListener;
	/** 请求数据源 */
	private Map<String, String> mMap;


	public JsonObjectPostRequest(int method, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(method, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
	}
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {

			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// 服务器下发的Cookie放入返回的JSON中
			String cookie = response.headers.get("Set-Cookie");
			// Example: a body of {"IsSuccess":"true"} with Set-Cookie "s=1" is delivered as
			// {"IsSuccess":"true","Cookie":"s=1"}; if the body already has a "Cookie" key, put
			// overwrites it. A body that is not a JSON object fails in either branch with a
			// ParseError.
			if(cookie!=null)
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				jsonObject.put("Cookie", cookie);
				result = Response.success(jsonObject,
						HttpHeaderParser.parseCacheHeaders(response));
			}else{
				result = Response.success(new JSONObject(jsonString),
						HttpHeaderParser.parseCacheHeaders(response));
			}

		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// For POST, Volley form-encodes these pairs into the request body.
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
	return sendHeader;
	}
	
	public void setSendCookie(String cookie) {
		sendHeader.put("Cookie", cookie);
	}
	
	@Override
	public String getUrl() {
		return UrlUtil.toServer(super.getUrl());
	}
}
