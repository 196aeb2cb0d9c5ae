/*
 * Lets the user post a discussion about an order. The order's reward, help time, address, cargo
 * name and id arrive in the "order" bundle and fill the form, and the text field is prefilled with
 * a request that names the cargo. An image comes from the gallery or the camera through
 * SelectImagePopupWindow; it is shrunk, shown and saved to Contant.discImagePath, while
 * initLocation asks the shared LocationClient for one fix. Publishing needs text and a fix. It
 * shows a progress dialog and sends a multipart request carrying the fields, coordinates, image
 * bytes and session cookie; success returns to MainActivity.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MultipartEntity;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.example.baiduUtils.LocationApplication;
import com.example.baiduUtils.LocationApplication.LocationCallback;
import com.example.baiduUtils.MapUtils;
import com.example.costbean.BaiduLocatResult;
import com.example.customView.CustomProgressDialog;
import com.example.customView.SelectImagePopupWindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.BitmapToServerUtil;
import com.example.util.BitmapUtil;
import com.example.util.Contant;
import com.example.util.SDcardUtils;
import com.example.util.UserInfoUtil;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布订单评估页面
 *
 */
public class ShowOrderDiscussionActivity extends Activity implements OnClickListener 
{
	private ImageView publicImage,addressImageView;
	private EditText inputEditText;
	private TextView addressText,helptimeTextView,rewardTextView;
	private Button publicNewsButton;
	private SelectImagePopupWindow imagePopupWindow;
	private ActionBar actionBar;
	/**
	 * Set only by the location callback in initLocation; until it is set, publishing is refused.
	 */
	private LatLng locattion;
	/**
	 * locatAddress joins the city, area and street of the latest fix and is shown when the
	 * location icon is tapped; inputWords and finalAddress capture the form at publish time.
	 */
	private String orderid,getaddress,helptime,rewardtext,locatAddress,inputWords,finalAddress,cargoName;
	private RequestQueue queue;
	private LocationClient mLocationClient;
	//进度条对话框
	private CustomProgressDialog progressDialog = null;
	/**
	 * Holds the last image decoded from the camera or gallery, and is what publishDiscussion turns
	 * into bytes.
	 */
	private Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		actionBar=getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_showorder);
		inputEditText=(EditText) findViewById(R.id.showOrder_inputEditText);
		publicImage=(ImageView) findViewById(R.id.showOrder_Imageview);
		addressImageView=(ImageView) findViewById(R.id.showOrder_baidulocation);
		publicNewsButton=(Button) findViewById(R.id.activity_publishbutton);
		addressText=(TextView) findViewById(R.id.showOrder_mylocation);
		helptimeTextView=(TextView) findViewById(R.id.showOrder_timeText);
		rewardTextView=(TextView) findViewById(R.id.showOrder_rewardtext);
		publicImage.setOnClickListener(this);
		addressImageView.setOnClickListener(this);
		publicNewsButton.setOnClickListener(this);
		// The starting intent must carry an "order" bundle; without it dataBundle is null and the
		// next line throws.
		Bundle dataBundle=getIntent().getBundleExtra("order");
		rewardtext=dataBundle.getString("reward");
		helptime=dataBundle.getString("helptime");
		getaddress=dataBundle.getString("address");
		cargoName=dataBundle.getString("cargo");
		orderid=dataBundle.getString("id");
		inputEditText.setText("小伙伴们求帮忙送一份"+cargoName);
		addressText.setText(getaddress);
		helptimeTextView.setText(helptime);
		// Appends the currency unit to the reward amount for display.
		rewardTextView.setText(rewardtext+"元");
		initLocation();
		imagePopupWindow=new SelectImagePopupWindow(this, new SelectImagePopupWindow.popupCallback() 
		{
			@Override
			public void onPhotoBookClick() 
			{
				Intent in = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 marks a gallery pick for onActivityResult.
				startActivityForResult(in, 2);
				imagePopupWindow.dismiss();
			}
	
			@Override
			public void onCameraClick() 
			{
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The cache folder must exist before the camera writes its output file there.
				SDcardUtils.initCacheDir();
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
						new File(Contant.cameraImagePath)));
				// Request code 1 marks a camera shot; the photo is written to
				// Contant.cameraImagePath rather than returned in the intent.
				startActivityForResult(openCameraIntent, 1);
				imagePopupWindow.dismiss();
			}
	
			@Override
			public void onCancelClick() {
				imagePopupWindow.dismiss();
			}
			
		});
	}

	@Override
	protected void onStart() 
	{
		//缓存路径
		SDcardUtils.initCacheDir();
		super.onStart();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.showOrder_Imageview:
				imagePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.showOrder_baidulocation:
				// Tapping the location icon replaces the shown order address with the located one,
				// but only after a fix has arrived.
				if(locatAddress!=null)
				{
					addressText.setText(locatAddress);
				}
				break;
			case R.id.activity_publishbutton:
				inputWords=inputEditText.getText().toString();
				finalAddress=addressText.getText().toString();
				if(inputWords.equals(""))
				{
					PromptUtil.showToast(ShowOrderDiscussionActivity.this, "请输入文字 ！");
				}
				else if(finalAddress==null||locattion==null||locattion.longitude==0)
				{
					PromptUtil.showToast(ShowOrderDiscussionActivity.this, "无法定位当前地址!");
					initLocation();
				}
				else
				{
					startProgressDialog();
					publishDiscussion(inputWords,finalAddress);
				}
				
				break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			//取图片路径再压缩
			Options opitions=BitmapUtil.getPathBitmapOpition(this, Contant.cameraImagePath, 200);
			bitmap=BitmapFactory.decodeFile(Contant.cameraImagePath, opitions);
			// If the decode fails, the previous image stays and nothing is saved; otherwise the
			// new bitmap is shown and saved to discImagePath.
			if(bitmap!=null)
			{
				publicImage.setImageBitmap(bitmap);
				SDcardUtils.saveImage(Contant.discImagePath, bitmap);
			}
		}
		else if(requestCode==2&&resultCode==RESULT_OK)
		{
			// A gallery result carries the picked image's content Uri.
			Uri uri=data.getData();
			getPictureBook(uri);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Works like the camera branch but reads through the ContentResolver: it derives decode
	 * options from the Uri, decodes the stream with them, then shows and saves the image. Any
	 * thrown error is only printed; if it happens before decoding, bitmap keeps its previous
	 * value.
	 */
	private void getPictureBook(Uri uri) 
	{
		Options opitions=BitmapUtil.getUriBitmapOpition(this, uri, 200);
		ContentResolver resolver = getContentResolver();
		try 
		{
			InputStream in=resolver.openInputStream(uri);
			bitmap=BitmapFactory.decodeStream(in, null, opitions);
			in.close();
			publicImage.setImageBitmap(bitmap);
			SDcardUtils.saveImage(Contant.discImagePath, bitmap);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Configures the shared client, starts it and registers a callback that stores the fix and
	 * then stops the client, so each call yields one fix. It runs from onCreate and again whenever
	 * publishing is refused for lack of a fix.
	 */
	public void initLocation()
	{
		mLocationClient=((LocationApplication)getApplication()).mLocationClient;
		LocationClientOption option=MapUtils.innitLocation();
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		((LocationApplication)getApplication()).getLocationCallback(new LocationCallback() 
		{
			@Override
			public void getLocationData(BaiduLocatResult locatResult) {

		    	  // getX is passed as the first LatLng argument (latitude) and getY as the second
		    	  // (longitude).
		    	  locattion=new LatLng(locatResult.getX(),locatResult.getY());
		    	  locatAddress=locatResult.getCurrCity()+locatResult.getCurrArea()+locatResult.getCurrstreet();
		    	  mLocationClient.stop();
		}
		});
	}
	
	/**
	 * Creates a new Volley queue per call and a multipart request. The success listener closes the
	 * progress dialog and shows the server's Message; when IsSuccess is the string "true", it
	 * returns to MainActivity with the stack above it cleared. The error listener logs the
	 * response body when one exists and also closes the dialog, so the dialog started in onClick
	 * ends on either outcome. locattion must be non-null here, which onClick checks before
	 * calling.
	 */
	public void publishDiscussion(final String words,final String fAddrass)
	{
		queue=Volley.newRequestQueue(this);
		
		MultipartRequest multipartRequest=new MultipartRequest("http://203.0.113.1/",new Listener<String>() 
		{
			@Override
			public void onResponse(String response) {
				stopProgressDialog();
				try 
				{
					JSONObject result=new JSONObject(response);
					PromptUtil.showToast(ShowOrderDiscussionActivity.this, result.getString("Message"));
					if(result.getString("IsSuccess").equals("true"))
					{
						Intent intent=new Intent(ShowOrderDiscussionActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ShowOrderDiscussionActivity.this.startActivity(intent);
						ShowOrderDiscussionActivity.this.finish();
					}
					else
					{
						return;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error){
				Log.e("LOGIN-ERROR", error.getMessage(), error);
				// 无网络或超时时没有响应体
				if (error.networkResponse != null)
				{
					byte[] htmlBodyBytes = error.networkResponse.data;  
					Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error); 
				}
				Log.i("info", "publishDisc...error="+error+"\n");
				stopProgressDialog();
			}
		});
		
        UserInfoUtil userinfo=new UserInfoUtil(ShowOrderDiscussionActivity.this);
		
		String userCookie=userinfo.getCookie();
		
		// The session cookie is sent as a raw Cookie header.
		multipartRequest.addHeader("Cookie", userCookie);
		
		MultipartEntity multiEntity = multipartRequest.getMultiPartEntity();
		
        multiEntity.addStringPart("type", "discover");
        multiEntity.addStringPart("words", words);
        // mscore is always sent as 0.
        multiEntity.addStringPart("mscore","0");
        multiEntity.addStringPart("orderid", orderid);
        multiEntity.addStringPart("location",fAddrass);
        multiEntity.addStringPart("helptime", helptime);
        multiEntity.addStringPart("reward", rewardtext);
        // Coordinates are sent as decimal strings taken from the stored fix.
        multiEntity.addStringPart("long",String.valueOf(locattion.longitude));
        multiEntity.addStringPart("lat", String.valueOf(locattion.latitude));
        // The image bytes come from the last bitmap set in onActivityResult or getPictureBook.
        multiEntity.addBinaryPart("img",BitmapToServerUtil.bitmapToBytes(bitmap));
        queue.add(multipartRequest);
	}
	
	
	/**
	 * 开始进度条对话框
	 */
	private void startProgressDialog(){
	    // The dialog is created lazily and reused until stopProgressDialog drops it, so a start
	    // after a stop builds a new one.
	    if (progressDialog == null){
	        progressDialog = CustomProgressDialog.createDialog(this);
	    }
	     
	    progressDialog.show();
	}
	
	/**
	 * 关闭进度条对话框
	 */
	private void stopProgressDialog(){
	    if (progressDialog != null){
	        progressDialog.dismiss();
	        progressDialog = null;
	    }
	}

}
