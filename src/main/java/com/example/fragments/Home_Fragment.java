/*
 * Shows a paged, pull-to-refresh list of orders for a chosen city and destination area, fetched by
 * POST through the application's shared Volley queue. onCreate loads the province data and the
 * user's saved current address, and builds the area list with an unrestricted default entry first.
 * onCreateView wires the views and popups and fires the first fetch. The city and area popups
 * report back through the handler, which resets the area state, restarts at page 1 and fetches
 * again. getOrder replaces the list on page 1 and appends on later pages, and every path ends by
 * hiding the progress dialog and closing the refresh indicator.
 */
package com.example.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayPostRequest;
import com.example.a_pro_shunlu.Publish_1_Activity;
import com.example.a_pro_shunlu.R;
import com.example.adapterUtil.Homefrag_listAdapter;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.Address;
import com.example.costbean.Area;
import com.example.costbean.City;
import com.example.costbean.OrderForm;
import com.example.costbean.Province;
import com.example.customView.CustomProgressDialog;
import com.example.customView.SelectAreaPopupWindow;
import com.example.customView.SelectCityPopupWindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.UrlUtil;
import com.example.util.UserInfoUtil;
import com.example.util.XmlUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页顺路Frag
 */
public class Home_Fragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{
	
	private TextView intruduceTextView;//跑马灯文字
	private TextView cityTextView;//城市
	private RelativeLayout fragHeadLayout,fragAreaLayout;
	private Animation animation;
	private ImageView publish_image;//发布按钮
	private Button areaButton;//区域选择按钮
	private ListView orderListView;//listView
	private PullToRefreshListView pListView;//下拉刷新的listView
	private ILoadingLayout loadingLayout;
	private Homefrag_listAdapter listAdapter;
	/**
	 * Kept index-aligned with arealist and areasID, and position 0 is always the default 不限 entry
	 * after innitCurrCityData or refreshCityData has run.
	 */
	private ArrayList<String> areaStrings=new ArrayList<String>();//大小区域名字
	private ArrayList<String> areasID = new ArrayList<String>();//区域ID
	private ArrayList<Province> provinces;//省份数据
	private ArrayList<City> cities=new ArrayList<City>();
	private ArrayList<Area> arealist=new ArrayList<Area>();
	private City selectCity;//选择的城市
	private Area selectArea,defaultArea;//选择的区域,默认不限
	private SelectCityPopupWindow cityPopupWindow;
	private SelectAreaPopupWindow areaPopupWindow;
	/**
	 * Backing list handed to listAdapter; getOrder clears it on page 1 and appends to it on later
	 * pages, so the adapter always sees this same instance.
	 */
	private List<OrderForm> forminfo=new ArrayList<OrderForm>();
	private String cityName=null,areaName=null;//请求数据所需要输入的数据
	/**
	 * A forwardID of "-1" is the default area, and getOrder then sends an empty igo value.
	 */
	private String cityID,forwardID,locationID;//城市ID，目的区域ID，所在区域ID
	/**
	 * Last page requested: pull-down resets it to 1 and pull-up increments it before fetching.
	 */
	private int pageIndex=1;//listView索引页
	//接收城市、区域弹窗的选择结果
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// arg1 tells the two popups apart: 1 carries a City in msg.obj, 2 an Area; other
			// values are ignored.
			switch(msg.arg1)
			{
			case 1://选择了城市
				selectCity=(City)msg.obj;
				cityName=selectCity.getName();
				cityTextView.setText(selectCity.getName());
				// innitDefaultArea must run before refreshCityData, which puts defaultArea at
				// index 0, so the areasID.get(0) calls below yield "-1".
				innitDefaultArea();
				refreshCityData();
				locationID=areasID.get(0);
				forwardID=areasID.get(0);
				areaName=defaultArea.getName();
				areaButton.setText(areaName);
				startProgressDialog();
				// Paging restarts for the new city, so the next pull-up asks for page 2.
				pageIndex=1;
				getOrder(1);
				break;
			case 2://选择了区域
				selectArea=(Area)msg.obj;
				// Picking an area clears the location filter and narrows only the destination;
				// cityID stays as it was.
				locationID="";
				forwardID=selectArea.getId();
				areaName=selectArea.getName();
				areaButton.setText(areaName);
				pageIndex=1;
				getOrder(1);
				break;
			default:
				break;
			}
		}
	};
	private CustomProgressDialog progressDialog=null;
	/*************onCreate生命周期**************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so cityName, areaName, cityID and forwardID are already set
		// when the first getOrder runs and the labels are filled.
		innitCurrCityData();//初始化当前城市数据
	}
	/*************onCreate生命周期**************/
	
	/*************onCreateView生命周期**************/
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View v=inflater.inflate(R.layout.homefragment, null);
		intruduceTextView=(TextView)v.findViewById(R.id.marquee);
		fragHeadLayout=(RelativeLayout)v.findViewById(R.id.home_headLayout);
		fragAreaLayout=(RelativeLayout)v.findViewById(R.id.home_areaLayout);
		publish_image=(ImageView)v.findViewById(R.id.publish_image);
		publish_image.setOnClickListener(this);
		cityTextView=(TextView)v.findViewById(R.id.homeFrag_citytext);
		areaButton=(Button)v.findViewById(R.id.home_selectAreaBut);
		pListView=(PullToRefreshListView)v.findViewById(R.id.homeFragListView);
		// BOTH allows pull-down (reload page 1) and pull-up (next page); scrolling is locked while
		// a refresh runs.
		pListView.setMode(PullToRefreshBase.Mode.BOTH);
		pListView.setScrollingWhileRefreshingEnabled(false);
		pListView.setOnRefreshListener(this);
		orderListView=pListView.getRefreshableView();
		// Proxy for the pull-down header only, so these labels do not change the pull-up footer.
		loadingLayout=pListView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("下拉刷新");
		loadingLayout.setRefreshingLabel("正在刷新...");
		loadingLayout.setReleaseLabel("放开刷新");
		// Volley delivers the reply later on the main thread, after listAdapter below has been
		// created, so the callback can notify it.
		getOrder(pageIndex);
		cityTextView.setText(cityName);
		cityTextView.setOnClickListener(this);
		areaButton.setText(areaName);
		areaButton.setOnClickListener(this);
		listAdapter=new Homefrag_listAdapter(forminfo, getActivity(), orderListView);
		orderListView.setAdapter(listAdapter);
		// Both popups get the same handler. The area popup receives arealist, which
		// refreshCityData later changes in place rather than replacing.
		cityPopupWindow=new SelectCityPopupWindow(this.getActivity(),provinces,handler);
		areaPopupWindow = new SelectAreaPopupWindow(getActivity(), arealist, handler);
		return v;

	}
	/*************onCreateView生命周期**************/	
	
	/*************onStart生命周期**************/
	@Override
	public void onStart()
	{
		super.onStart();
	}
	/*************onStart生命周期**************/
	
	/*************onStop生命周期**************/
	@Override
	public void onStop()
	{
		super.onStop();
		// Hides the dialog when the fragment leaves the screen, so it is not left showing over
		// another page.
		stopProgressDialog();
	}
	/*************onStop生命周期**************/
		
	/*************onResume生命周期**************/
	@Override
	public void onResume()
	{
		super.onResume();
		// Page 1 is fetched again only when nothing is loaded, for example after a failure or an
		// empty reply. This is also true on the first resume, while the onCreateView request is
		// still pending.
		if(forminfo.size()==0)
		{
			getOrder(1);
		}
		
	}
	/*************onResume生命周期**************/
	
	/*************onPause生命周期**************/
	@Override
	public void onPause()
	{
		super.onPause();
	}
	/*************onPause生命周期**************/
	
	
	/**
	 * 获取订单信息
	 * 
	 */
	public void getOrder(final int page)
	{
		// Without a network no request is made, and the spinner and refresh indicator are closed
		// at once.
		NetworkInfo info=UrlUtil.checkNetwork(this.getActivity());
		startProgressDialog();
		
		if(info!=null)//有网络
		{
			Map<String, String> map=new HashMap<String, String>();
			map.put("type", "get");
			map.put("ihere","");
			// "-1" is the default 不限 area and is sent as an empty igo, so the destination is not
			// filtered.
			if(forwardID.equals("-1"))
			{
				map.put("igo", "");
			}
			else
			{
				map.put("igo", forwardID);
			}
			map.put("city_code", cityID);
			map.put("page",String.valueOf(page));
			// Page size is five, and page counts from 1 as the callers use it.
			map.put("count", "5");
			RequestQueue queue=((LocationApplication)getActivity().getApplicationContext()).mRequestQueue;
			JsonArrayPostRequest request=new JsonArrayPostRequest("http://203.0.113.10/ashx/_android.ashx", new Response.Listener<JSONArray>() {  
	
				@Override
	            public void onResponse(JSONArray response) {  
	               // The reply may arrive after the fragment has been detached; getActivity()
	               // would then be null for the toast below.
	               if(getActivity()==null)//界面已关闭
	               {
	            	   return;
	               }
	               // Page 1 replaces the list; later pages are added after what is already loaded.
	               if(page==1)
	               {
	            	   forminfo.clear();
	               }
	               
	                //将JSON数据解析集合
					if(response.length()==0)
					{
						// An empty page only shows this toast; on page 1 the list was already
						// cleared, so it ends up empty.
						PromptUtil.showToast(Home_Fragment.this.getActivity(), "没有订单了 ！");
					}
					else
					{
						for (int i = 0; i < response.length(); i++) {
							
							// A record with a missing key or a non-numeric input_money is skipped,
							// and the rest of the page is still added.
							try {
								JSONObject orderJson = response.getJSONObject(i);
								OrderForm order = new OrderForm();
								order.setOrderId(orderJson.getString("id"));
								order.setObjectphone(orderJson.getString("createUser"));
								order.setName(orderJson.getString("iget"));
								order.setPhone(orderJson.getString("iget_phone"));
								order.setHead(orderJson.getString("FaceLink"));
								order.setStartaddress(orderJson.getString("ipost_address"));
								order.setToaddress(orderJson.getString("iget_address"));
								order.setPaymoney(Double.parseDouble(orderJson.getString("input_money")));
								order.setImportant_info(orderJson.getString("other"));
								order.setCargoname(orderJson.getString("item_name"));
								order.setCargovalue(orderJson.getString("price"));
								order.setAppointment_time(orderJson.getString("time"));
								order.setTime(orderJson.getString("createTime"));
								// Score, cargo method and weight are not read from the reply and
								// get fixed values.
								order.setScore(5);
								order.setCargomethod("-");
								order.setCargoweight("-");
								forminfo.add(order);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					stopProgressDialog();
					listAdapter.notifyDataSetChanged();
					if(page==1)//上拉加载的页接在后面，不回到顶部
					{
						orderListView.setAdapter(listAdapter);
					}
					// Closes the pull indicator whether or not the request came from a pull.
					pListView.onRefreshComplete();

	            }  
	        }, new Response.ErrorListener() {  
	            @Override  
	            public void onErrorResponse(VolleyError error) {  
	                // On failure the list keeps its old contents.
	                error.printStackTrace();
	                stopProgressDialog();
	                pListView.onRefreshComplete();
	            }  
	        },map);  
	        queue.add(request);
	        
		}
		else//没有网络
		{	
			stopProgressDialog();
			pListView.onRefreshComplete();
		}
		
		
	}
	/**
	 * 开始跑马灯文字的左右平移动画
	 * @param view
	 */
	public void startmarqueeAnim(View view)
	{
		// Moves the text from 20 px left to 20 px right of its place over 2 seconds, once only,
		// since no repeat count is set.
		animation=new TranslateAnimation(-20f, 20f, 0f, 0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(2000);
		intruduceTextView.startAnimation(animation);
	}
	/**
	 * 初始化默认区域
	 */
	private void innitDefaultArea() {
		// Id "-1" marks 不限; getOrder relies on this exact value to send an empty igo.
		defaultArea = new Area();
		defaultArea.setName("不限");
		defaultArea.setId("-1");
		areaName=defaultArea.getName();
	}
	/**
	 * 更新城市数据SelectArea
	 */
	private void refreshCityData()
	{
		// Rebuilds arealist, areaStrings and areasID in place from the selected city, default
		// entry first, so all three stay index-aligned. A city with 3 areas gives 4 entries, with
		// index 0 being 不限 / -1.
		cityID=selectCity.getId();
		arealist.clear();
		arealist.add(defaultArea);
		arealist.addAll(selectCity.getAreas());
		areaStrings.clear();
		for(Area area:arealist)
		{
			areaStrings.add(area.getName());
		}
		areasID.clear();
		for(Area area:arealist)
		{
			areasID.add(area.getId());
		}
		
	}
	
	/**
	 * 初始化当前城市数据
	 */
	private void innitCurrCityData()
	{
		// The address saved by UserInfoUtil sets the starting province and city. cities holds only
		// that province's cities, and the current city's areas are taken from it.
		provinces=XmlUtils.innitProvinces(this.getActivity());
		UserInfoUtil userInfo=new UserInfoUtil(this.getActivity());
		Address currAddress=userInfo.getCurrAddress();
		cities.addAll(XmlUtils.getCitiesForProvince(currAddress.getCurrProvince(), provinces));
		innitDefaultArea();
		arealist.add(defaultArea);
		arealist.addAll(XmlUtils.getAllarea(currAddress.getCurrCity(), cities));
		cityName=currAddress.getCurrCity();
		cityID=currAddress.getCurrCityId();
		for(Area area:arealist)
		{
			areaStrings.add(area.getName());
		}
		for(Area area:arealist)
		{
			areasID.add(area.getId());
		}
		// Both start at the default entry, so the first request has no destination filter.
		locationID=areasID.get(0);
		forwardID=areasID.get(0);
	}
	/**
	 * 用户点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.homeFrag_citytext:
			// Tapping the city label toggles the popup, anchored below the header layout.
			if(cityPopupWindow.isShowing()) {
				cityPopupWindow.dismiss();
			}
			else {
				cityPopupWindow.showAsDropDown(fragHeadLayout);
			}
			
			break;
		case R.id.publish_image:
			UserInfoUtil userInfo=new UserInfoUtil(this.getActivity());
			
			// A missing cookie counts as not logged in and goes to UrlUtil.checkLogin instead of
			// opening the publish screen.
			if(userInfo.getCookie()==null)
			{
				UrlUtil.checkLogin(this.getActivity());
			}
			else
			{
				Intent intent=new Intent(this.getActivity(), Publish_1_Activity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_selectAreaBut:
			if(areaPopupWindow.isShowing()) {
				areaPopupWindow.dismiss();
			}
			else {
				areaPopupWindow.showAsDropDown(fragAreaLayout);
			}
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//加载下来数据
		getOrder(1);
		// Reset after the call, which does not matter here since getOrder already receives 1
		// directly.
		pageIndex=1;
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before fetching, so from page 2 the next pull-up asks for page 3.
		pageIndex=pageIndex+1;
		getOrder(pageIndex);
	}
	/**
	 * 开始等待进程
	 */
	private void startProgressDialog()
	{
		// Created on first use and then reused; show is called even if the dialog is already
		// showing.
		if(progressDialog==null)
		{
			progressDialog=CustomProgressDialog.createDialog(getActivity());
		}
		progressDialog.show();
		
	}
	/**
	 * 停止进程
	 */
	private void stopProgressDialog()
	{
		if(progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		
	}
}
