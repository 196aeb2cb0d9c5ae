/*
 * Holds app-wide constants: folders and fixed file paths under a "shunlu" folder on external
 * storage, two broadcast action names and order or post update notices. Every path is built once,
 * when the class loads, from the storage directory reported at that moment.
 */
package com.example.util;

import android.os.Environment;

import java.io.File;

public class Contant {
	public static String BASEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"shunlu";
	public static String CAMERAPATH = BASEPATH+ File.separator+"camera";
	public static String DISCUSSIONPATH=BASEPATH+File.separator+"discuss";
	public static String CACHEPATH = BASEPATH+ File.separator+"cache";
	public static String HEADPATH=BASEPATH+ File.separator+"headimage";
	/**
	 * These file names are fixed, so each new camera shot, published picture or head image
	 * replaces the previous file at the same path.
	 */
	public static String cameraImagePath=CAMERAPATH+File.separator+"camera.png";
	public static String discImagePath=DISCUSSIONPATH+File.separator+"publish.png";
	public static String discOrigImagePath=DISCUSSIONPATH+File.separator+"origpublish.png";
	public static String headImagePath=HEADPATH+File.separator+"head.png";
	public static String headOriginalPath=HEADPATH+File.separator+"originalhead.png";
	public static String LogUrl="http://ww1.sinaimg.cn/bmiddle/6f378957gw1epmlpyh7ycj20dw0dw74s.jpg";
	public static String ORDERSTATE_ACTION = "com.example.a_pro_shunlu.orderaction";
	public static String DISCUSSIONSTATE_ACTION = "com.example.a_pro_shunlu.discussaction";
	public static String PUBLISHCHANGE="您发布的订单有更新!";
	public static String RECEIVECHANGE="您所接的订单有更新!";
	public static String NOCHANGE="订单无更新";
	public static String DISCUSSCHANGE="您的说说有更新!";
}
