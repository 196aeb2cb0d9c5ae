/*
 * Shows a paged list of nearby discussion posts and lets a logged-in user publish a new post with
 * a photo. On creation it fetches the user's profile and starts a location request. When the
 * location callback supplies coordinates and an address, it loads page 1 from the server;
 * pull-down reloads page 1 and pull-up appends the next page. Publishing goes from picture
 * selection (album, camera or the image manager activity) through onActivityResult into a share
 * popup. It then puts a local placeholder at the top of the list and uploads the post as a
 * multipart request, reloading the list or removing the placeholder depending on the reply. All
 * requests use the application's shared Volley queue and send the stored cookie.
 */
package com.example.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.android.volley.toolbox.MultipartEntity;
import com.android.volley.toolbox.MultipartRequest;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.example.a_pro_shunlu.ManagerImageActivity;
import com.example.a_pro_shunlu.R;
import com.example.adapterUtil.DiscussionListAdapter;
import com.example.baiduUtils.LocationApplication;
import com.example.baiduUtils.MapUtils;
import com.example.costbean.BaiduLocatResult;
import com.example.costbean.Comment;
import com.example.costbean.Discussion;
import com.example.customView.CustomProgressDialog;
import com.example.customView.PublishSharePopupWindow;
import com.example.customView.SelectImagePopupWindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.BitmapToServerUtil;
import com.example.util.BitmapUtil;
import com.example.util.Contant;
import com.example.util.OrderUtils;
import com.example.util.SDcardUtils;
import com.example.util.UrlUtil;
import com.example.util.UserInfoUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发现界面
public class Discover_fragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/** 标题布局 */
	private RelativeLayout titleRaLayout;
	/** 按钮（更多、分享） */
	private ImageButton managerImage;
	/** 可以刷新的列表布局 */
	private PullToRefreshListView mListView;
	/**
	 * Inner ListView of mListView; every new DiscussionListAdapter is set on this view.
	 */
	private ListView listView;
	private PublishSharePopupWindow sharePopupWindow;
	private SelectImagePopupWindow imagePopupWindow;
	private RequestQueue queue;
	private ILoadingLayout loadingLayout;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm:ss");
	// 地址（百度）
	private String address;
	/**
	 * Backing list of the adapter. It is replaced by a new list before every page-1 load and
	 * appended to for later pages. During a publish, index 0 holds the local placeholder post.
	 */
	private ArrayList<Discussion> discussions = new ArrayList<Discussion>();
	private ArrayList<Comment> comments;
	private DiscussionListAdapter discussionListAdapter;
	private LocationClient mLocationClient;
	/**
	 * Null until the first location callback. A latitude of 0 is treated as having no position, so
	 * refresh and publish start or refuse location work instead of requesting data.
	 */
	private LatLng locattion;
	// 存放用户信息
	private HashMap<String, String> userdatamap = new HashMap<String, String>();

	private int score;
	/**
	 * Image view handed over by the share popup; kept so that result code 4 from the image manager
	 * can reset it to the default background.
	 */
	private ImageView publishImageView;
	private Bitmap publishBitmap;
	/**
	 * True while no picture has been chosen. In that state, tapping the popup image opens the
	 * picker instead of the image manager.
	 */
	private boolean defaultpicture = true;
	private CustomProgressDialog progressDialog = null;
	/**
	 * 1-based page index sent with each list request; every request asks for 10 items.
	 */
	private int page =1;
	/**
	 * Controls onResume. 1 reloads the list. 2 is set before a picker or the image popup opens,
	 * and 3 after publishing. With 2 or 3 the next resume skips the reload and sets the value back
	 * to 1.
	 */
	private int resumeType =1;
	// 返回碎片界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.discover_fragment, null);
		titleRaLayout = (RelativeLayout) v
				.findViewById(R.id.discoverHeadLayout);
		mListView = (PullToRefreshListView) v
				.findViewById(R.id.discover_listview);
		managerImage = (ImageButton) v.findViewById(R.id.discover_moreImage);
		// Shares the request queue owned by LocationApplication, so requests from this fragment go
		// into one application-wide queue.
		queue = ((LocationApplication) getActivity().getApplicationContext()).mRequestQueue;
		// The dialog stays up until innitData gets a reply or an error and calls
		// stopProgressDialog.
		startProgressDialog();
		// 获得用户数据
		getUserInfo();
		//开启定位服务
		innitLocationAndData();
		
		listView = mListView.getRefreshableView();
		// listview属性初始化
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新过程中禁止滚动
		mListView.setScrollingWhileRefreshingEnabled(false);
		// Both pull directions call back into this fragment: onPullDownToRefresh and
		// onPullUpToRefresh.
		mListView.setOnRefreshListener(this);
		/** 事件点击监听 */
		managerImage.setOnClickListener(this);

		// 头部弹出窗口回调函数
		imagePopupWindow = new SelectImagePopupWindow(getActivity(),
				new SelectImagePopupWindow.popupCallback() {
					@Override
					public void onPhotoBookClick() {
						// 相册
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 2 is handled in onActivityResult by decoding the returned
						// content URI.
						startActivityForResult(intent, 2);
						resumeType =2;
						imagePopupWindow.dismiss();
					}

					@Override
					public void onCameraClick() {
						// 相机
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Prepares the cache directory before the camera is told to write its
						// output file.
						SDcardUtils.initCacheDir();
						// With EXTRA_OUTPUT the camera writes to the file, so request code 1
						// decodes from Contant.cameraImagePath rather than from the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Contant.cameraImagePath)));
						startActivityForResult(intent, 1);
						resumeType =2;
						imagePopupWindow.dismiss();
					}

					@Override
					public void onCancelClick() {
						// 退出
						imagePopupWindow.dismiss();
					}
				});

		// 设置MlistView刷新时,刷新的文本内容
		loadingLayout = mListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("下拉刷新");// 下拉刷新
		loadingLayout.setRefreshingLabel("正在刷新...");// 刷新中
		loadingLayout.setReleaseLabel("放开刷新");// 放开刷新
		return v;
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.discover_moreImage:
			// 检查用户权限
			String cookie = new UserInfoUtil(getActivity()).getCookie();
			// A null cookie means no login session, so UrlUtil.checkLogin runs and the picker
			// popup is not shown.
			if(cookie ==null){
				UrlUtil.checkLogin(getActivity());
			}else{
			// 跳转到弹出界面（选择图片）
			resumeType =2;
			imagePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadingLayout.setLastUpdatedLabel("最近更新时间:" + sdf.format(new Date()));
		// With no usable position the location service is started again; its callback resets the
		// list and loads page 1 itself.
		if(locattion ==null){
			innitLocationAndData();
		}else{
		if (locattion.latitude != 0) {
			// A new list is needed because innitData only appends. Without it, page 1 would be
			// added after the old items.
			page =1;
			discussions = new ArrayList<Discussion>();
			innitData(page);
		} else {
			innitLocationAndData();
		}
		}
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is kept, so the new page is appended. For example, after pages 1 and 2 (20
		// items) the next pull requests page 3 and ends with up to 30 items.
		if (locattion != null && locattion.latitude != 0) {
			page+=1;
			innitData(page);
		} else {
			innitLocationAndData();
		}
		
	}

	// 交易分享界面
	public void toDesignDiscussion() {
		// Built anew on each call with the current picture and the Baidu address. On publish, the
		// picture is checked first, then the text, then the item value.
		sharePopupWindow = new PublishSharePopupWindow(getActivity(),
				publishBitmap, address,
				new PublishSharePopupWindow.publishShareCallback() {

					@Override
					public void onPublishClick(String progress, String text) {
						if (publishBitmap != null) {
							if (text == null | text.equals("")) {
								Toast.makeText(getActivity(), "文字不能为空",
										Toast.LENGTH_LONG).show();
							} else if (progress.equals("")
									| progress == null) {
								Toast.makeText(getActivity(), "物品价值不能为空",
										Toast.LENGTH_LONG).show();

							} else {
								// 文本+图片
								addtoDiscussList(text, progress);
								// Must come after addtoDiscussList, because the failure paths of
								// toPublishDisscuss and upLoad remove index 0, assuming it is the
								// placeholder just added.
								toPublishDisscuss(text, progress);
								resumeType =3;
								sharePopupWindow.dismiss();
							}
						} else {
							Toast.makeText(getActivity(), "图片不能为空",
									Toast.LENGTH_LONG).show();
							sharePopupWindow.dismiss();
						}
					}

					@Override
					public void onImageClick(Bitmap bitmap,
							ImageView publishImageView) {
						resumeType =2;
						// 点击气泡背景
						if (defaultpicture) {
							imagePopupWindow
									.showAtLocation(managerImage,
											Gravity.CENTER, 0, 0);
							sharePopupWindow.dismiss();
						} else {
							// 非默认图片
							Intent i = new Intent(getActivity(),
									ManagerImageActivity.class);
							i.putExtra("image",
									BitmapUtil.Bitmap2Bytes(bitmap));
							Discover_fragment.this.publishImageView = publishImageView;
							startActivityForResult(i, 3);
						}
					}
				});
		sharePopupWindow.showAtLocation(titleRaLayout, Gravity.CENTER, 0, 0);

	}

	// 从相册读取图片
	private void getPictureBook(Uri uri) {
		// Decode options are computed from the URI with a target of 200 and then applied in
		// decodeStream. Any exception is only printed, so publishBitmap and defaultpicture keep
		// their earlier values.
		BitmapFactory.Options opitions = BitmapUtil.getUriBitmapOpition(getActivity(), uri,
				200);
		ContentResolver resolver = getActivity().getContentResolver();
		try {
			publishBitmap = BitmapFactory.decodeStream(
					resolver.openInputStream(uri), null, opitions);
			defaultpicture = false;
			// SDcard处理
			SDcardUtils.initCacheDir();
			// The copy at Contant.discImagePath is the image the local placeholder shows. It is
			// deleted once the upload reply or error arrives.
			SDcardUtils.saveDiscussImage(Contant.discImagePath, publishBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Camera result. If the file cannot be decoded, publishBitmap stays null and the share
		// popup is not opened.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			BitmapFactory.Options options = BitmapUtil.getPathBitmapOpition(getActivity(),
					Contant.cameraImagePath, 200);
			publishBitmap = BitmapFactory.decodeFile(Contant.cameraImagePath,
					options);
			if (publishBitmap != null) {
				SDcardUtils.initCacheDir();
				SDcardUtils.saveDiscussImage(Contant.discImagePath,
						publishBitmap);
				defaultpicture = false;
				toDesignDiscussion();
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// Album result: the picked image URI is decoded, then the share popup opens.
			Uri uri = data.getData();
			getPictureBook(uri);
			toDesignDiscussion();
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Result code 4 from the image manager drops the chosen picture. defaultpicture becomes
		// true again, and the popup's image view shows a drawable from the navigation SDK's
		// resources.
		if (requestCode == 3 && resultCode == 4) {
			publishBitmap = null;
			defaultpicture = true;
			Bitmap btm = BitmapFactory
					.decodeResource(
							getActivity().getResources(),
							com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_normal_night);
			publishImageView.setImageBitmap(btm);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 添加到发现列表
	public void addtoDiscussList(String text, String score) {
		// Builds a placeholder post from the cached profile and the current address. Order fields
		// get "-1", "...." and "false", and no order is attached. Image path type "contant" marks
		// a local file path; posts parsed from the server use "url".
		Discussion discuss = new Discussion();
		discuss.setName(userdatamap.get("nickname"));
		discuss.setPhone(userdatamap.get("phone"));
		discuss.setUserhead(Contant.headImagePath);
		discuss.setImagePathType("contant");
		discuss.setDiscussionid("00001");
		discuss.setShowimageurl(Contant.discImagePath);
		discuss.setPublishtime(OrderUtils.formaterDate2YMDHm(new Date()));
		discuss.setPublishaddress(address);
		discuss.setDiscusiontext(text);
		discuss.setScore(score);
		discuss.setSharestate("0");
		discuss.setOrderid("-1");
		discuss.setOrderReward("-1");
		discuss.setOrderTime("....");
		discuss.setOrderstate("false");
		// Inserted at index 0 and shown through a new adapter, so the post appears before the
		// upload finishes.
		discussions.add(0, discuss);
		discussionListAdapter = new DiscussionListAdapter(getActivity(),
				userdatamap, discussions);
		listView.setAdapter(discussionListAdapter);
	}

	// 数据请求，发送图片请求
	private void upLoad(String url, HashMap<String, String> infoMap) {
		// On a reply, the server "Message" is shown as a toast. On "IsSuccess" true, the list is
		// cleared and page 1 is reloaded with the progress dialog. Otherwise the placeholder is
		// dropped. Both outcomes delete the cached image.
		MultipartRequest mr = new MultipartRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The reply can arrive after the fragment has left its activity; then
						// nothing is updated.
						if (getActivity() == null) {// 界面已关闭
							return;
						}
						try {
							JSONObject result = new JSONObject(response);
							PromptUtil.showToast(getActivity(),
									result.getString("Message"));
							if (result.getString("IsSuccess").equals("true")) {
								startProgressDialog();
								SDcardUtils
										.deleteFile(Contant.discImagePath);
								page = 1;
								discussions = new ArrayList<Discussion>();
								innitData(1);
							} else {
								SDcardUtils
										.deleteFile(Contant.discImagePath);
								discussions
										.remove(0);
								discussionListAdapter = new DiscussionListAdapter(
										getActivity(), userdatamap,
										discussions);
								listView.setAdapter(discussionListAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Log.i("info", "AsyctaskpublishDisc...error=" + error
								+ "\n");
						// 没有发出去：去掉先加到列表的这一条
						SDcardUtils
								.deleteFile(Contant.discImagePath);
						discussions
								.remove(0);
						// Unlike the reply path, the existing adapter is only notified here,
						// because discussions is still the list it holds.
						discussionListAdapter.notifyDataSetChanged();
					}
				});
		// The session cookie goes as a raw header, since this request type is built differently
		// from the JSON requests.
		mr.addHeader("Cookie", new UserInfoUtil(getActivity()).getCookie());
		/**
		 * 传递数据实体
		 */
		MultipartEntity mulentity = mr.getMultiPartEntity();
		mulentity.addStringPart("type", infoMap.get("type"));
		mulentity.addStringPart("words", infoMap.get("words"));
		mulentity.addStringPart("mscore", infoMap.get("mscore"));
		// Order-related parts are sent empty because a plain discover post carries no order.
		mulentity.addStringPart("orderid", "");
		mulentity.addStringPart("helptime", "");
		mulentity.addStringPart("reward", "");
		mulentity.addStringPart("location", infoMap.get("location"));
		mulentity.addStringPart("long", infoMap.get("long"));
		mulentity.addStringPart("lat", infoMap.get("lat"));
		// The bitmap is turned into bytes here, when the request is built, so later changes to
		// publishBitmap do not affect this upload.
		mulentity.addBinaryPart("img",
				BitmapToServerUtil.bitmapToBytes(publishBitmap));
		queue.add(mr);
	}

	// 交易分享帖子上传
	public void toPublishDisscuss(String words, String score) {
		// A post needs a position. Without one, the placeholder added just before is removed and
		// nothing is sent.
		if (locattion != null && locattion.latitude != 0) {
			HashMap<String, String> publishMap = new HashMap<String, String>();
			publishMap.put("type", "discover");
			publishMap.put("words", words);
			publishMap.put("mscore", score);
			publishMap.put("location", address);
			publishMap.put("long", String.valueOf(locattion.longitude));
			publishMap.put("lat", String.valueOf(locattion.latitude));
			upLoad("http://203.0.113.10/", publishMap);
		} else {// 没有定位，发不出去：去掉先加到列表的这一条
			discussions.remove(0);
			discussionListAdapter.notifyDataSetChanged();
		}
	}

	// 数据请求初始化
	private void innitData(int page) {
		// Requires locattion to be non-null, because its fields are read directly. Callers check
		// this or call it from the location callback.
		Map<String, String> requestmap = new HashMap<String, String>();
		requestmap.put("lat", String.valueOf(locattion.latitude));
		requestmap.put("long", String.valueOf(locattion.longitude));
		requestmap.put("type", "discussion");
		requestmap.put("page", String.valueOf(page));
		requestmap.put("count", "10");
		JsonArrayPostRequest jsonrequest = new JsonArrayPostRequest(
				"http://203.0.113.10/", new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						if (getActivity() == null) {// 界面已关闭
							return;
						}
						int arraysice = response.length();
						// An empty page leaves the list as it is; only the dialog and the refresh
						// indicator are closed.
						if (arraysice == 0) {
							stopProgressDialog();
							mListView.onRefreshComplete();
						} else {
							try {
								for (int i = 0; i < arraysice; i++) {
									JSONObject discjson = response
											.getJSONObject(i);
									Discussion discussion = new Discussion();
									discussion.setDiscussionid(discjson
											.getString("id"));

									discussion.setShowimageurl(discjson
											.getString("img"));
									discussion.setPublishtime(discjson
											.getString("time"));
									discussion.setPublishaddress(discjson
											.getString("location"));
									discussion.setDiscusiontext(discjson
											.getString("text"));
									// Marks the image as a server address, unlike the "contant"
									// placeholder.
									discussion.setImagePathType("url");
									discussion.setScore(discjson
											.getString("mscore"));
									discussion.setSharestate(discjson
											.getString("sharestate"));
									discussion.setOrderid(discjson
											.getString("orderid"));
									discussion.setOrderTime(discjson
											.getString("helptime"));
									discussion.setOrderReward(discjson
											.getString("reward"));
									discussion.setOrderstate(discjson
											.getString("orderstate"));

									JSONObject userjson = discjson
											.getJSONObject("user");
									discussion.setName(userjson
											.getString("nickName"));
									discussion.setUserhead(userjson
											.getString("face"));
									discussion.setPhone(userjson
											.getString("phone"));

									JSONArray commentsjson = discjson
											.getJSONArray("cs");
									// 有评论
									if (commentsjson.length() != 0) {
										// A new comment list per discussion, so posts do not share
										// comments.
										comments = new ArrayList<Comment>();
										for (int j = 0; j < commentsjson
												.length(); j++) {
											Comment comment = new Comment();
											JSONObject commentobj = commentsjson
													.getJSONObject(j);
											JSONObject publishobj = commentobj
													.getJSONObject("user");
											JSONObject toCommentobj = commentobj
													.getJSONObject("at");
											publishobj.getString("nickName");
											// The comment id is only its position in this post's
											// "cs" array.
											comment.setCommentid(String
													.valueOf(j));
											comment.setCommenttext(commentobj
													.getString("text"));
											comment.setPublisher(publishobj
													.getString("nickName"));
											comment.setPublisherid(publishobj
													.getString("phone"));
											// An empty nickname under "at" makes the entry a plain
											// comment (评论). Otherwise it is a reply (回复) and
											// records the target's nickname and phone.
											String publishobjname = toCommentobj
													.getString("nickName");
											// 无回复对象为评论，否则为回复
											if (publishobjname == null
													| publishobjname.equals("")) {
												comment.setCommenttype("评论");
												comments.add(comment);
											} else {
												comment.setCommenttype("回复");
												comment.setPublishobject(publishobjname);
												comment.setPublishobjectid(toCommentobj.getString("phone"));
												comments.add(comment);
											}
										}

										discussion.setComments(comments);
										discussions.add(discussion);
									} else {

										discussions.add(discussion);
									}
								}
								// The adapter is rebuilt only after the whole page has parsed. A
								// JSONException skips this, so the list and dialog keep their
								// previous state.
								stopProgressDialog();
								mListView.onRefreshComplete();
								discussionListAdapter = new DiscussionListAdapter(
										getActivity(), userdatamap,
										discussions);
								listView.setAdapter(discussionListAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						stopProgressDialog();
						mListView.onRefreshComplete();
					}
				}, requestmap);
		jsonrequest.setSendCookie(new UserInfoUtil(getActivity())
				.getCookie());
		queue.add(jsonrequest);
	}

	// 位置初始化
	public void innitLocationAndData() {
		// Uses the LocationClient held by the application, registers a one-shot style callback and
		// starts the client.
		mLocationClient = ((LocationApplication) getActivity()
				.getApplication()).mLocationClient;
		// 设置定位的位置
		LocationClientOption option = MapUtils.innitLocation();
		mLocationClient.setLocOption(option);
		((LocationApplication) getActivity().getApplication())
				.getLocationCallback(new LocationApplication.LocationCallback() {

					@Override
					public void getLocationData(BaiduLocatResult bdresult) {
						// getX is passed as latitude and getY as longitude. The address joins
						// province, city, area and street with no separator.
						locattion = new LatLng(bdresult.getX(),
								bdresult.getY());
						address = bdresult.getCurrProvince() + bdresult.getCurrCity()
								+ bdresult.getCurrArea() + bdresult.getCurrstreet();
						// Stopped after the first result, so each call yields one fix. The
						// location and address are stored even when the fragment is already
						// detached.
						mLocationClient.stop();
						if (getActivity() == null) {// 界面已关闭
							return;
						}
						//数据获取
						discussions = new ArrayList<Discussion>();
						page=1;
						innitData(page);
					}
				});
		// 开启定位服务
		mLocationClient.start();
	}

	// 获得用户信息
	public void getUserInfo() {
		// Fills userdatamap, which the placeholder post reads for nickname and phone and which
		// every adapter receives. The reply arrives asynchronously, so entries stay missing until
		// it comes. A gender of "1" maps to 女 and anything else to 男.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "info");
		map.put("page", "0");
		JsonObjectPostRequest jsonrequest = new JsonObjectPostRequest(
				Request.Method.POST, "http://203.0.113.10/ashx/PageHandle.ashx",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONObject json = response.getJSONObject("load");
							userdatamap.put("phone", json.getString("phone"));
							userdatamap.put("idcard",
									json.getString("id_card"));
							userdatamap.put("nickname",
									json.getString("nickname"));
							userdatamap.put("phone", json.getString("phone"));
							if (json.getString("gender").equals("1")) {
								userdatamap.put("sex", "女");
							} else {
								userdatamap.put("sex", "男");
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
		jsonrequest.setSendCookie(new UserInfoUtil(getActivity())
				.getCookie());
		queue.add(jsonrequest);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// With value 1 the list is reloaded from page 1, or location is started when no position
		// has arrived yet. Values 2 and 3 only reset to 1, so the list survives returning from
		// pickers and from publishing.
		if(resumeType ==1){
		if (locattion != null) {
		    page=1;
			discussions = new ArrayList<Discussion>();
			innitData(page);
		} else {
			innitLocationAndData();
		}
		}else if(resumeType==2){
			resumeType = 1;
			
		}else if(resumeType==3){
			resumeType = 1;
		}
		
	}

	
	/**
	 * Created once and reused; later calls only show the existing dialog again.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			}
			progressDialog.show();
	    }

	    
	    /**
	     * Safe to call before any dialog exists; it then does nothing.
	     */
	    private void stopProgressDialog() {
	        if (progressDialog != null) {
	            progressDialog.dismiss();
	            }
	    }

}
