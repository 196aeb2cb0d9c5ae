/*
 * Binds discussion posts to list rows and sends the network requests those rows trigger. getView
 * loads the post and head images from the memory cache or HttpImageLoad for "url" posts, or from
 * the SD card for "contant" posts. It shows either share-claim or order controls and stores the
 * Discussion as a tag on the buttons and the comment list so the click handlers can read it back.
 * The comment button and comment-item taps fill the shared uploadInfoHashMap with "id" and "at",
 * then open the shared Inputdialog. Its upload posts through getCommentForDiscussion, whose parsed
 * reply goes to changeCommentData to replace that post's comments. The action button leads either
 * to checkOrder or to getShare's confirm dialog, which then calls doGetShare.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.a_pro_shunlu.Login_Activity;
import com.example.a_pro_shunlu.R;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.Comment;
import com.example.costbean.Discussion;
import com.example.customView.DisCommentListview;
import com.example.customView.Inputdialog;
import com.example.customView.OrderDialog;
import com.example.customView.ShowImage_popupwindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.HttpImageLoad;
import com.example.util.ImageLoadCache;
import com.example.util.OrderUtils;
import com.example.util.SDcardUtils;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionListAdapter extends BaseAdapter
{
	/**
	 * Holds only the adapter made by the most recent bind or comment refresh; each row's list view
	 * keeps its own adapter.
	 */
	private CommentListAdapter commentsAdapter = null;
	private LayoutInflater inflater;
	private Context mContext;
	private ShowImage_popupwindow showImage_popupwindow;
	private Bitmap imageBitmap;
	private Bitmap headBitmap;
	/**
	 * Re-read from UserInfoUtil on every getView; the click handlers check this field, so they see
	 * the login state from the latest bind.
	 */
	private String cookie;
	private Inputdialog inputpopupwindow;
	/**
	 * One map for all rows: the click that opens the input dialog writes "id" and "at", and the
	 * upload adds "text" and "type" before sending.
	 */
	private HashMap<String, String> uploadInfoHashMap;
	private HashMap<String, String> userdatamap;
	private RequestQueue queue;
	private OrderDialog checkdialog; //确认订单的dialog
	
	private ArrayList<Discussion> discussions;

	public DiscussionListAdapter(Context context, HashMap<String, String> usermap, ArrayList<Discussion> list)
	{
		this.mContext = context;
		this.userdatamap = usermap;
		this.discussions = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		return discussions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return discussions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Unlike CommentListAdapter, rows here report the discussion's own id.
		return discussions.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.discover_listitemlayout, null);
			holder = new ViewHolder();
			holder.headView = ((ImageView) convertView.findViewById(R.id.dis_userImage));
			holder.showImage = ((ImageView) convertView.findViewById(R.id.dis_listImage));
			holder.commentListview = ((DisCommentListview) convertView.findViewById(R.id.dis_comments));
			holder.dis_addrequest = ((Button) convertView.findViewById(R.id.dis_addrequest));
			holder.dis_tocomment = ((Button) convertView.findViewById(R.id.dis_toComment));
			holder.publishName = ((TextView) convertView.findViewById(R.id.dis_userName));
			holder.publishTime = ((TextView) convertView.findViewById(R.id.dis_publicTime));
			holder.publishInfo = ((TextView) convertView.findViewById(R.id.dis_publishInfotext));
			holder.publishAddress = ((TextView) convertView.findViewById(R.id.dis_userlocation));
			holder.rewardtext = (TextView) convertView.findViewById(R.id.dis_rewardText);
			holder.helptimetext = (TextView) convertView.findViewById(R.id.dis_helpTimeText);
			holder.rewardLayout = (RelativeLayout) convertView.findViewById(R.id.dis_rewardLayout);
			holder.helptimeLayout = (RelativeLayout) convertView.findViewById(R.id.dis_helpTimeLayout); 
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
			// A recycled row first gets a placeholder head image, so the previous post's head does
			// not show while the new one loads.
			holder.headView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_back);
		}
		cookie = new UserInfoUtil(mContext).getCookie();
		final Discussion discussion = discussions.get(position);
		SDcardUtils.initCacheDir();
		if ("url".equals(discussion.getImagePathType()))    //从网上下载图片
		{
			// The post image is looked up by its URL, the same string later given to
			// getAndsaveImage.
			imageBitmap = ImageLoadCache.getBitmapFromMemCache(discussion.getShowimageurl());//从缓存加载图片
			if (imageBitmap == null)
			{
				HttpImageLoad httpImageLoad = new HttpImageLoad(holder.showImage, discussion.getShowimageurl());
				httpImageLoad.getAndsaveImage(discussion.getShowimageurl());
			} else
			{
				holder.showImage.setImageBitmap(imageBitmap);
			}
			// The head image is keyed by a file name built from the head path and the phone, which
			// is also the name passed to getAndsaveImage.
			headBitmap = ImageLoadCache.getBitmapFromMemCache(SDcardUtils.getDiscHeadFileName(discussion.getUserhead(), discussion.getPhone()));//从缓存加载图片
			if (headBitmap == null)
			{
				HttpImageLoad httpImageLoad = new HttpImageLoad(holder.headView, discussion.getUserhead());
				httpImageLoad.getAndsaveImage(SDcardUtils.getDiscHeadFileName(discussion.getUserhead(), discussion.getPhone()));
			} else
			{
				holder.headView.setImageBitmap(headBitmap);
			}
		} else if ("contant".equals(discussion.getImagePathType()))   //从SD卡下载图片
		{
			imageBitmap = SDcardUtils.getDiscussImage(discussion.getShowimageurl());
			if (imageBitmap != null){
				holder.showImage.setImageBitmap(imageBitmap);    //从sd卡下载图片 
			}
			// This local variable hides the headBitmap field, so only the post image is left in a
			// field.
			Bitmap headBitmap = SDcardUtils.getHeadImage(discussion.getUserhead());
			if (headBitmap != null){
				holder.headView.setImageBitmap(headBitmap);
			}
		}
		holder.publishName.setText(discussion.getName());
		holder.publishAddress.setText(discussion.getPublishaddress());
		holder.publishTime.setText(OrderUtils.setOrderTime(discussion.getPublishtime()));
		holder.publishInfo.setText(discussion.getDiscusiontext());
		holder.dis_tocomment.setTag(discussion);
		holder.dis_addrequest.setTag(discussion);
		holder.commentListview.setTag(discussion);
		// The tag is null when the image was not yet available; the click handler then tries the
		// memory cache again, so an image that arrives after binding can still be opened.
		holder.showImage.setTag(imageBitmap);
		//判断是否有悬赏 或者 时间要求。
        if(discussion.getOrderid().equals("-1")|discussion.getOrderid().equals("")){
        	holder.rewardLayout.setVisibility(View.GONE);
        	holder.helptimeLayout.setVisibility(View.GONE);
        	holder.dis_addrequest.setVisibility(View.VISIBLE);
        	if(discussion.getSharestate().equals("0")){
        		holder.dis_addrequest.setText(discussion.getScore() + "人品领取");
        	}
        	else if(discussion.getSharestate().equals("1")){
        		holder.dis_addrequest.setText("已被领取");
        	}
        }
        else{
        	holder.rewardLayout.setVisibility(View.VISIBLE);
        	holder.helptimeLayout.setVisibility(View.VISIBLE);
        	holder.dis_addrequest.setVisibility(View.VISIBLE);
        	holder.rewardtext.setText(discussion.getOrderReward());
        	holder.helptimetext.setText(discussion.getOrderTime());
        	// For order posts, "false" means not yet accepted, so the button offers help; any
        	// other value shows it as taken.
        	if(discussion.getOrderstate().equals("false")){
        		holder.dis_addrequest.setText("帮助");
        	}
        	else{
        		holder.dis_addrequest.setText("已被接");
        	}
        }

		// The listener is set again on every bind, so it always reads the Discussion of the post
		// now in this row from the button's tag.
		holder.dis_addrequest.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v){       //点击处理订单请求  ，带有事件处理
				// Without a cookie, the user is sent to the login screen instead of acting on the
				// post.
				if(cookie == null){              //判断是否有登录
					PromptUtil.showToast(mContext, "亲，您还没有登录哦 ！");
					mContext.startActivity(new Intent(mContext,Login_Activity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				else{
					final Discussion buttonDis = (Discussion) v.getTag();
					String orderId = buttonDis.getOrderid();
					String orderstate = buttonDis.getOrderstate();
					if(!(orderId.equals("-1")|orderId.equals(""))){    //有订单则处理订单（与上面的显示同一判断）

						// Only open orders reach checkOrder; a click on an order that is already
						// taken does nothing.
						if(orderstate.equals("false")){
							checkOrder(orderId);   //（1）如果没有，检查后加载订单信息
						}
					}
					else{   //领取分享
						// The button is passed along so a successful claim can relabel it.
						getShare(buttonDis.getDiscussionid(),holder.dis_addrequest);
					}
				}
			}
		});

		// Each bind gives the embedded comment list a fresh adapter over the discussion's own
		// comment list, so changeCommentData can change that list in place.
		commentsAdapter = new CommentListAdapter(mContext, discussion.getComments());
		holder.commentListview.setAdapter(commentsAdapter);

		holder.showImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bitmap manageBitmap = (Bitmap) v.getTag();
				// Fallback lookup for images that finished loading after this row was bound.
				if (manageBitmap == null) manageBitmap = ImageLoadCache.getBitmapFromMemCache(discussion.getShowimageurl());
				showImage_popupwindow = new ShowImage_popupwindow(mContext, manageBitmap);
				if (manageBitmap != null)
				{
					showImage_popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
		});

		if (uploadInfoHashMap == null) uploadInfoHashMap = new HashMap<String, String>();
		// 输入框显示时不换掉它：其间列表重绑（如滚动）也由它上传、关闭
		if (inputpopupwindow == null || !inputpopupwindow.isShowing()) inputpopupwindow = new Inputdialog(new Inputdialog.InputCallback()
		{
			@Override
			public void onUploadClick(String inputinfo)
			{
				// Empty input is rejected with a toast and the dialog closes without sending
				// anything.
				if (inputinfo == null || inputinfo.equals(""))
				{
					Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
					inputpopupwindow.dismiss();
				} else
				{
					uploadInfoHashMap.put("text", inputinfo);
					uploadInfoHashMap.put("type", "comment");
					// The map already holds "id" and "at" from the click that opened the dialog,
					// so the request is a comment or a reply depending on that click.
					getCommentForDiscussion(uploadInfoHashMap, holder.commentListview);  //上传评论信息
					inputpopupwindow.dismiss();
				}
			}
		}, mContext);
		holder.commentListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int commentposition, long id)
			{
				// The parent's tag is the Discussion set during binding; the tapped comment's
				// publisher id goes into "at", which makes the upload a reply to that person.
				Discussion discussion = (Discussion) parent.getTag();
				uploadInfoHashMap.put("id", discussion.getDiscussionid());
				String object = discussion.getComments().get(commentposition).getPublisherid();
				uploadInfoHashMap.put("at", object);
				inputpopupwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
		holder.dis_tocomment.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Discussion discuss = (Discussion) v.getTag();
				uploadInfoHashMap.put("id", discuss.getDiscussionid());
				// "-1" in "at" marks a top-level comment with no reply target.
				uploadInfoHashMap.put("at", "-1");
				Log.i("info", "点击说说的 评论按钮,对应的说说内容,id=" + discuss.getDiscussionid());
				inputpopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		return convertView;
	}


	public class ViewHolder
	{
		private ImageView headView;
		private ImageView showImage;
		private TextView publishName;
		private TextView publishTime;
		private TextView publishInfo;
		private TextView publishAddress;
		private DisCommentListview commentListview;
		private Button dis_addrequest;
		private Button dis_tocomment;
		private TextView rewardtext; //悬赏
		private TextView helptimetext;//帮助时间
		private RelativeLayout rewardLayout;
		private RelativeLayout helptimeLayout;
	}

	/**
	 * Scans every post for a matching id, without stopping at the first match. The post's existing
	 * comment list is cleared and refilled rather than replaced, so the Discussion keeps the same
	 * list object. The given list view gets a new adapter, and notifyDataSetChanged rebinds the
	 * visible rows.
	 */
	public void changeCommentData(ArrayList<Comment> comments, String discId, DisCommentListview commentListview)
	{
		int discSice = discussions.size();
		for (int i = 0; i < discSice; i++)
		{
			
			if (discId.equals(discussions.get(i).getDiscussionid()))
			{
				discussions.get(i).getComments().clear();
				discussions.get(i).getComments().addAll(comments);
				commentsAdapter = new CommentListAdapter(mContext, discussions.get(i).getComments());
				commentListview.setAdapter(commentsAdapter);
				notifyDataSetChanged();
			}
		}
	}

	public void getCommentForDiscussion(final Map<String, String> requestmap, final DisCommentListview commentListview)    //上传评论并获取说说的评论
	{
		// The shared request queue lives on the LocationApplication instance, so mContext must
		// belong to that application.
		queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		/** 截取网络返回值* */
		JsonArrayPostRequest request = new JsonArrayPostRequest("http://203.0.113.10/",
				new Response.Listener<JSONArray>()
				{

					@Override
					public void onResponse(JSONArray response)
					{
						// An empty array leaves the post's comments unchanged, because
						// changeCommentData is only called when there is at least one entry.
						int arraysice = response.length();    //条数
						try
						{
							if (arraysice != 0)  //评论数组内容不为空
							{
								ArrayList<Comment> commentlist = new ArrayList<Comment>();
								for (int i = 0; i < arraysice; i++)
								{
									Comment comment = new Comment();
									JSONObject commentobj = response.getJSONObject(i);
									JSONObject publishobj = commentobj.getJSONObject("user");
									JSONObject toCommentobj = commentobj.getJSONObject("at");
									// Comment ids are simply the index within this response, for
									// example "0", "1" and so on, not ids from the server.
									comment.setCommentid(String.valueOf(i));
									comment.setCommenttext(commentobj.getString("text"));
									comment.setPublisher(publishobj.getString("nickName"));
									comment.setPublisherid(publishobj.getString("phone"));
									String publishobjname = toCommentobj.getString("nickName");
									// An entry whose "at" user has an empty nickName becomes a
									// plain comment; otherwise it becomes a reply that carries the
									// target's nickName and phone, matching the two layouts in
									// CommentListAdapter.
									if (publishobjname == null | publishobjname.equals(""))
									{
										comment.setCommenttype("评论");
										commentlist.add(comment);
									} else
									{
										comment.setCommenttype("回复");
										comment.setPublishobject(publishobjname);
										comment.setPublishobjectid(toCommentobj.getString("phone"));
										commentlist.add(comment);
									}
								}
								changeCommentData(commentlist, requestmap.get("id"), commentListview);
							}
						} catch (JSONException e)
						{
							// A missing key in any entry throws here and drops the whole batch, so
							// the list keeps its old comments.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
					}
				}, requestmap);

		// This request reads a fresh cookie instead of the cookie field used by checkOrder and
		// doGetShare.
		request.setSendCookie(new UserInfoUtil(mContext).getCookie());
		queue.add(request);
	}
	/**
	 *  检查这个订单
	 * @param orderid 订单号
	 */
	public void checkOrder(String orderid)
	{
		queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "challorder");
		// The order id is sent with a fixed string in front of it under the "challorder" type.
		map.put("id", "10000000" + orderid);
		/** 截取网络返回值* */
		JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/",
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// The server's "Message" text is always shown to the user, whatever
							// the outcome.
							PromptUtil.showToast(mContext, response.getString("Message"));
							response.getString("IsSuccess").equals("true");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
						if (error.networkResponse != null)
						{
							// The error body bytes are logged as a string using the platform
							// default charset.
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);
						}
					}

				}, map);

		request.setSendCookie(cookie);
		queue.add(request);
	}
	
	/*
	 * 领取分享
	 */
	public void getShare(final String discussionId,final Button clickButton){
		// The dialog is kept in a field so its callbacks can dismiss it; only the left button goes
		// on to doGetShare, and the right one just closes it.
		checkdialog = new OrderDialog(mContext, com.baidu.navisdk.R.style.RGRouteDescWinAnimation,
				new OrderDialog.Callback()
				{
					@Override
					public void onToListClick()
					{
						checkdialog.dismiss();
						doGetShare(discussionId,clickButton);
					}

					@Override
					public void onToEmployClick()
					{
						checkdialog.dismiss();
					}
				});
		checkdialog.setTitle("确定领取吗");
		checkdialog.setToLeftButton("确认领取");
		checkdialog.setRightButton("取消领取");
		checkdialog.show();
	}
	
	/**
	 * Posts a "getshare" request for the given discussion id with the cookie from the last bind.
	 */
	private void doGetShare(String discussionId,final Button clickButton){
		queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "getshare");
		map.put("shareid", discussionId);
		JsonObjectPostRequest request = new JsonObjectPostRequest(Request.Method.POST, "http://203.0.113.10/",
				new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							// This reply is read under the lowercase key "message", unlike
							// checkOrder's "Message".
							String resultString = response.getString("message");
							// Only this exact success text relabels the button; any other message
							// is just shown as a toast.
							if(resultString.equals("领取成功！")){
								clickButton.setText("已领取");
							}
							PromptUtil.showToast(mContext, resultString);
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						error.printStackTrace();
						if (error.networkResponse != null)
						{
							byte[] htmlBodyBytes = error.networkResponse.data;
							Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);
						}
					}

				}, map);

		request.setSendCookie(cookie);
		queue.add(request);	
	}
}
