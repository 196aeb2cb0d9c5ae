/*
 * Shows the user's orders in two tabs, received and published, each filled from a paged POST
 * request to the same endpoint with the stored cookie attached. Both lists load at start and again
 * on resume if they are still empty. The radio group swaps which list is visible and reloads page
 * 1 of the chosen tab. Only the published list sits inside a pull-to-refresh view: pulling down
 * resets it to page 1, and pulling up asks for the next page. Each response callback replaces or
 * appends rows and then rebuilds the adapter. All requests go through the queue held by the
 * application object.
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

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.example.adapterUtil.Orderfrag_listAdapter;
import com.example.adapterUtil.Orderfrag_publishlistAdapter;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.OrderForm;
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
 * Acts as its own radio-group and pull-to-refresh listener, so both tab switches and paging
 * gestures land in this instance.
 */
public class Myorder_Activity extends Activity implements RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	/**
	 * Backing list for the received tab; every getReceOrder response replaces it, whatever page
	 * was asked for.
	 */
	private ArrayList<OrderForm> receiveData=new ArrayList<OrderForm>();
	/**
	 * Backing list for the published tab; a page-1 response clears it and later pages append, so
	 * it grows as the user pulls up.
	 */
	private ArrayList<OrderForm> publicData=new ArrayList<OrderForm>();
	private ListView publishList;
	private RadioButton receiveButton;
	private RadioButton publicButton;
	private RadioGroup orderTypeGroup;
	private ImageButton backButton;
	private Orderfrag_listAdapter receivelistAdapter;
	private Orderfrag_publishlistAdapter publishlistAdapter;
	private ListView receiveList;
	private ActionBar actionBar;
	/**
	 * Last page requested for the published list; pull-down, a tab switch and onResume set it back
	 * to 1, and pull-up increments it.
	 */
	private int publishpageIndex=1;
	/**
	 * Page for the received list; it is only ever set to 1 here, since that list has no paging
	 * gesture.
	 */
	private int receivePageindex=1;
	private PullToRefreshListView pListView;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout supplies its own back button, so the platform action bar is hidden.
		actionBar=this.getActionBar();
		actionBar.hide();
		setContentView(R.layout.myform_fragment);
		initview();
		
	}
	

	private void initview(){
		backButton=(ImageButton) this.findViewById(R.id.myorder_backImage);
		orderTypeGroup=(RadioGroup) this.findViewById(R.id.myorderRadioGroup);
		receiveButton=(RadioButton) this.findViewById(R.id.myorder_ReceiveRadio);
		publicButton=(RadioButton) this.findViewById(R.id.myorder_PublicRadio);
		pListView=(PullToRefreshListView) this.findViewById(R.id.orderPublishList);
		publishList=pListView.getRefreshableView();
		// BOTH enables the pull-down and pull-up callbacks below; scrolling is blocked while a
		// refresh indicator is showing.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setScrollingWhileRefreshingEnabled(false);
		pListView.setOnRefreshListener(this);
		receiveList=(ListView) this.findViewById(R.id.orderReceiveList);
		// The received list starts visible and the published pull-to-refresh list starts hidden.
		receiveList.setVisibility(View.VISIBLE);
		pListView.setVisibility(View.GONE);
		// Both tabs are requested up front, so switching tabs has data ready. onResume, which
		// follows onCreate, also requests any list still empty at that moment.
		getPublishOrderData(publishpageIndex);
		getReceOrder(receivePageindex);
		orderTypeGroup.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Myorder_Activity.this.finish();
			}
		});
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down goes back to page 1, and the page-1 response clears publicData before
		// refilling it.
		publishpageIndex=1;
		getPublishOrderData(publishpageIndex);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up asks for the next page and its rows are appended. Example: after pages 1 and 2
		// with count 3, the list holds up to 6 orders and the index is 2, so a pull-up requests
		// page 3.
		publishpageIndex++;
		getPublishOrderData(publishpageIndex);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case unchecks the other button, shows its own list, hides the other one and reloads
		// page 1 of that tab.
		switch (checkedId) {
		case R.id.myorder_ReceiveRadio:
			publicButton.setChecked(false);
			receiveList.setVisibility(View.VISIBLE);
			pListView.setVisibility(View.GONE);
			Log.i("info", "OrderFragment_getReceOrder");
			// The received tab reloads page 1 without touching receivePageindex, which stays 1.
			getReceOrder(1);
			break;

		case R.id.myorder_PublicRadio:
			receiveButton.setChecked(false);
			pListView.setVisibility(View.VISIBLE);
			receiveList.setVisibility(View.GONE);
			// Resetting the index here means a later pull-up asks for page 2, not the page after
			// an older position.
			publishpageIndex=1;
			getPublishOrderData(1);
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// Only lists that are still empty are reloaded, so returning to this screen keeps loaded
		// rows and the published page position.
		if(receiveData.size()==0){
			receivePageindex=1;
			getReceOrder(receivePageindex);
		}
		if(publicData.size()==0){
			publishpageIndex=1;
			getPublishOrderData(publishpageIndex);
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ShareSDK framework whenever this screen leaves the foreground.
		ShareSDK.stopSDK();
		
	}
	/**
	 * Posts the myorder query for one page of three orders and maps each JSON object into an
	 * OrderForm in publicData. page is final so the callback can tell whether to clear the list
	 * first.
	 */
	public void getPublishOrderData(final int page){
		Map<String, String> map=new HashMap<String, String>();
		map.put("type", "swipe_app");
		map.put("page", String.valueOf(page));
		map.put("count", "3");
		map.put("page_type", "myorder");
		
		// Uses the queue stored on LocationApplication; the cast throws ClassCastException if the
		// application object is of another type.
		RequestQueue queue=((LocationApplication)getApplicationContext()).mRequestQueue;
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				// The list is cleared only on page 1 so that later pages append; an empty page-1
				// response therefore leaves an empty list.
				if (page == 1) {
					
					publicData.clear();
				}
				// An empty array shows a toast and stops the refresh indicator, but the adapter is
				// still rebuilt below with the current rows.
				if(response.length()==0){
					PromptUtil.showToast(Myorder_Activity.this, "没有订单了 ！");
					pListView.onRefreshComplete();

				}else{
					int length = response.length();

					for (int i = 0; i < length; i++) {
						JSONObject objJson;
						// A missing key or a non-numeric input_money throws inside this try, so
						// only that order is skipped, with a toast, and the loop goes on.
						try {
							objJson = response.getJSONObject(i);
							
							OrderForm orderForm=new OrderForm();
							orderForm.setOrderId(objJson.getString("id"));
							orderForm.setOrderState(objJson.getString("program"));
							orderForm.setName(objJson.getString("iget"));
							orderForm.setPhone(objJson.getString("iget_phone"));
							// Published orders take the counterpart from the c_user and c_phone
							// fields; getReceOrder reads s_user and s_phone instead.
							orderForm.setObjectname(objJson.getString("c_user"));
							orderForm.setObjectphone(objJson.getString("c_phone"));
							// Only the published list sets the head image, from face.
							orderForm.setHead(objJson.getString("face"));
							orderForm.setStartaddress(objJson.getString("getorbuy"));
							orderForm.setToaddress(objJson.getString("iget_address"));
							orderForm.setPaymoney(Double.parseDouble(objJson.getString("input_money")));
							orderForm.setImportant_info(objJson.getString("other"));
							orderForm.setCargoname(objJson.getString("item_name"));
							orderForm.setCargovalue(objJson.getString("price"));
							orderForm.setAppointment_time(objJson.getString("time"));
							orderForm.setTime(objJson.getString("createTime"));
							// Score, cargo method and cargo weight do not come from the response
							// and are given fixed placeholder values.
							orderForm.setScore(5);
							orderForm.setCargomethod("-");
							orderForm.setCargoweight("-");
							publicData.add(orderForm);
						} catch (Exception e) {
							e.printStackTrace();
							PromptUtil.showToast(Myorder_Activity.this, "没有订单了 ！");
						}
					}

				}
				// A new adapter is built on every response instead of notifying the old one, so
				// the list redraws from all of publicData.
				publishlistAdapter=new Orderfrag_publishlistAdapter(publicData, Myorder_Activity.this, publishList, R.layout.canceldailog);
				publishList.setAdapter(publishlistAdapter);
				// The success path ends the pull-to-refresh animation here, and the error listener
				// does the same.
				pListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				pListView.onRefreshComplete();
			}
		}, map);
		// Attaches the cookie stored by UserInfoUtil before the request is queued.
		request.setSendCookie(new UserInfoUtil(this).getCookie());
		queue.add(request);
					
	}
	
	/**
	 * Same request as getPublishOrderData but with page_type myget, and it fills receiveData for
	 * the received tab.
	 */
	public void getReceOrder(final int page){
		Map<String, String> map=new HashMap<String, String>();
		map.put("type", "swipe_app");
		map.put("page", String.valueOf(page));
		map.put("count", "3");
		map.put("page_type", "myget");
		
		RequestQueue queue=((LocationApplication)getApplicationContext()).mRequestQueue;
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				
				
					
					// Cleared on every response regardless of page, so receiveData holds only the
					// page fetched last.
					receiveData.clear();
				Log.i("info", "OrderFragment_getReceOrder_responseLength="+response.length());
				if(response.length()==0){
					PromptUtil.showToast(Myorder_Activity.this, "没有订单了 ！");

				}else{
					int length = response.length();

					for (int i = 0; i < length; i++) {
						JSONObject objJson;
						try {
							objJson = response.getJSONObject(i);
							OrderForm orderForm=new OrderForm();
							orderForm.setOrderId(objJson.getString("id"));
							orderForm.setOrderState(objJson.getString("program"));
							orderForm.setName(objJson.getString("iget"));
							orderForm.setPhone(objJson.getString("iget_phone"));
							orderForm.setObjectname(objJson.getString("s_user"));
							orderForm.setObjectphone(objJson.getString("s_phone"));
							orderForm.setStartaddress(objJson.getString("getorbuy"));
							orderForm.setToaddress(objJson.getString("iget_address"));
							orderForm.setPaymoney(Double.parseDouble(objJson.getString("input_money")));
							orderForm.setImportant_info(objJson.getString("other"));
							orderForm.setCargoname(objJson.getString("item_name"));
							orderForm.setCargovalue(objJson.getString("price"));
							orderForm.setAppointment_time(objJson.getString("time"));
							orderForm.setTime(objJson.getString("createTime"));
							orderForm.setScore(5);
							orderForm.setCargomethod("-");
							orderForm.setCargoweight("-");
							receiveData.add(orderForm);
							
						} catch (Exception e) {
							e.printStackTrace();
							PromptUtil.showToast(Myorder_Activity.this, "没有订单了 ！");
						}

					}
					

				}
				// The received list is a plain ListView, so there is no refresh indicator to
				// complete here or in the error listener.
				receivelistAdapter=new Orderfrag_listAdapter(receiveData, Myorder_Activity.this, receiveList, R.layout.cancelpopup);
				receiveList.setAdapter(receivelistAdapter);
			
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				
			}
		}, map);
		request.setSendCookie(new UserInfoUtil(this).getCookie());
		queue.add(request);
		
	}
	
}
