/*
 * Manages the image folders under the app's external-storage base path: it creates them, writes
 * bitmaps into them, reads them back and deletes files. Each file is named after the last path
 * segment of its URL, so a given URL always maps to the same file and a later save replaces it.
 * The general cache uses JPEG, while head and discussion images use PNG. Reads return null when
 * the file is absent.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class SDcardUtils {
	/**
	 * These copy Contant's values when this class loads, so later reassignment of Contant's fields
	 * does not reach them.
	 */
	private static String CACHE_PATH = Contant.CACHEPATH;
	private static String DISCUSS_PATH=Contant.DISCUSSIONPATH;
	private static String HEAD_PATH=Contant.HEADPATH;
	private static String CAMERA_PATH=Contant.CAMERAPATH;
	// 判断SDcard的存储空间是否可用    
	public static boolean isUsable() {
	    String status = Environment.getExternalStorageState();
	    // MEDIA_MOUNTED means readable and writable, so a read-only mount counts as unusable.
	    if (status.equals(Environment.MEDIA_MOUNTED)) {
	        return true;
	    } else {
	        return false;
	    }
	}
	/**
	 * 初始化缓存文件目录
	 */
	public static void initCacheDir() {
		// mkdirs also creates a missing base folder, and existing folders are left alone, so this
		// can run on every start.
		File cachefile = new File(CACHE_PATH);
		File discuss=new File(DISCUSS_PATH);
		File headfile=new File(HEAD_PATH);
		File camerafile=new File(CAMERA_PATH);
		if (!cachefile.exists()) {
			cachefile.mkdirs();
		}
		if(!discuss.exists()){
			discuss.mkdirs();
		}
		if(!headfile.exists()){
			headfile.mkdirs();
		}
		if(!camerafile.exists()){
			camerafile.mkdirs();
		}
	}
	/**
	 * 缓存图片
	 */
	public static boolean saveImage(String url, Bitmap bitmap) {
		try {
			File file = new File(CACHE_PATH, getFileName(url));
			if (!file.exists()) {
				file.createNewFile();
			}
			// Quality 100 is the highest JPEG quality. The output stream truncates whatever the
			// file held before.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 缓存头像图片
	 */
	public static boolean saveheadImage(String url, Bitmap bitmap) {
		try {
			File file = new File(HEAD_PATH, getFileName(url));
			if (!file.exists()) {
				file.createNewFile();
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 缓存说说图片
	 */
	public static boolean saveDiscussImage(String url, Bitmap bitmap) {
		try {
			File file = new File(DISCUSS_PATH, getFileName(url));
			if (!file.exists()) {
				file.createNewFile();
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取缓存图片
	 */
	public static Bitmap getImage(String url) {
		File file = new File(CACHE_PATH, getFileName(url));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}
	public static Bitmap getHeadImage(String url) {
		File file = new File(HEAD_PATH, getFileName(url));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}
	public static Bitmap getDiscussImage(String url) {
		File file = new File(DISCUSS_PATH, getFileName(url));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}
	/**
	 * 删除图片
	 */
	public static void deleteFile(String path){
		File file=new File(path);
		if(file.exists()&&file.isFile()){
			file.delete();
		}
	}
	/**
	 * A null url returns null. new File(dir, null) then throws NullPointerException: the save
	 * methods catch it and return false, but the getters let it propagate.
	 */
	public static String getFileName(String url) {
		if (url == null)
			return null;
		// With no slash, lastIndexOf gives -1 and the whole string is kept; "a/b/c.png" gives
		// "c.png".
		return url.substring(url.lastIndexOf("/") + 1);
	}
	public static String getDiscHeadFileName(String url,String userString) {
		if (url == null)
			return null;
		// The user prefix keeps one image URL distinct per user: "u1" with "x/p.png" gives
		// "u1p.png".
		return userString+url.substring(url.lastIndexOf("/") + 1);
	}
}
