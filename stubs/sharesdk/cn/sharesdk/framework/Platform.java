package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * 替身：ShareSDK 的分享平台。share() 只在日志里写出要分享的内容，
 * 然后在主线程上向监听报告分享完成；不联网、不登录。
 */
public class Platform {
	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	/** 回调里的动作：分享 */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		Log.i("ShareSDK", name + " authorize (替身不登录)");
	}

	public void removeAccount() {
	}

	/**
	 * Unlike ShareSDK, which sends the content to the platform and may report onError or onCancel,
	 * this stub only logs it and always reports onComplete on the main thread with an empty result
	 * map.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", "share to " + name + ": title=" + params.getTitle() + ", text="
				+ params.getText() + ", url=" + params.getUrl());
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/** 分享内容（替身只读标题、正文、链接和图片） */
	public static class ShareParams {
		private String title;
		private String text;
		private String titleUrl;
		private String url;
		private String imageUrl;
		private Bitmap imageData;

		public void setShareType(int shareType) {
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public Bitmap getImageData() {
			return imageData;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setComment(String comment) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
