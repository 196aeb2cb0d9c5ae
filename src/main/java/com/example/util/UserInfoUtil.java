/*
 * Persists the login cookie and the current address in one private preferences file, and a score
 * in a separate file. The preferences handle and editor are static, so each new instance rebinds
 * them for every caller, and no method works until one instance has been built.
 */
package com.example.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.costbean.Address;

@SuppressLint("CommitPrefEdits")
public class UserInfoUtil {

	private static SharedPreferences preference = null;
	private static SharedPreferences.Editor editor = null;
	private static String FILE_NAME = "userInfo";
	private static String User_Cookie = "userCookie";
	private String userAddress="addressInfo";
	
	public UserInfoUtil(Context context) {

		// Taking the application context means the static field does not keep the caller's own
		// context alive.
		preference = context.getApplicationContext().getSharedPreferences(
				FILE_NAME, Context.MODE_PRIVATE);
		editor = preference.edit();

	}


	public void putCookie(String cookie) {
		// Clearing wipes every key in the file, saved address fields included, before the cookie
		// is written.
		editor.clear();
		editor.commit();
		editor.putString(User_Cookie, cookie);
		editor.commit();
	}

	public String getCookie() {
		return preference.getString(User_Cookie, null);
	}

	public void removeUserInfo() {
		editor.clear();
		editor.commit();
	}
	
	
	//保存当前地址信息
	public void inputCurrAddress(String currProvince,
			String currentCity,
			String currentArea,
			String currCityId){
		editor.putString("currProvince", currProvince);
		editor.putString("currCity", currentCity);
		editor.putString("currArea", currentArea);
		editor.putString("currCityId", currCityId);
		editor.commit();
	}
	
	/**
	 * 设置当前地址
	 * @param currentCity 
	 */
	public void setCurrentAddress(String currentCity) {
		// Removed fields fall back to the defaults in getCurrAddress the next time it is read.
		editor.remove("currProvince").remove("currArea").remove("currCityId");//只去掉旧地址，保留登录cookie
		editor.putString("currCity", currentCity);
		editor.commit();
	}
	
	public Address getCurrAddress(){
		Address address=new Address();
		// Each key that was never stored falls back to a fixed default; only the area defaults to
		// null.
		address.setCurrProvince(preference.getString("currProvince", "广东"));
		address.setCurrCity(preference.getString("currCity", "深圳"));
		address.setCurrArea(preference.getString("currArea",null));
		address.setCurrCityId(preference.getString("currCityId", "2806"));
		return address;
	}
	
	public int getScore(Context context){
		// The score lives in its own file, so putCookie and removeUserInfo never reset it; an
		// unset score reads as 20.
		return ((context.getSharedPreferences("myscore", Context.MODE_PRIVATE).getInt("score",20)));
	}

	public void inputScore(int core,Context context){
		SharedPreferences sp=context.getSharedPreferences("myscore", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putInt("score", core);
		editor.commit();
	}
}
