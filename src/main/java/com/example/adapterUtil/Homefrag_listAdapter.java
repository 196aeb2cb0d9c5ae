/*
 * Binds each order in a shared list to a row that shows a summary part and an expandable detail
 * part, and lets a logged-in user accept ("challorder") an order from that row. getView fills the
 * row, wires a click on the summary that expands one detail panel at a time, and wires the accept
 * button. The button stores the chosen order and its id in fields, and challOrder posts them with
 * the session cookie. A success reply shows the dialog, and either dialog action then calls
 * RefreshList to drop the accepted order from the list.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.a_pro_shunlu.Login_Activity;
import com.example.a_pro_shunlu.MainActivity;
import com.example.a_pro_shunlu.R;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.OrderForm;
import com.example.customView.OrderDialog;
import com.example.dialogUtil.PromptUtil;
import com.example.util.ConnectUtils;
import com.example.util.HttpImageLoad;
import com.example.util.ImageLoadCache;
import com.example.util.OrderUtils;
import com.example.util.SDcardUtils;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页订单列表适配器
 */
public class Homefrag_listAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as given, so RefreshList removes orders from the caller's own
	 * list.
	 */
	private List<OrderForm> orderdata;
	private Context mContext;
	private ListView listView;;

	public Homefrag_listAdapter(List<OrderForm> orderdata, Context context,
			ListView listView) {
		this.orderdata = orderdata;
		this.mContext = context;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return orderdata.size();
	}

	@Override
	public Object getItem(int position) {
		return orderdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the order's own id rather than its position, so they stay with an
		// order when earlier rows are removed.
		return orderdata.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per newly inflated row and kept in the holder stored as the
		// view's tag. Recycled rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.homefraglistview_itemlayout, null);

			/*
			 * part1 全显示
			 */
			viewHolder.cargoTypeTv = (TextView) convertView
					.findViewById(R.id.home_typeid);
			viewHolder.pubtimeTv = (TextView) convertView
					.findViewById(R.id.home_pub_timeid);
			viewHolder.fromaddressTv = (TextView) convertView
					.findViewById(R.id.homelist_fromAddress);
			viewHolder.toaddressTv = (TextView) convertView
					.findViewById(R.id.homelist_toAddress);
			viewHolder.appoitTimeTv = (TextView) convertView
					.findViewById(R.id.homelist_gettimeid);
			viewHolder.paymoneyTv = (TextView) convertView
					.findViewById(R.id.homelist_moneyid);
			viewHolder.importantInfo = (TextView) convertView
					.findViewById(R.id.homelist_info);

			viewHolder.sendAddress = (TextView) convertView
					.findViewById(R.id.homelist_startAddressinfo);
			viewHolder.receiveAddress = (TextView) convertView
					.findViewById(R.id.homelist_destinationAddressinfo);

			viewHolder.caregoNameTv = (TextView) convertView
					.findViewById(R.id.homelist_cargonametext);
			viewHolder.cargovalue = (TextView) convertView
					.findViewById(R.id.homelist_cargoValuetext);

			viewHolder.getListButton = (Button) convertView
					.findViewById(R.id.getOrderButton);
			viewHolder.typeImage = (ImageView) convertView
					.findViewById(R.id.home_userImage);

			viewHolder.selectImageView = (ImageView) convertView
					.findViewById(R.id.home_moreimageid);

			viewHolder.part2Layout = (LinearLayout) convertView
					.findViewById(R.id.homelist_part2_layout);
			viewHolder.part1Layout = (RelativeLayout) convertView
					.findViewById(R.id.homelist_part1_layout);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row keeps its old holder, so its expand flag and arrow are reset here to
			// the collapsed state. The detail panel's visibility is not reset, which the click
			// handler's last branch handles.
			viewHolder.tag = 0;
			viewHolder.selectImageView
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
		}
		if (viewHolder != null) {
			// Every detail panel ever bound is kept once in linears, so expanding one row can
			// collapse all the others.
			if (!linears.contains(viewHolder.part2Layout)) {
				linears.add(viewHolder.part2Layout);
			}
		}
		// The summary layout carries its own detail panel as its tag, so the click handler can
		// find the panel from the clicked view alone.
		viewHolder.part1Layout.setTag(viewHolder.part2Layout);

		orderForm = orderdata.get(position);
		// orderForm is overwritten on every getView. The button instead carries its own row's
		// order as a tag, so a later click reads the right order.
		viewHolder.getListButton.setTag(orderForm);
		// The cookie is re-read on every bind. A null value is treated as "not logged in" by the
		// accept button.
		cookie = new UserInfoUtil(mContext).getCookie();
		viewHolder.cargoTypeTv.setText(orderForm.getCargoname());
		viewHolder.fromaddressTv.setText(orderForm.getStartaddress());
		viewHolder.toaddressTv.setText(orderForm.getToaddress());
		viewHolder.paymoneyTv.setText(String.valueOf(orderForm.getPaymoney()));
		viewHolder.receiveAddress.setText(orderForm.getToaddress());
		viewHolder.sendAddress.setText(orderForm.getStartaddress());
		viewHolder.importantInfo.setText(orderForm.getImportant_info());
		viewHolder.caregoNameTv.setText(orderForm.getCargoname());
		viewHolder.cargovalue.setText(" ￥ " + orderForm.getCargovalue());
		viewHolder.pubtimeTv
				.setText(OrderUtils.setOrderTime2(orderForm.getTime()));
		viewHolder.appoitTimeTv.setText(String.valueOf(orderForm
				.getAppointment_time()));
		// The cache key is a file name built from the head value and the phone number. On a cache
		// miss, HttpImageLoad loads the picture into typeImage and saves it under that same name.
		headBitmap = ImageLoadCache.getBitmapFromMemCache(SDcardUtils
				.getDiscHeadFileName(orderForm.getHead(), orderForm.getPhone()));
		if (headBitmap == null) {
			HttpImageLoad httpImageLoad = new HttpImageLoad(
					viewHolder.typeImage, orderForm.getHead());
			httpImageLoad.getAndsaveImage(SDcardUtils.getDiscHeadFileName(
					orderForm.getHead(), orderForm.getPhone()));
		} else {
			viewHolder.typeImage.setImageBitmap(headBitmap);
		}

		selcetTag = viewHolder.tag;
		clickView = viewHolder.selectImageView;
		final ViewHolder holder = viewHolder;

		viewHolder.part1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				part2layout = (LinearLayout) v.getTag();
				// 用被点这一行自己的状态和箭头，点完存回这一行
				selcetTag = holder.tag;
				clickView = holder.selectImageView;
				// Trace: flag 0 with the panel hidden collapses every panel, opens this one and
				// sets the flag to 1. Flag 1 with the panel shown closes it and sets the flag to
				// 0. Any mismatch, such as a recycled row whose flag was reset to 0 while its
				// panel stayed visible, closes the panel and resets the flag and arrow.
				if (selcetTag == 0 && part2layout.getVisibility() == View.GONE) {
					for (LinearLayout l : linears) {
						l.setVisibility(View.GONE);
					}
					part2layout.setVisibility(View.VISIBLE);
					selcetTag = 1;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall_right);
				} else if (selcetTag == 1
						&& part2layout.getVisibility() == View.VISIBLE) {
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
				} else {
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
				}
				// The new state is written back to this row's holder, so the next click on the
				// same row starts from it.
				holder.tag = selcetTag;
			}
		});
		// A new dialog is built on every bind and replaces the field, so challOrder shows the one
		// from the most recent getView. Its callbacks read getForm and orderId, which the accept
		// button set.
		dialog = new OrderDialog(mContext,
				com.baidu.navisdk.R.style.RGRouteDescWinAnimation, new OrderDialog.Callback() {

					@Override
					public void onToListClick() {// 去看看其他定单
						dialog.dismiss();
						MainActivity.main_viewPager.setCurrentItem(2);
						// Moves the main pager to page index 2, then removes the accepted order
						// from this list.
						RefreshList(orderId);
					}

					@Override
					public void onToEmployClick() {// 拨打电话
						dialog.dismiss();
						String phone = String.valueOf(getForm.getObjectphone());
						ConnectUtils.callEmployer(mContext, null, phone);
						RefreshList(orderId);
					}
				});
		viewHolder.getListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a cookie, no request is sent and the login screen is opened with
				// CLEAR_TOP.
				if (cookie == null) { // 未登录时
					PromptUtil.showToast(mContext, "亲，您还没有登录哦 ！");
					mContext.startActivity(new Intent(mContext,
							Login_Activity.class).setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else
				/* 获取订单时网络请求 */{
					// The order comes from the button's tag, not from the orderForm field, which
					// holds only the last row bound.
					getForm = (OrderForm) v.getTag();
					orderId = getForm.getOrderId();
					Log.i("info", "HomeFrgment_getForm.getOrderId()="
							+ String.valueOf(orderId));
					challOrder();
				}
			}
		});
		return convertView;
	}

	/**
	 * 接单处理
	 */
	public void challOrder() {
		RequestQueue queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		Map<String, String> map = new HashMap<String, String>();
		// The id is built by string concatenation, so an orderId of "25" is sent as "1000000025".
		map.put("id", "10000000" + orderId);
		map.put("type", "challorder");
		JsonObjectPostRequest request = new JsonObjectPostRequest(Method.POST,
				"http://203.0.113.10/", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							PromptUtil.showToast(mContext,
									response.getString("Message"));
							// The server's Message is always shown. The dialog opens only when
							// IsSuccess is the string "true". A missing key throws JSONException,
							// which is printed, and the dialog stays hidden.
							if (response.getString("IsSuccess").equals("true")) {
								dialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// 将error对象中的byte转成String字符串并在logcat中打印出来
						if (error.networkResponse == null
								|| error.networkResponse.data == null) {
							return;
						}
						byte[] htmlBodyBytes = error.networkResponse.data;
						Log.e("LOGIN-ERROR", new String(htmlBodyBytes), error);
					}
				}, map);
		// 添加cookie
		request.setSendCookie(cookie);
		queue.add(request);
	}

	public void RefreshList(String oId) {
		// Removes only the first order whose orderId matches, notifies the list view, and stops.
		// No match leaves the list unchanged.
		datasize = orderdata.size();
		for (int i = 0; i < datasize; i++) {
			if (oId.equals(orderdata.get(i).getOrderId())) {
				orderdata.remove(i);
				datasize = datasize - 1;
				notifyDataSetChanged();
				break;
			}

		}
	}

	class ViewHolder {
		public TextView toaddressTv;
		public TextView fromaddressTv;
		public TextView cargoTypeTv;
		public TextView pubtimeTv;
		public TextView cargoweightTv;
		public TextView paymoneyTv;
		public TextView payscoreTv;
		public TextView appoitTimeTv;
		public TextView sendAddress;
		public TextView importantInfo;

		public TextView caregoNameTv;
		public TextView cargovalue;

		public TextView transportMethod;

		public TextView receiveAddress;
		public Button getListButton;
		public ImageView typeImage;
		public ImageView selectImageView;

		// 界面控制部分
		public LinearLayout part2Layout;
		public RelativeLayout part1Layout;
		/**
		 * 0 means the detail panel is collapsed and 1 means it is expanded. It is set only by the
		 * summary click handler and by the reset on recycling.
		 */
		public int tag;
	}

	private Bitmap headBitmap;
	private OrderForm orderForm;
	private OrderForm getForm;
	private LinearLayout part2layout;
	private int selcetTag;
	private ImageView clickView;
	/**
	 * Shared by all rows, so opening one row's panel hides every other row's panel.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	private OrderDialog dialog;
	private int datasize;
	private String cookie;
	private String orderId;
}
