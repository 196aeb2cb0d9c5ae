/*
 * Gathers server endpoint strings and prompt texts. It also rewrites endpoint hosts to a server
 * named in a system property, for runs off the phone, and checks the active network with a toast.
 * When a network is present, it sends users who have not logged in to the login screen.
 */
package com.example.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.example.a_pro_shunlu.Login_Activity;
import com.example.dialogUtil.PromptUtil;

public class UrlUtil {		//服务器地址专用类
	public static final String apk_url="http://downloads.example/file/program/apk/wayApp-setup.apk";
	
	public static final String URL_CheckUpdate="http://203.0.113.10/";//安卓路由     
	public static final String URL_Comment="http://203.0.113.10/";//-评论接口//安卓路由     
	public static final String URL_DiscussionListener="http://203.0.113.10/";//安卓路由   接单朋友动态查看     
	public static final String URL_PublishDis="http://203.0.113.10/";//安卓路由		发表说说接口     
	public static final String URL_Discussion="http://203.0.113.10/";//安卓路由  接单朋友的动态消息查看接口//安卓路由   接单朋友的动态消息查看接口     
	public static final String URL_ShareUrl="http://203.0.113.10/abc.aspx?id=";
	public static final String URL_Pulish="http://203.0.113.10/?";//安卓路由 发布订单
	public static final String URL_PersonCenter="http://203.0.113.10/ashx/PageHandle.ashx";//安卓路由     
	public static final String URL_ScoreCenter="http://203.0.113.10/";//安卓路由     
	public static final String URL_orderstate="http://203.0.113.10/";//安卓路由   订单状态改变（发单者取消，接单者放弃）     
	public static final String URL_ChallOrder="http://203.0.113.10/";//安卓路由   挑战订单
	public static final String URL_GetOrder="http://203.0.113.10/ashx/_android.ashx";//安卓路由   订单自动跟新接口
	public static final String URL_Register="http://203.0.113.10/Register.aspx?";	//Post传参  注册界面请求接口　　　　1注册短信验证请求接口　　　　２注册信息上传接口　　
	public static final String URL_GetcheckNumber="http://203.0.113.10/Register.aspx?";	//3忘记密码短信验证接口
	public static final String URL_ChangePw="http://203.0.113.10/Login.aspx?";
	public static final String URL_GetcheckNumber2="http://203.0.113.10/Login.aspx?";
	public static final String URL_Login="http://203.0.113.10/Login.aspx?";	//原始型接口　登录
	public static final String HINT_Message="请填写完整";
	public static final String HINT_Message2="请认真阅读服务条款并同意";
	public static final String Order_Message="没有订单了 ！";
	/**
	 * 系统属性 shunlu.server（如 http://127.0.0.1:8080）设置时，把请求的服务器地址换成它；
	 * 未设置时（手机上）地址不变。
	 */
	public static String toServer(String url){
		String server=System.getProperty("shunlu.server");
		if(server==null||!url.startsWith("http://")){
			return url;
		}
		int path=url.indexOf('/', 7);
		return server+(path<0?"":url.substring(path));
	}
	public static NetworkInfo checkNetwork(Context context){	//判断网络
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mi = conManager.getActiveNetworkInfo();
		// A null active network means no connection. A toast appears for no connection or for
		// mobile data, and none for other network types; the caller still receives the info to
		// decide on.
		if(mi==null){
			Toast.makeText(context, "当前无网络连接", Toast.LENGTH_LONG).show();
		}else if(mi!= null && mi.getType() == ConnectivityManager.TYPE_MOBILE){
			Toast.makeText(context, "当前使用数据连接", Toast.LENGTH_LONG).show();
		}
		return mi;
	}
	public static void checkLogin(Context context){//跳入登陆页面
		NetworkInfo mi=checkNetwork(context);
		// The prompt and redirect happen only when online; offline, the user sees just the
		// no-network toast. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing login
		// screen in the task instead of stacking another one.
		if(mi!=null){
			PromptUtil.showToast(context,"亲，您还没有登录哦 ！");
			Intent intent = new Intent(context, Login_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
}
