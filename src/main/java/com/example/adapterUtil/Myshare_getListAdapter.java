/*
 * Binds a list of ShareForm items into a reused row layout that shows each entry's publisher, and
 * handles three row actions: contact, cancel and finish. Each click reads the row's ShareForm from
 * the clicked view's tag and opens an OrderDialog whose left button confirms. Confirming queues a
 * POST carrying a "type" and the "shareid" on the application's shared Volley queue. Cancel then
 * drops the row from the list right away, without waiting for the reply; finish updates the item's
 * state and the row's buttons in place. The checkdialog field holds the dialog opened last, and
 * each dialog's callbacks dismiss it through that field.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.a_pro_shunlu.R;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.ShareForm;
import com.example.customView.OrderDialog;
import com.example.dialogUtil.PromptUtil;
import com.example.util.ConnectUtils;
import com.example.util.HttpImageLoad;
import com.example.util.ImageLoadCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Myshare_getListAdapter extends BaseAdapter{
	/**
	 * This is the caller's list itself, not a copy, so removals made by RefreshList also shrink
	 * the caller's list.
	 */
	private ArrayList<ShareForm> listData;
	private Context mContext;
    /**
     * Overwritten on every getView call; the click listeners never read it and use view tags
     * instead.
     */
    private ShareForm shareForm;
    /**
     * The dialog most recently shown; callbacks dismiss it through this field, so only one
     * confirmation is expected to be open at a time.
     */
    private OrderDialog checkdialog;
    
	public Myshare_getListAdapter(ArrayList<ShareForm> getlistData,Context context){
		this.listData= getlistData;	
		this.mContext=context;
	}
	@Override
	public int getCount() {
       return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id rather than its position, so an id stays with its item after
		// earlier rows are removed.
		return listData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated only when there is no view to recycle; its lookups are cached in a
		// ViewHolder stored as the view's tag, so recycled rows skip findViewById.
		if(convertView==null){
			viewHolder= new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myshare_listitemlayout, null);
			viewHolder.userImageView= (ImageView) convertView.findViewById(R.id.myshare_userImage);
			viewHolder.callImageView= (ImageView) convertView.findViewById(R.id.myshare_callImage);
			viewHolder.infoImageView= (ImageView) convertView.findViewById(R.id.myshare_listImage);
			viewHolder.nameTextView= (TextView) convertView.findViewById(R.id.myshare_userName);
			viewHolder.addressTextView= (TextView) convertView.findViewById(R.id.myshare_userlocation);
			viewHolder.infoTextView= (TextView) convertView.findViewById(R.id.myshare_publishInfotext);
			viewHolder.scoreTextView= (TextView) convertView.findViewById(R.id.myshare_renpin);
			viewHolder.pubtimeTextView= (TextView) convertView.findViewById(R.id.myshare_pubtime);
			viewHolder.gettimeTextView= (TextView) convertView.findViewById(R.id.myshare_gettime);
			viewHolder.noteTextView= (TextView) convertView.findViewById(R.id.myshare_headtext);
			viewHolder.cancelButton= (Button) convertView.findViewById(R.id.myshare_cancelButton);
			viewHolder.finishButton= (Button) convertView.findViewById(R.id.myshare_finishButton);
			viewHolder.deaLayout1 = (RelativeLayout) convertView.findViewById(R.id.myshare_buttonPath1);
			viewHolder.deaLayout2 = (RelativeLayout) convertView.findViewById(R.id.myshare_buttonPath2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		shareForm = listData.get(position);
		//初始化处理
		viewHolder.deaLayout1.setVisibility(View.VISIBLE);
		viewHolder.deaLayout2.setVisibility(View.GONE);
		viewHolder.noteTextView.setText("发布人");
		// Share state "1" hides the first button area completely; the second area is always hidden
		// in this adapter. Both state checks call equals on the getter's result, so these values
		// must be non-null.
		if(shareForm.getSharestate().equals("1")) viewHolder.deaLayout1.setVisibility(View.GONE);
		// Finish state "1" hides cancel and shows the completed label on the finish button; any
		// other value shows cancel and the plain finish label.
		if(shareForm.getFinishstate().equals("1")){
			viewHolder.cancelButton.setVisibility(View.GONE);
			viewHolder.finishButton.setText("已完成");
		}else{
			viewHolder.cancelButton.setVisibility(View.VISIBLE);
			viewHolder.finishButton.setText("完成");
		}
		// Tagging each clickable view with this row's ShareForm lets the listeners find the right
		// item when clicked; the shareForm field can't serve, because by then it holds whichever
		// item was bound last.
		viewHolder.callImageView.setTag(shareForm);
		viewHolder.cancelButton.setTag(shareForm);
		viewHolder.finishButton.setTag(shareForm);
		viewHolder.userImageView.setTag(shareForm);
		viewHolder.infoImageView.setTag(shareForm);
		
		viewHolder.nameTextView.setText(shareForm.getName());
		viewHolder.addressTextView.setText(shareForm.getShareaddress());
		viewHolder.infoTextView.setText(shareForm.getSharetext());
		viewHolder.scoreTextView.setText(shareForm.getSharescore());
		viewHolder.pubtimeTextView.setText(shareForm.getSharetime());
		viewHolder.gettimeTextView.setText(shareForm.getGettime());
		// The share image is cached under the share id, and the publisher image under its own URL
		// string, so rows with the same publisher image share one cache entry.
		LoadImage(shareForm.getShareimage(),viewHolder.infoImageView,shareForm.getShareid());
		LoadImage(shareForm.getPubuserimage(),viewHolder.userImageView,shareForm.getPubuserimage());
		//绑定电话事件
		viewHolder.callImageView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				ShareForm share = (ShareForm) v.getTag();
				String phonenum = share.getPhone();
				checkPhone(phonenum);
			}	
		});
		//绑定取消事件
		viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				ShareForm share = (ShareForm) v.getTag();
			    checkCancel(share.getShareid());
			}	
		});
		//绑定完成事件
		final ViewHolder holder = viewHolder;
		viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v){
				ShareForm share = (ShareForm) v.getTag();
			    checkFinish(share.getShareid(),holder.finishButton,holder.cancelButton);
			}	
		});
		
		return convertView;
	}
	
	//加载图标
	private void LoadImage(String imgeurl, ImageView showView,String key){
		 // On a cache hit the bitmap is shown at once; on a miss the view and URL go to
		 // HttpImageLoad, and getAndsaveImage is called with the same key that is looked up here.
		 Bitmap imageBitmap = ImageLoadCache.getBitmapFromMemCache(key);
		 if(imageBitmap == null){
		    	HttpImageLoad imageLoad = new HttpImageLoad(showView, imgeurl);
		    	imageLoad.getAndsaveImage(key);
		    }else{
		    	showView.setImageBitmap(imageBitmap);
		    }
	}
	
	//get控件对象
    class ViewHolder{
    	public ImageView userImageView;
    	public TextView nameTextView;
    	public TextView addressTextView;
    	public ImageView callImageView;
    	public ImageView infoImageView;
    	public TextView infoTextView;
    	public TextView scoreTextView;
    	public TextView pubtimeTextView;
    	public TextView gettimeTextView;
    	public TextView noteTextView;
    	public Button cancelButton;
    	public Button finishButton;
    	public RelativeLayout deaLayout1;
    	public RelativeLayout deaLayout2;
    }
    
    //验证手机
	private void checkPhone(String number){
		// A number is accepted only if it is exactly 11 characters long and is not "1"; a
		// 10-character string shows the toast instead. The number must be non-null.
		boolean noNumber=number.equals("1");
		if(number.length()!=11|noNumber) 
			PromptUtil.showToast(mContext, "手机号暂无");
		else callUser(number);
	}
	
	//联系用户
	private void callUser(final String phoneNumber){
		// The left button hands the number to ConnectUtils.emailReceive with emailInfo3, and the
		// right one to ConnectUtils.callEmployer; both then close the dialog.
		checkdialog=new OrderDialog(mContext, com.baidu.navisdk.R.style.RGRouteDescWinAnimation,new OrderDialog.Callback(){
			@Override
			public void onToListClick() {
				ConnectUtils.emailReceive(mContext, null,phoneNumber,ConnectUtils.emailInfo3);
				checkdialog.dismiss();
			}

			@Override
			public void onToEmployClick() {
				ConnectUtils.callEmployer(mContext, null, phoneNumber);
				checkdialog.dismiss();
			}
		});
		checkdialog.setTitle("联系接单人");
		checkdialog.setToLeftButton("短信联系");
		checkdialog.setRightButton("电话联系");
		checkdialog.show();
	}
	
	//验证取消
	private void checkCancel(final String shareid){
		// Confirming closes the dialog, queues the cancel request and removes the row at once; the
		// removal never depends on the server's answer. The right button only closes the dialog.
		checkdialog =new OrderDialog(mContext, com.baidu.navisdk.R.style.RGRouteDescWinAnimation,
				new OrderDialog.Callback(){
					@Override
					public void onToListClick() {
						checkdialog.dismiss();
						cancelShareForm(shareid);
						RefreshList(shareid);		
					}
					@Override
					public void onToEmployClick() {
						checkdialog.dismiss();
					}	
		});
		checkdialog.setTitle("取消闲置");
		checkdialog.setToLeftButton("确定");
		checkdialog.setRightButton("取消");
		checkdialog.show();
	}
	
	//取消闲置
    private void cancelShareForm(final String id){
    	// The cast requires the context's application object to be a LocationApplication; any
    	// other type throws ClassCastException here.
    	RequestQueue mqueue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
    	Map<String, String> params = new HashMap<String, String>(); 
    	params.put("type", "share_cancel"); 
    	params.put("shareid",id);
    	JsonObjectPostRequest request = new JsonObjectPostRequest(
				Method.POST, "http://203.0.113.10/",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Shows the server's "Message" as a toast; a reply without that key
							// lands in the catch, where the trace is only printed.
							PromptUtil.showToast(mContext,response.getString("Message"));
							Log.i("info", "myshare_cancelShare:json="+response.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){			
						// A network failure is only printed; the row that checkCancel already
						// removed stays removed.
						error.printStackTrace();
					}
				}, params);
		mqueue.add(request);
    }
    
    //刷新列表
    public void RefreshList(String oId) {
		// Scans for the first item whose share id equals oId (which must be non-null), removes it
		// and redraws the list. If the id appears twice, only the first match is removed; if
		// nothing matches, nothing changes.
		int datasize = listData.size();
		for (int i = 0; i < datasize; i++) {
			if (oId.equals(listData.get(i).getShareid())) {
				listData.remove(i);
				int n=datasize-1;
				notifyDataSetChanged();
				// Leaving the loop is required: after the removal the list is one item shorter
				// while datasize is not, so continuing could index past the end.
				break;
			}
		}
	}
    
  //验证完成
  	private void checkFinish(final String shareid,final Button finButton,final Button cancelButton){
  		checkdialog =new OrderDialog(mContext, com.baidu.navisdk.R.style.RGRouteDescWinAnimation,
  				new OrderDialog.Callback(){
  					@Override
  					public void onToListClick() {
  						// Runs only when the user confirms; the right button just closes the
  						// dialog.
  						checkdialog.dismiss();
  						finishShareForm(shareid);
  						((ShareForm) finButton.getTag()).setFinishstate("1");
  						finButton.setText("已完成");
  						cancelButton.setVisibility(View.GONE);
  					}
  					@Override
  					public void onToEmployClick() {
  						checkdialog.dismiss();
  					}	
  		});
  		checkdialog.setTitle("完成交易");
  		checkdialog.setToLeftButton("确定");
  		checkdialog.setRightButton("取消");
  		checkdialog.show();
  	}
  	
    //完成闲置
    private void finishShareForm(final String id){
    	// Same request shape as cancelShareForm but with type "share_finish". The local state has
    	// already been changed when this runs, and a failure is only printed.
    	RequestQueue mqueue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
    	Map<String, String> params = new HashMap<String, String>(); 
    	params.put("type", "share_finish"); 
    	params.put("shareid",id);
    	JsonObjectPostRequest request = new JsonObjectPostRequest(
				Method.POST, "http://203.0.113.10/",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							PromptUtil.showToast(mContext,response.getString("Message"));
							Log.i("info", "myshare_share_finish:json="+response.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error){			
						error.printStackTrace();
					}
				}, params);
		mqueue.add(request);
    }
}
