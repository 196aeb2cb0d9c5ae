/*
 * Shows a list of OrderForm records as collapsible rows, each with a header part and a detail part
 * that opens when the header is tapped, plus buttons to cancel the order or call its contact
 * number. getView fills a recycled row through a ViewHolder and records every detail layout in
 * linears, so opening one row can collapse all the others. Cancelling goes through a popup whose
 * reason callbacks call cancleOrder with the order id saved by the last cancel-button tap. A
 * successful response shows the server's message, and RefreshList then removes that order from the
 * shared list and redraws.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.a_pro_shunlu.R;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.OrderForm;
import com.example.customView.CancelPopupwindow;
import com.example.customView.CancelPopupwindow.popupCallback;
import com.example.dialogUtil.PromptUtil;
import com.example.util.ConnectUtils;
import com.example.util.OrderUtils;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Orderfrag_listAdapter extends BaseAdapter {
	/**
	 * Every detail layout bound so far. Recycled rows bring back the same layout, so the list
	 * grows only to the number of distinct row views; the expand handler hides all of them before
	 * showing one.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	/**
	 * Replaced on every getView call, so a cancel tap always shows the most recently built popup.
	 * Its callbacks read the orderId field rather than a value tied to one row.
	 */
	private CancelPopupwindow popupwindow;
	/**
	 * Held by reference, so the removal in RefreshList also shrinks the caller's list.
	 */
	private List<OrderForm> orderdata;
	private Context mContext;
	private ListView listView;
	private int datasize;
	private LinearLayout part2layout;
	/**
	 * The tag field records the toggle state the header click handler works from: 0 means
	 * collapsed and 1 means expanded.
	 */
	class ViewHolder {
		public TextView orderPublisher;
		public TextView orderReceiver;
		public TextView cargoTypeTv;
		public TextView cargoweightTv;
		public TextView pubtimeTv;
		public TextView payscoreTv;
		public TextView transportMethod;
		public TextView fromaddressTv;
		public TextView toaddressTv;
		public TextView appoitTimeTv;
		public TextView paymoneyTv;
		public TextView importantInfo;
		public TextView sendAddress;
		public TextView receiveAddress;
		public TextView caregoNameTv;
		public TextView cargovalue;
		public Button cancelOrderButton;
		public Button callEmployerButton;
		public Button callButton;
		public RelativeLayout part1Layout;
		public LinearLayout part2Layout;
		public ImageView typeImage;
		public ImageView selectImageView;
		public TextView orderReminder;
		public int tag;
	}
	/**
	 * popupLayoutId is only passed on to each CancelPopupwindow built in getView.
	 */
	public Orderfrag_listAdapter(List<OrderForm> orderdata, Context context,
			ListView listView, int popupLayoutId) {
		super();
		this.orderdata = orderdata;
		this.mContext = context;
		this.listView = listView;
		this.popupLayoutId = popupLayoutId;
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
		return orderdata.get(position).getId();

	}

	private int popupLayoutId;
	private OrderForm orderForm;
	/**
	 * selcetTag and clickView are scratch fields that every getView call overwrites; the header
	 * handler reloads both from its own holder before using them.
	 */
	private int selcetTag;
	private ImageView clickView;
	/**
	 * Written by the cancel and call buttons and read by the popup callbacks, so it holds the id
	 * of the row tapped last.
	 */
	private String orderId;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.orderfraglistview_itemlayout, null);
			viewHolder.cargoTypeTv = (TextView) convertView
					.findViewById(R.id.order_typeid);
			viewHolder.pubtimeTv = (TextView) convertView
					.findViewById(R.id.order_pub_timeid);
			viewHolder.fromaddressTv = (TextView) convertView
					.findViewById(R.id.orderlist_fromAddress);
			viewHolder.toaddressTv = (TextView) convertView
					.findViewById(R.id.orderlist_toAddress);
			viewHolder.appoitTimeTv = (TextView) convertView
					.findViewById(R.id.orderlist_gettimeid);
			viewHolder.paymoneyTv = (TextView) convertView
					.findViewById(R.id.orderlist_moneyid);
			viewHolder.importantInfo = (TextView) convertView
					.findViewById(R.id.orderlist_info);
			viewHolder.sendAddress = (TextView) convertView
					.findViewById(R.id.orderlist_startAddressinfo);
			viewHolder.receiveAddress = (TextView) convertView
					.findViewById(R.id.orderlist_destinationAddressinfo);
			viewHolder.caregoNameTv = (TextView) convertView
					.findViewById(R.id.orderlist_cargonametext);
			viewHolder.cargovalue = (TextView) convertView
					.findViewById(R.id.orderlist_cargoValuetext);
			viewHolder.cancelOrderButton = (Button) convertView
					.findViewById(R.id.orderCancelOrder);
			viewHolder.callEmployerButton = (Button) convertView
					.findViewById(R.id.orderReceiveButton);
			viewHolder.typeImage = (ImageView) convertView
					.findViewById(R.id.order_typeimageid);
			viewHolder.selectImageView = (ImageView) convertView
					.findViewById(R.id.order_moreimageid);
			viewHolder.part1Layout = (RelativeLayout) convertView
					.findViewById(R.id.orderlist_part1_layout);
			viewHolder.part2Layout = (LinearLayout) convertView
					.findViewById(R.id.orderlist_part2_layout);
			viewHolder.orderReceiver = (TextView) convertView
					.findViewById(R.id.orderReceiver);
			viewHolder.orderPublisher = (TextView) convertView
					.findViewById(R.id.ordersName);
			viewHolder.callButton = (Button) convertView
					.findViewById(R.id.orderConnectEmBut);
			viewHolder.orderReminder = (TextView) convertView
					.findViewById(R.id.orderReminder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A reused row starts as collapsed for the toggle logic, but its detail layout keeps
			// whatever visibility it had. The handler's last branch catches that mismatch.
			viewHolder.tag = 0;
		}

		if (viewHolder != null) {
			// The contains check stops duplicates, because the same holder returns each time its
			// view is recycled.
			if (!linears.contains(viewHolder.part2Layout)) {
				linears.add(viewHolder.part2Layout);
			}
		}
		// The header carries its own detail layout, so the click handler finds it through
		// v.getTag() without needing the position.
		viewHolder.part1Layout.setTag(viewHolder.part2Layout);
		viewHolder.callEmployerButton.setText("联系雇主");
		viewHolder.orderReceiver.setText("发单人:");
		// Visibilities are reset on every bind because a recycled row may still carry the last
		// row's state. The cancel button is shown here and hidden again below only for state "3".
		viewHolder.callButton.setVisibility(View.INVISIBLE);
		viewHolder.orderReminder.setVisibility(View.INVISIBLE);
		viewHolder.cancelOrderButton.setVisibility(View.VISIBLE);
		orderForm = orderdata.get(position);
		// The buttons carry their own OrderForm because the orderForm field ends up pointing at
		// whichever row was bound last.
		viewHolder.cancelOrderButton.setTag(orderForm);// 将订单绑定到按钮上
		viewHolder.callEmployerButton.setTag(orderForm);
		viewHolder.selectImageView
				.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
		// 发单人
		viewHolder.orderPublisher.setText(orderForm.getObjectname());
		viewHolder.cargoTypeTv.setText(orderForm.getCargoname());
		viewHolder.fromaddressTv.setText(orderForm.getStartaddress());
		viewHolder.toaddressTv.setText(orderForm.getToaddress());
		// The value goes through String.valueOf so setText always receives text.
		viewHolder.paymoneyTv.setText(String.valueOf(orderForm.getPaymoney()));
		viewHolder.receiveAddress.setText(orderForm.getToaddress());
		viewHolder.sendAddress.setText(orderForm.getStartaddress());
		viewHolder.importantInfo.setText(orderForm.getImportant_info());
		viewHolder.caregoNameTv.setText(orderForm.getCargoname());
		viewHolder.cargovalue.setText(" ￥ " + orderForm.getCargovalue());
		viewHolder.pubtimeTv.setText(OrderUtils.setOrderTime2(orderForm
				.getTime()));
		viewHolder.appoitTimeTv.setText(orderForm.getAppointment_time());

		/* 设置监听器 */
		selcetTag = viewHolder.tag;
		clickView = viewHolder.selectImageView;
		final ViewHolder holder = viewHolder;

		/* 收缩与展开 */
		viewHolder.part1Layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				part2layout = (LinearLayout) v.getTag();
				// 用被点这一行自己的状态和箭头，点完存回这一行
				selcetTag = holder.tag;
				clickView = holder.selectImageView;
				// Tracing the branches: if row A is expanded (tag 1) and row B is then tapped, A's
				// layout is hidden through linears, but A's tag stays 1. Tapping A next fails both
				// tests and reaches the else branch, which keeps it collapsed and resets its tag
				// to 0. A second tap then expands it.
				if (selcetTag == 0 && part2layout.getVisibility() == View.GONE) {
					/* 每次点击前将其它的布局收回 */
					for (LinearLayout l : linears) {
						l.setVisibility(View.GONE);
					}
					part2layout.setVisibility(View.VISIBLE);
					selcetTag = 1;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall_right);// 设置时右倒三角

				} else if (selcetTag == 1
						&& part2layout.getVisibility() == View.VISIBLE) {
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);// 设置时左倒三角
				} else {
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);// 设置时左倒三角
				}
				// The new state is saved on this row's holder, so the next tap starts from it.
				holder.tag = selcetTag;

			}
		});

		// Only state "3" changes the row, by hiding the cancel button. States "0" to "2" and "-1"
		// keep the visible button set above.
		if ("3".equals(orderForm.getOrderState())) {
			viewHolder.cancelOrderButton.setVisibility(View.GONE);// 已完成
		} else if ("0".equals(orderForm.getOrderState())
				|| "1".equals(orderForm.getOrderState())
				|| "2".equals(orderForm.getOrderState())) {
			// 未完成
		} else if ("-1".equals(orderForm.getOrderState())) {

		}
		/* 取消订单 */
		popupwindow = new CancelPopupwindow(mContext, new popupCallback() {

			@Override
			public void onReason4Click() {
				// All four reasons act the same way: they cancel the stored orderId and close the
				// popup. The chosen reason is not sent to the server.
				cancleOrder(orderId);
				popupwindow.dismiss();
			}

			@Override
			public void onReason3Click() {
				cancleOrder(orderId);
				popupwindow.dismiss();
			}

			@Override
			public void onReason2Click() {
				cancleOrder(orderId);
				popupwindow.dismiss();
			}

			@Override
			public void onReason1Click() {
				cancleOrder(orderId);
				popupwindow.dismiss();
			}

			@Override
			public void onCancelClick() {
				popupwindow.dismiss();
			}
		}, popupLayoutId);
		viewHolder.cancelOrderButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderForm form = (OrderForm) v.getTag();
				// The id is stored before the popup opens, so a reason chosen afterwards cancels
				// this row's order.
				orderId = form.getOrderId();
				popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		/* 监听联系雇主 */
		viewHolder.callEmployerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				OrderForm form = (OrderForm) view.getTag();
				orderId = form.getOrderId();
				// String.valueOf turns the contact value into text whatever type getObjectphone
				// returns.
				String phone = String.valueOf(form.getObjectphone());
				ConnectUtils.callEmployer(mContext, view, phone);
			}
		});
		return convertView;
	}

	/* 取消订单 */
	public void cancleOrder(final String orderId) {
		// The application context must be a LocationApplication, because the cast fails for any
		// other type; its shared queue runs the request.
		RequestQueue queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		Map<String, String> map = new HashMap<String, String>();
		// A fresh random int is sent with every request.
		map.put("app_btn", String.valueOf(new Random().nextInt()));
		map.put("type", "button");
		map.put("bty", "cb");
		// The id is built by string concatenation. For example, order "42" is sent as
		// "1000000042".
		map.put("id", "10000000" + orderId);
		Log.d("Cancle_orderId", orderId + "");
		JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(
				Request.Method.POST, "http://203.0.113.1/",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							PromptUtil.showToast(mContext,
									response.getString("Message"));	
							// The list is refreshed only if the response has a "Message" string.
							// Without one, the JSONException is caught after the toast fails, and
							// the order stays in the list.
							RefreshList(orderId);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, so the row stays and the user sees no
						// message.
						error.printStackTrace();
					}
				}, map);
		// The stored user cookie goes with the request so the server can tell who is making it.
		jsonObjectPostRequest.setSendCookie(new UserInfoUtil(mContext)
				.getCookie());
		queue.add(jsonObjectPostRequest);
	}
	/*刷新数据*/
	public void RefreshList(String oId){
		// Removes only the first order whose id equals oId, notifies the list and stops; if
		// nothing matches, the list is left as it was. oId must not be null, because equals is
		// called on it.
		datasize = orderdata.size();
		for(int i = 0;i < datasize;i ++){
			if (oId.equals(orderdata.get(i).getOrderId())) {
				orderdata.remove(i);
				datasize--;
				notifyDataSetChanged();
				break;
			}
		}
	}
}
