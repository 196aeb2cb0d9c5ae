/*
 * Shows the user's orders in two lists switched by a radio group: orders the user accepted and
 * orders the user published. Each list is filled by a POST carrying the stored cookie, sent
 * through the application's shared Volley queue. The two requests differ only in page_type and in
 * which counterpart fields are read. Only the published list sits in the pull-to-refresh view, so
 * pull-down and pull-up page through published orders, while the accepted list always reloads page
 * 1. onResume fetches any list that is still empty.
 */
package com.example.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.example.a_pro_shunlu.R;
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

public class Order_fragment extends Fragment implements RadioGroup.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private RadioGroup orderTypeGroup;
	private RadioButton receiveButton,publicButton;
	private ListView receiveList,publishList;
	private PullToRefreshListView pListView;
	private Orderfrag_listAdapter receivelistAdapter;
	private Orderfrag_publishlistAdapter publishlistAdapter;
	private ArrayList<OrderForm> formData =new ArrayList<OrderForm>();
	/**
	 * Accepted orders; every reply replaces it entirely, so it only ever holds one page.
	 */
	private ArrayList<OrderForm> receiveData=new ArrayList<OrderForm>();
	/**
	 * Published orders; cleared on page 1 and appended to on later pages.
	 */
	private ArrayList<OrderForm> publicData =new ArrayList<OrderForm>();
	/**
	 * Last published page requested: pull-down resets it to 1 and pull-up increments it before
	 * fetching.
	 */
	private int publishpageIndex=1;//发布，分页，标识
	private int receivePageindex=1;//接收，分页，标识
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.myform_fragment,null);
		orderTypeGroup=(RadioGroup)v.findViewById(R.id.myorderRadioGroup);
		receiveButton=(RadioButton)v.findViewById(R.id.myorder_ReceiveRadio);
		publicButton=(RadioButton)v.findViewById(R.id.myorder_PublicRadio);
		pListView=(PullToRefreshListView)v.findViewById(R.id.orderPublishList);
		
		// The pull-to-refresh wrapper holds the published list. The accepted list is a plain
		// ListView outside it and has no pull gestures.
		publishList=pListView.getRefreshableView();
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setScrollingWhileRefreshingEnabled(false);
		pListView.setOnRefreshListener(this);
		receiveList=(ListView)v.findViewById(R.id.orderReceiveList);
		// Starts on the accepted view, which is fetched straight away.
		receiveList.setVisibility(View.VISIBLE);
		pListView.setVisibility(View.GONE);
		getReceOrder(1);
		
		orderTypeGroup.setOnCheckedChangeListener(this);
		return v;
	}
	
	/**
	 * 切换显示我接的订单和我发布的订单
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab switch swaps which list is visible and reloads page 1 of that list, so pages of
		// published orders loaded earlier are dropped.
		switch(checkedId)
		{
			case R.id.myorder_ReceiveRadio:
			publicButton.setChecked(false);
			receiveList.setVisibility(View.VISIBLE);
			pListView.setVisibility(View.GONE);
			Log.i("info","OrderFragment_getReceOrder");
			getReceOrder(1);
			
			break;
			case R.id.myorder_PublicRadio:
			receiveButton.setChecked(false);
			pListView.setVisibility(View.VISIBLE);
			receiveList.setVisibility(View.GONE);
			getPublishOrderData(1);
			break;
		}
	}
	/**
	 * 获取发布的订单数据
	 * page 当前获取页
	 */
	public void getPublishOrderData(final int page)
	{
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("type", "swipe_app");
		map.put("page", String.valueOf(page));
		// Both lists ask for three orders per page.
		map.put("count", "3");
		map.put("page_type", "myorder");
		RequestQueue queue=((LocationApplication)getActivity().getApplicationContext()).mRequestQueue;
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {  

           @Override
           public void onResponse(JSONArray response) {  
        	   // The reply may arrive after the fragment has been detached; getActivity() would
        	   // then be null for the toast and the adapter.
        	   if(getActivity()==null)//界面已关闭
        	   {
        		   return;
        	   }
        	   // Page 1 replaces the published list; later pages are added after it.
        	   if(page==1)
               {
            	   publicData.clear();
               }
        	  //将JSON数据解析集合
				if(response.length()==0)
				{
					PromptUtil.showToast(Order_fragment.this.getActivity(), "没有订单了 ！");
					pListView.onRefreshComplete();
				}
				else
				{
					for (int i = 0; i < response.length(); i++) {
						
						// A malformed record is skipped with a toast, so the toast can appear even
						// when other records on the page load.
						try {
							JSONObject orderJson = response.getJSONObject(i);
							OrderForm order = new OrderForm();
							order.setOrderId(orderJson.getString("id"));
							order.setOrderState(orderJson.getString("program"));
							order.setName(orderJson.getString("iget"));
							order.setPhone(orderJson.getString("iget_phone"));
							order.setObjectname(orderJson.getString("c_user"));
							order.setObjectphone(orderJson.getString("c_phone"));

							
							// Only the published list reads face into the head; accepted orders
							// leave it unset.
							order.setHead(orderJson.getString("face"));
							order.setStartaddress(orderJson.getString("getorbuy"));
							order.setToaddress(orderJson.getString("iget_address"));
							order.setPaymoney(Double.parseDouble(orderJson.getString("input_money")));
							order.setImportant_info(orderJson.getString("other"));
							order.setCargoname(orderJson.getString("item_name"));
							order.setCargovalue(orderJson.getString("price"));
							order.setAppointment_time(orderJson.getString("time"));
							order.setTime(orderJson.getString("createTime"));
							order.setScore(5);
							order.setCargomethod("-");
							order.setCargoweight("-");
							publicData.add(order);
						} catch (Exception e) {
							e.printStackTrace();
							PromptUtil.showToast(Order_fragment.this.getActivity(), "没有订单了 ！");
						}
					}
				}
				
				// A new adapter is built and set on every reply, so the view goes back to the top
				// even after a later page has been appended.
				publishlistAdapter=new Orderfrag_publishlistAdapter(publicData, getActivity(), publishList, com.baidu.navisdk.R.layout.canceldailog);
				publishList.setAdapter(publishlistAdapter);
				pListView.onRefreshComplete();

           }  
       }, new Response.ErrorListener() {  
           @Override  
           public void onErrorResponse(VolleyError error) {  
               error.printStackTrace();
               pListView.onRefreshComplete();
           }  
       },map);  
       // Attaches the stored login cookie to the request, as the accepted-order request also does.
       request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
       queue.add(request);
		
	}
	
	/**
	 * 获取我接单的订单
	 * page 当前获取页
	 */
	public void getReceOrder(final int page)
	{
		Map<String, String> map=new HashMap<String, String>();
		map.put("type", "swipe_app");
		map.put("page", String.valueOf(page));
		map.put("count", "3");
		map.put("page_type", "myget");
		RequestQueue queue=((LocationApplication)getActivity().getApplicationContext()).mRequestQueue;
		JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/", new Response.Listener<JSONArray>() {  

           @Override
           public void onResponse(JSONArray response) {  
               if(getActivity()==null)//界面已关闭
               {
            	   return;
               }
               // Cleared on every reply whatever the page, so this list shows only the last page
               // fetched.
               receiveData.clear();
               Log.i("info","OrderFragment_getReceOrder_responseLength="+response.length());
				if(response.length()==0)
				{
					PromptUtil.showToast(Order_fragment.this.getActivity(), "没有订单了 ！");
				}
				else
				{
					for (int i = 0; i < response.length(); i++) {
						
						try {
							JSONObject orderJson = response.getJSONObject(i);
							OrderForm order = new OrderForm();
							order.setOrderId(orderJson.getString("id"));
							order.setOrderState(orderJson.getString("program"));
							order.setName(orderJson.getString("iget"));
							order.setPhone(orderJson.getString("iget_phone"));
							// Accepted orders read the s_ fields as the other party, where
							// published orders read the c_ fields.
							order.setObjectname(orderJson.getString("s_user"));
							order.setObjectphone(orderJson.getString("s_phone"));
							order.setStartaddress(orderJson.getString("getorbuy"));
							order.setToaddress(orderJson.getString("iget_address"));
							order.setPaymoney(Double.parseDouble(orderJson.getString("input_money")));
							order.setImportant_info(orderJson.getString("other"));
							order.setCargoname(orderJson.getString("item_name"));
							order.setCargovalue(orderJson.getString("price"));
							order.setAppointment_time(orderJson.getString("time"));
							order.setTime(orderJson.getString("createTime"));
							order.setScore(5);
							order.setCargomethod("-");
							order.setCargoweight("-");
							receiveData.add(order);
						} catch (Exception e) {
							e.printStackTrace();
							PromptUtil.showToast(Order_fragment.this.getActivity(), "没有订单了 ！");
						}
					}
				}
				
				// Rebuilt and set on each reply; there is no refresh indicator to close because
				// this list is not in the pull view.
				receivelistAdapter=new Orderfrag_listAdapter(receiveData, getActivity(), receiveList, com.baidu.navisdk.R.layout.cancelpopup);
				receiveList.setAdapter(receivelistAdapter);

           }  
       }, new Response.ErrorListener() {  
           @Override  
           public void onErrorResponse(VolleyError error) {  
               // On failure the accepted list keeps its old contents.
               error.printStackTrace();
           }  
       },map);  
       request.setSendCookie(new UserInfoUtil(getActivity()).getCookie());
       queue.add(request);
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//下拉刷新，获取第一页数据
		getPublishOrderData(1);
		// Reset after the call, which does not matter here since the call already passes 1.
		publishpageIndex=1;
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		//上拉刷新
		publishpageIndex=publishpageIndex+1;
		// Incremented before fetching, so from page 2 the next pull-up asks for page 3.
		getPublishOrderData(publishpageIndex);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Any empty list is fetched again, whichever tab is showing. This also fires on the first
		// resume, while the onCreateView request is still pending.
		if(receiveData.size()==0)
		{
			getReceOrder(1);
		}
		if(publicData.size()==0)
		{
			getPublishOrderData(1);
		}

		
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, not only when the fragment is destroyed.
		ShareSDK.stopSDK();
	}
	
}
