/*
 * Shows the user's shared items in two tabs, published and received, each a pull-to-refresh list
 * with its own ShareForm list and page counter. Both lists are fetched in onCreate through a
 * request queue that this activity owns. Pull gestures are routed by view id to the matching
 * loader, and the radio group swaps the visible list, reusing a cached first page when one exists.
 * Each loader posts type share_table with a page_type and a page, clears its list on page 1,
 * appends rows otherwise and rebuilds the adapter. When the first page comes back empty, the list
 * is replaced by a message text.
 */
package com.example.a_pro_shunlu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.android.volley.toolbox.Volley;
import com.example.adapterUtil.Myshare_getListAdapter;
import com.example.adapterUtil.Myshare_pubListAdapter;
import com.example.costbean.ShareForm;
import com.example.dialogUtil.PromptUtil;
import com.example.util.UserInfoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener for both pull-to-refresh views and the radio group; it tells the two lists apart by
 * view id.
 */
public class Myshare_Activity extends Activity implements RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	private RadioGroup myshareGroup;
	private RadioButton publishButton;
	private RadioButton getButton;
	private ImageButton backButton;
	private ActionBar actionBar;
	private PullToRefreshListView pListView;
	private PullToRefreshListView gListView;
	private Myshare_pubListAdapter pubListAdapter;
	private Myshare_getListAdapter getListAdapter;
	/**
	 * Cache for the published tab; myPubShareData shows it for page 1 instead of fetching again.
	 */
	private ArrayList<ShareForm> publishDataList=new ArrayList<ShareForm>();
	/**
	 * Cache for the received tab, reused the same way by myGetShareData.
	 */
	private ArrayList<ShareForm> getDataList=new ArrayList<ShareForm>();
	private ListView publishList;
	private ListView getList;
	/**
	 * The loaders call queue.add, so they must not run before onCreate assigns this queue.
	 */
	private RequestQueue queue;
	/**
	 * Message views that replace a list when that list's first page comes back empty.
	 */
	private TextView pubTextView;
	private TextView getTextView;
	/**
	 * Last page requested for each tab; pull-down sets it back to 1 and pull-up increments it
	 * before loading.
	 */
	private int pubpageIndex=1;
	private int getPageindex=1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshareorder);
		actionBar = this.getActionBar();
		actionBar.hide();
		
		initview();
		// The queue is created before the first loads below because they need it; the two message
		// TextViews are looked up here, outside initview, and start hidden.
		queue=Volley.newRequestQueue(this);
		pubTextView=(TextView) this.findViewById(R.id.myshare_pubshowtext);
		getTextView=(TextView) this.findViewById(R.id.myshare_getshowtext);
		pubTextView.setVisibility(View.GONE);
		getTextView.setVisibility(View.GONE);
		// The received list starts visible and the published list starts hidden.
		pListView.setVisibility(View.GONE);
		gListView.setVisibility(View.VISIBLE);
		// Both tabs are fetched at once so either can later be shown from its cache.
		LoadMyPubShareData(pubpageIndex);
		LoadMyGetShareData(getPageindex);
		
		
	}

	private void initview(){
		backButton = (ImageButton) this.findViewById(R.id.myshare_backImage);
		myshareGroup=(RadioGroup) this.findViewById(R.id.myshareRadioGroup);
		publishButton=(RadioButton) this.findViewById(R.id.myshare_PublicRadio);
		getButton=(RadioButton) this.findViewById(R.id.myshare_GetRadio);
		pListView=(PullToRefreshListView) this.findViewById(R.id.myshare_PublishList);
		gListView=(PullToRefreshListView) this.findViewById(R.id.myshare_getList);
		
		publishList=pListView.getRefreshableView();
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setScrollingWhileRefreshingEnabled(false);
		pListView.setOnRefreshListener(this);
		
		getList=gListView.getRefreshableView();
		gListView.setMode(PullToRefreshBase.Mode.BOTH);
		gListView.setScrollingWhileRefreshingEnabled(false);
		gListView.setOnRefreshListener(this);
		
		myshareGroup.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Myshare_Activity.this.finish();
			}
		});
		

	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// refreshView is the PullToRefreshListView that fired, so its id picks which tab reloads.
		switch (refreshView.getId()) {
		case R.id.myshare_getList:
			
			// onRefreshComplete runs right after the request is queued, before the asynchronous
			// response arrives, so the indicator closes at once.
			LoadMyGetShareData(1);
			getPageindex=1;
			gListView.onRefreshComplete();
			break;
		case R.id.myshare_PublishList:
			LoadMyPubShareData(1);
			pubpageIndex=1;
			pListView.onRefreshComplete();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getId()) {
		case R.id.myshare_getList:
			// Example: after the first load getPageindex is 1; one pull-up makes it 2 and requests
			// page 2, whose rows are appended to getDataList.
			getPageindex++;
			LoadMyGetShareData(getPageindex);
			gListView.onRefreshComplete();
			break;
		case R.id.myshare_PublishList:
			pubpageIndex++;
			LoadMyPubShareData(pubpageIndex);
			pListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.myshare_GetRadio:
			// A tab switch unchecks the other button, swaps which list is visible, hides the other
			// tab's message and shows this tab's data through the cache-aware method.
			publishButton.setChecked(false);
			gListView.setVisibility(View.VISIBLE);
			pListView.setVisibility(View.GONE);
			pubTextView.setVisibility(View.GONE);
			myGetShareData(1);
			break;

		case R.id.myshare_PublicRadio:
			getButton.setChecked(false);
			pListView.setVisibility(View.VISIBLE);
			gListView.setVisibility(View.GONE);
			getTextView.setVisibility(View.GONE);
			myPubShareData(1);
			break;

		default:
			break;
		}
		
	}
	
	// Shows the cached first page if present, otherwise loads it from the server
	private void myPubShareData(int page){
		// The tab switch always passes 1, so a list filled by any earlier load is shown as it is,
		// and only an empty list causes a request.
		if (page==1&&publishDataList.size()>0){
			pubListAdapter=new Myshare_pubListAdapter(publishDataList,this);
			publishList.setAdapter(pubListAdapter);
			
		}else {
			LoadMyPubShareData(page);
		}
	}
	/**
	 * Loads one page of shares the user published (page_type out_share); no count parameter is
	 * sent.
	 */
	private void LoadMyPubShareData(final int page){
		Map<String, String> param=new HashMap<String, String>();
		param.put("type", "share_table");
		param.put("page_type", "out_share");
		param.put("page", String.valueOf(page));
		
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray jsonArray) {
				Log.i("info", "Myshare_Activity:已发闲置_json="+jsonArray.toString());
				
				try {
					// Clearing on page 1 makes pull-down replace the list; other pages append.
					if(page==1){
						publishDataList.clear();
					}
					// Only an empty first page brings up the message text, and only if the list is
					// on screen at that moment; an empty later page goes to the else branch, adds
					// nothing and rebuilds the adapter with the rows already held.
					if (page == 1 && jsonArray.length()==0) {

						if(pListView.isShown()){
							pListView.setVisibility(View.GONE);
							pubTextView.setVisibility(View.VISIBLE);
							pubTextView.setText("您没有发布过任何闲置");
						}
						
					} else {
						
						pubTextView.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject sharejson = jsonArray.getJSONObject(i);
							ShareForm shareForm=new ShareForm();
							shareForm.setShareid( sharejson.getString("id") );
							shareForm.setShareimage(sharejson.getString("img"));
							shareForm.setSharetext(sharejson.getString("text"));
							shareForm.setSharescore(sharejson.getString("mscore"));
							shareForm.setShareaddress(sharejson.getString("location"));
							shareForm.setSharetime(sharejson.getString("time"));
							shareForm.setGettime(sharejson.getString("gettime"));
							shareForm.setSharestate(sharejson.getString("sharestate"));
							shareForm.setFinishstate(sharejson.getString("isFinish"));
							shareForm.setGetuserid(sharejson.getString("c_phone"));
							shareForm.setGetusername(sharejson.getString("c_user"));
							shareForm.setGetuserimage(sharejson.getString("face"));
							shareForm.setPhone(sharejson.getString("s_phone"));
							// Published shares carry no publisher name or image of their own, so
							// -1 fills those fields; the received loader does the reverse for the
							// getter fields.
							shareForm.setName("-1");
							shareForm.setPubuserimage("-1");
							Log.i("info", "publishData_json:shareform_pubid"+sharejson.getString("s_phone"));
							publishDataList.add(shareForm);
						}
						pubListAdapter= new Myshare_pubListAdapter(publishDataList,Myshare_Activity.this);
						publishList.setAdapter(pubListAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("LOGIN-ERROR", error.getMessage(), error);
				// networkResponse is null when no HTTP reply came back, for example on a timeout,
				// so the body is logged only when one exists.
				if (error.networkResponse != null) {
					byte[] htmlBodyBytes = error.networkResponse.data;
					Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);
				}
			}
		}, param);
		request.setSendCookie(new UserInfoUtil(this).getCookie());
		queue.add(request);
	}
	
	// Shows the cached first page if present, otherwise loads it from the server
	private void myGetShareData(int page){
		// A non-empty getDataList is shown without a request; only an empty one is loaded from the
		// server.
		if (page==1&&getDataList.size()>0){
			getListAdapter=new Myshare_getListAdapter(getDataList,this);
			getList.setAdapter(getListAdapter);
			
		}else {
			LoadMyGetShareData(page);
		}
		
	}
	/**
	 * Loads one page of shares the user received (page_type get_share); its fields differ from the
	 * published feed, such as out_time and get_time, and isDelete fills the share state.
	 */
	private void LoadMyGetShareData(final int page){
		Map<String, String> param=new HashMap<String, String>();
		param.put("type", "share_table");
		param.put("page_type", "get_share");
		param.put("page", String.valueOf(page));
		
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray jsonArray) {
				Log.i("info", "Myshare_Activity:已接闲置_json="+jsonArray.toString());
				try {
					if(page==1){
						getDataList.clear();
					}
					// Same empty-first-page rule as the published loader, applied to the received
					// list and its message text.
					if (page == 1& jsonArray.length() == 0) {
						if(gListView.isShown()){
							gListView.setVisibility(View.GONE);
							getTextView.setVisibility(View.VISIBLE);
							getTextView.setText("您没有领取过任何闲置");
						}
						
					} else {
						
						getTextView.setVisibility(View.GONE);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject sharejson = jsonArray.getJSONObject(i);
							ShareForm shareForm=new ShareForm();
							shareForm.setShareid( sharejson.getString("id") );
							shareForm.setShareimage(sharejson.getString("img"));
							shareForm.setSharetext(sharejson.getString("text"));
							shareForm.setSharescore(sharejson.getString("mscore"));
							shareForm.setShareaddress(sharejson.getString("location"));
							shareForm.setSharetime(sharejson.getString("out_time"));
							shareForm.setGettime(sharejson.getString("get_time"));
							shareForm.setSharestate(sharejson.getString("isDelete"));
							shareForm.setFinishstate(sharejson.getString("isFinish"));
							shareForm.setGetuserid("-1");
							shareForm.setGetusername("-1");
							shareForm.setGetuserimage("-1");
							shareForm.setPhone(sharejson.getString("s_phone"));
							shareForm.setName(sharejson.getString("s_user"));
							shareForm.setPubuserimage(sharejson.getString("face"));
							
							getDataList.add(shareForm);
						}
						getListAdapter= new Myshare_getListAdapter(getDataList,Myshare_Activity.this);
						getList.setAdapter(getListAdapter);
					}
				} catch (Exception e) {
					// Unlike the published loader, a parse failure here also shows a toast.
					e.printStackTrace();
					PromptUtil.showToast(Myshare_Activity.this, "没有订单了 ！");
					
				}
				

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("LOGIN-ERROR", error.getMessage(), error);
				if (error.networkResponse != null) {
					byte[] htmlBodyBytes = error.networkResponse.data;
					Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);
				}
			}
		}, param);
		request.setSendCookie(new UserInfoUtil(this).getCookie());
		queue.add(request);
	
	}
	

}
