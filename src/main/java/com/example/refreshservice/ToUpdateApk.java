package com.example.refreshservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.Volley;
import com.example.a_pro_shunlu.R;
import com.example.customView.UpdateCheckDialog;
import com.example.customView.UpdateProgressDialog;
import com.example.util.Contant;
import com.example.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本，下载并安装apk
 */
public class ToUpdateApk {
	private Context mContext;
	private UpdateCheckDialog checkDialog;
	private UpdateProgressDialog progressDialog;
	// 下载进度交给主线程显示
	private Handler handler = new Handler();
	// 取消下载
	private volatile boolean isCancel = false;

	public ToUpdateApk(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取已安装的版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 向服务器查询最新版本，Message为最新版本名，与当前版本不同则提示更新
	 */
	public void getServiceVersion(final Context context, final String currentVersion) {
		RequestQueue queue = Volley.newRequestQueue(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "checkupdate");
		map.put("version", currentVersion);
		JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST,
				UrlUtil.URL_CheckUpdate, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String newVersion = response.getString("Message");
							if (response.getString("IsSuccess").equals("true")
									&& !newVersion.equals(currentVersion)) {
								showCheckDialog(context, newVersion);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}, map);
		queue.add(request);
	}

	// 提示有新版本
	private void showCheckDialog(final Context context, String newVersion) {
		String msg = "发现新版本" + newVersion + "，是否更新？";
		checkDialog = new UpdateCheckDialog(context, msg, R.style.updateDialog,
				new UpdateCheckDialog.UpdateCheckCallback() {
					@Override
					public void onToUpdataClick() {
						checkDialog.dismiss();
						downloadApk(context);
					}

					@Override
					public void onToCancelClick() {
						checkDialog.dismiss();
					}
				});
		checkDialog.show();
	}

	// 显示进度框，子线程下载apk到SD卡目录
	private void downloadApk(final Context context) {
		isCancel = false;
		progressDialog = new UpdateProgressDialog(context,
				new UpdateProgressDialog.UpdateProgressCallback() {
					@Override
					public void onToCancelClick() {
						isCancel = true;
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		final File file = new File(Contant.BASEPATH + File.separator + "wayApp-setup.apk");
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(UrlUtil.toServer(UrlUtil.apk_url))
							.openConnection();
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					int count = 0;
					while (!isCancel && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						final int done = count;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setMax(total);
								progressDialog.setProgress(done);
								progressDialog.setProgressNumber(done, total);
								progressDialog.setProgressPercent(done, total);
							}
						});
					}
					out.close();
					in.close();
					if (isCancel) {
						// 取消时删除未下完的文件
						file.delete();
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							installApk(context, file);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	// 打开系统安装界面
	private void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
