/*
 * Wraps ShareSDK to share one prepared piece of content to WeChat friends, WeChat Moments, QQ,
 * QZone and Sina Weibo, and reports each share to a backend counter. Constructing an instance
 * immediately posts that count request. initShareParams then builds the stored ShareParams that
 * every shareTo method copies its fields from, so it must run with a non-null model first. An
 * optional PlatformActionListener set beforehand is attached to each platform before sharing,
 * while shareOrder takes its content as arguments.
 */
package com.example.ShareUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.navisdk.R;
import com.example.costbean.ShareModel;
import com.example.dialogUtil.PromptUtil;
import com.example.util.Contant;
import com.example.util.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享封装的实体<br>
 * 
 * 可以分享到微信好友， 微信朋友圈， QQ空间， qq好友， sina微博
 */
public class ShareObj {
	private PlatformActionListener platformActionListener;
	private ShareParams shareParams;
	private Context mContext;
	private RequestQueue queue;

	public ShareObj(Context context) {
		mContext = context;
		// Runs on every construction, so each ShareObj posts one statistics request and creates
		// its own request queue, even if nothing is shared afterwards.
		doShareDiscussion();//进行后台分享统计
	}

	/**
	 * 获取分享操作回调监听
	 * 
	 * @return PlatformActionListener
	 */
	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	/**
	 * 设置分享请求回调的操作
	 * 
	 * @param platformActionListener
	 */
	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/**
	 * 初始化分享的内容 <br>
	 * 
	 * @param shareModel
	 *            分享内容
	 * @param context
	 *            参数 void
	 */
	public void initShareParams(ShareModel shareModel, Context context) {
		// With a null model, shareParams keeps its previous value, which is null on a fresh
		// object, and the share methods then have nothing to read from.
		if (shareModel != null) {
			ShareParams sp = new ShareParams();
			Bitmap btm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.nsdk_drawable_rg_hud_turn_left_side);
			sp.setShareType(Platform.SHARE_TEXT);
			// The later setShareType call replaces the earlier one, so the stored type is
			// SHARE_WEBPAGE.
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(shareModel.getTitle()); // 标题
			sp.setText(shareModel.getText()); // 内容
			sp.setTitleUrl(shareModel.getTitleUrl()); // 标题链接
			sp.setUrl(shareModel.getUrl());
			// Both a bitmap decoded from a bundled drawable and the image URL from Contant.LogUrl
			// are kept; each share method chooses which of them to pass on.
			sp.setImageData(btm);
			sp.setImageUrl(Contant.LogUrl);
			shareParams = sp;
		}
	}

	/**
	 * 分享到微信好友
	 *
	 */
	public void shareToWeiXinFriend() {
		Platform plat = ShareSDK.getPlatform(Wechat.NAME);
		// 设置分享事件回调
		if (null != platformActionListener) {
			plat.setPlatformActionListener(platformActionListener);
		}
		// A fresh ShareParams is built rather than passing the stored one on, and the link URL is
		// also used as the text body.
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(this.shareParams.getTitle());
		sp.setTitleUrl(this.shareParams.getTitleUrl());
		sp.setImageData(this.shareParams.getImageData());
		sp.setText(this.shareParams.getUrl());
		sp.setUrl(this.shareParams.getUrl());
		sp.setImageUrl(this.shareParams.getImageUrl());
		plat.share(sp);
	}

	/**
	 * 分享到微信朋友圈
	 *
	 */
	public void shareToWeiXinFriends() {
		// Unlike the friends share, no bitmap is copied here; only the image URL is sent.
		Platform plat = ShareSDK.getPlatform(mContext,"WechatMoments");
		// 设置分享事件回调
		if (null != platformActionListener) {
			plat.setPlatformActionListener(this.platformActionListener);
		}
		ShareParams sp = new ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(this.shareParams.getTitle());
		sp.setTitleUrl(this.shareParams.getTitleUrl());
		sp.setText(this.shareParams.getUrl());
		sp.setUrl(this.shareParams.getUrl());
		sp.setImageUrl(this.shareParams.getImageUrl());
		plat.share(sp);
	}

	/**
	 * 分享qq好友
	 * 
	 * @return void
	 */
	public void shareToQQFriend() {
		// QQ receives the stored text as both the text and the comment, the title doubles as the
		// site name, and the link URL serves as the site URL; the listener is set even when it is
		// null.
		ShareParams sp = new ShareParams();
		sp.setTitle(this.shareParams.getTitle());
		sp.setTitleUrl(this.shareParams.getTitleUrl());
		sp.setText(this.shareParams.getText());
		sp.setImageUrl(this.shareParams.getImageUrl());
		sp.setComment(this.shareParams.getText());
		sp.setSite(this.shareParams.getTitle());
		sp.setSiteUrl(this.shareParams.getUrl());

		Platform qq = ShareSDK.getPlatform(this.mContext, "QQ");
		qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		qq.share(sp);
	}

	/**
	 * 分享qQ空间
	 * 
	 * @return void
	 */
	public void shareToQzone() {
		ShareParams sp = new ShareParams();
		sp.setTitle(this.shareParams.getTitle());
		sp.setTitleUrl(this.shareParams.getTitleUrl());
		sp.setText(this.shareParams.getText());
		// Uses the same field mapping as the QQ share, with the decoded bitmap added.
		sp.setImageData(this.shareParams.getImageData());
		sp.setImageUrl(this.shareParams.getImageUrl());
		sp.setComment(this.shareParams.getText());
		sp.setSite(this.shareParams.getTitle());
		sp.setSiteUrl(this.shareParams.getUrl());

		Platform qzone = ShareSDK.getPlatform(this.mContext, "QZone");
		qzone.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		qzone.share(sp);

	}

	/**
	 * 分享到sina微博
	 * 
	 * @return void
	 */
	public void shareToWeibo() {
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		// 设置分享事件回调
		platform.setPlatformActionListener(platformActionListener);
		// Authorization is requested before sharing, and the content is a fixed title and text
		// rather than anything from initShareParams.
		platform.authorize();

		SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setTitle("顺路分享...新浪");
		params.setText("指定平台分享_新浪");

		platform.share(params);
	}

	/**
	 * 分享订单 <br>
	 * 
	 * @param platform
	 *            void
	 */
	public void shareOrder(String titlename, String contestname,
			String pictureurl, String platform) {

		// The platform name passed by the caller selects which ShareSDK platform is used, while
		// the parameters built below are of the Weibo type.
		Platform weibo = ShareSDK.getPlatform(mContext, platform);
		weibo.SSOSetting(true); // 设置true表示关闭SSO授权
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			@Override
			public void onComplete(Platform platformnew, int action,
					HashMap<String, Object> res) {
				// 分享之后取消账号信息
				platformnew.removeAccount();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				System.out.println("取消授权");
			}
		});
		// 每次分享之前都取消账号信息
		weibo.removeAccount();
		SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
		params.setTitle(titlename);
		params.setText(contestname);
		params.setImageUrl(pictureurl);
		weibo.share(params);

	}
	
	/**
	 * 进行后台分享请求，对分享数据记录进行统计
	 * 
	 */
	private void doShareDiscussion() {
		queue = Volley.newRequestQueue(mContext);
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only type=addshare plus the stored user cookie set below; on success
		// the server's "message" field is shown as a toast, and failures are only logged.
		map.put("type", "addshare");
		JsonObjectPostRequest orderRequest = new JsonObjectPostRequest(Request.Method.POST,
				"http://203.0.113.1/", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.i("info", "Discussion_testShareRespone="
								+ response.toString());
						try {
							PromptUtil.showToast(ShareObj.this.mContext,
									response.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("info", "Discussion_errorrespone="
								+ error.toString());

					}
				}, map);
		orderRequest.setSendCookie(new UserInfoUtil(mContext).getCookie());
		queue.add(orderRequest);
	}
}
