/*
 * Lists the user's published orders as rows that expand to a detail section, with buttons to
 * share, call the receiver, cancel or confirm receipt. getView binds an OrderForm to a recycled
 * row, stores the order on each button as its tag, and wires click listeners that read it back.
 * Cancel and confirm post form requests with the session cookie through the application's shared
 * Volley queue. A successful cancel removes the order from the backing list via RefreshList.
 * Several fields are shared between getView and the callbacks (the queue, the cancel popup, the
 * pending orderId, the share popup), so those callbacks rely on getView and shareOrder having run
 * first.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectPostRequest;
import com.example.ShareUtils.ShareObj;
import com.example.a_pro_shunlu.R;
import com.example.baiduUtils.LocationApplication;
import com.example.costbean.OrderForm;
import com.example.costbean.ShareModel;
import com.example.customView.CancelPopupwindow;
import com.example.customView.SharePopupWindow;
import com.example.dialogUtil.PromptUtil;
import com.example.util.ConnectUtils;
import com.example.util.Contant;
import com.example.util.OrderUtils;
import com.example.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Orderfrag_publishlistAdapter extends BaseAdapter {

	private List<OrderForm> orderdata;
	private Context mContext;

	/**
	 * Scratch copy of one row's expand state, 0 collapsed and 1 expanded; each click loads it from
	 * that row's ViewHolder.tag and writes it back, so the lasting per-row value lives in the
	 * holder.
	 */
	private int selcetTag;
	private LinearLayout part2layout;
	/**
	 * Every distinct detail layout seen so far; opening one row first hides all of these, so at
	 * most one detail section is open. Rows are recycled, so this grows only with the number of
	 * inflated row views.
	 */
	private List<LinearLayout> linears = new ArrayList<LinearLayout>();
	private SharePopupWindow sharePopupWindow;
	private CancelPopupwindow popupwindow;
	private ImageView clickView;
	private ShareObj shareObj;
	private ShareModel model;
	/**
	 * Layout id handed to every CancelPopupwindow built in getView.
	 */
	private int popupLayoutId;
	private OrderForm orderForm;
	/**
	 * Taken from LocationApplication in getView; it stays null until getView has run, and both
	 * cancleOrder and finishOrder add their requests to it.
	 */
	private RequestQueue queue;
	/**
	 * Order picked by the last cancel-button click; the cancel popup's reason callbacks take no
	 * arguments and read this, so it must be set before the popup is shown.
	 */
	private String orderId;
	private int datasize;
	private ListView listView;

	public Orderfrag_publishlistAdapter(List<OrderForm> orderdata,
			Context context, ListView listView,int layoutId) {
		this.orderdata = orderdata;
		this.mContext = context;
		this.listView = listView;
		this.popupLayoutId = layoutId;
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
		// Uses the order's own id rather than the row position.
		return orderdata.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and look up child views only for a new row; recycled rows reuse the holder
		// cached in the view's tag.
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

			viewHolder.shareOrderButton = (Button) convertView
					.findViewById(R.id.orderShare);
			viewHolder.callEmployerButton = (Button) convertView
					.findViewById(R.id.orderConnectEmBut);
			viewHolder.cancelOrderButton = (Button) convertView
					.findViewById(R.id.orderCancelOrder);
			viewHolder.finishOrderButton = (Button) convertView
					.findViewById(R.id.orderReceiveButton);

			viewHolder.typeImage = (ImageView) convertView
					.findViewById(R.id.order_typeimageid);
			viewHolder.selectImageView = (ImageView) convertView
					.findViewById(R.id.order_moreimageid);

			viewHolder.part2Layout = (LinearLayout) convertView
					.findViewById(R.id.orderlist_part2_layout);
			viewHolder.orderGettedStateLayout = (RelativeLayout) convertView
					.findViewById(R.id.orderGettedStateLayout);
			viewHolder.orderNoStateLayout = (RelativeLayout) convertView
					.findViewById(R.id.orderNoStateLayout);
			viewHolder.headImg = (ImageView) convertView
					.findViewById(R.id.ordersImage);
			viewHolder.notStateTv = (TextView) convertView
					.findViewById(R.id.orderNoReceiver);
			viewHolder.orderReceiverName = (TextView) convertView
					.findViewById(R.id.ordersName);
			viewHolder.part1Layout = (RelativeLayout) convertView
					.findViewById(R.id.orderlist_part1_layout);
			viewHolder.finishOrderLayout = (RelativeLayout) convertView
					.findViewById(R.id.finishOrderLayout);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row may still show another order's expand state, arrow, button texts or a
			// finish area hidden for state 3, so these are reset before binding.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tag = 0;
			viewHolder.selectImageView.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
			viewHolder.callEmployerButton.setText("联系他");
			viewHolder.finishOrderButton.setText("确认收货");
			viewHolder.finishOrderLayout.setVisibility(View.VISIBLE);
		}
		// Record each row's detail layout once so the expand handler can collapse every row.
		if (viewHolder != null && !linears.contains(viewHolder.part2Layout)) {
			linears.add(viewHolder.part2Layout);
		}
		// The expand handler finds this row's detail layout through the clicked view's tag.
		viewHolder.part1Layout.setTag(viewHolder.part2Layout);
		// orderForm is a shared field that every bind overwrites, so the listeners below get their
		// order from the button tags instead of from this field.
		orderForm = orderdata.get(position);
		// Refreshed on every bind; the request methods depend on this field being set.
		queue = ((LocationApplication) mContext.getApplicationContext()).mRequestQueue;
		// 设置按钮tag值
		viewHolder.shareOrderButton.setTag(orderForm);
		viewHolder.callEmployerButton.setTag(orderForm);
		viewHolder.cancelOrderButton.setTag(orderForm);
		viewHolder.finishOrderButton.setTag(orderForm);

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
		viewHolder.appoitTimeTv.setText(orderForm.getAppointment_time());
		selcetTag = viewHolder.tag;
		clickView = viewHolder.selectImageView;
		// Final copy so the click listener can read and write this row's own tag and arrow.
		final ViewHolder holder = viewHolder;
		/** 给第一层添加点击事件,目的,展开第二层和关闭第二层 **/
		viewHolder.part1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				part2layout = (LinearLayout) v.getTag();
				// 用被点这一行自己的状态和箭头，点完存回这一行
				selcetTag = holder.tag;
				clickView = holder.selectImageView;

				// Collapsed with details hidden: hide every tracked detail layout, open this one
				// and switch to the right-pointing arrow.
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

					// Expanded and visible: close it and restore the default arrow.
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);

				} else {
					// Any other mix of tag and visibility is settled by closing the row, for
					// example tag 1 when another row's expansion already hid this one's details.
					part2layout.setVisibility(View.GONE);
					selcetTag = 0;
					clickView
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_rockfall);
				}
				// Save the new state on the row so its next click starts from it.
				holder.tag = selcetTag;
			}
		});

		// 根据订单状态切换接单人信息的显示: 3 已结束, 0/1/2 已有接单人, -1 暂无接单人
		if ("3".equals(orderForm.getOrderState())) {
			viewHolder.orderGettedStateLayout.setVisibility(View.VISIBLE);
			viewHolder.headImg
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_back);
			viewHolder.orderReceiverName.setText(orderForm.getObjectname());
			viewHolder.orderNoStateLayout.setVisibility(View.GONE);
			viewHolder.cancelOrderButton.setClickable(false);
			// INVISIBLE keeps the finish area's space in the layout; the recycled-row reset makes
			// it visible again for the next order.
			viewHolder.finishOrderLayout.setVisibility(View.INVISIBLE);
		} else if ("0".equals(orderForm.getOrderState())
				|| "1".equals(orderForm.getOrderState())
				|| "2".equals(orderForm.getOrderState())) {
			viewHolder.orderGettedStateLayout.setVisibility(View.VISIBLE);
			viewHolder.headImg
					.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_hud_turn_back);
			viewHolder.orderReceiverName.setText(orderForm.getObjectname());
			viewHolder.orderNoStateLayout.setVisibility(View.GONE);
		} else if ("-1".equals(orderForm.getOrderState())) {
			// -1 shows the waiting message instead of receiver info; state values not handled here
			// leave these layouts as the row last had them.
			viewHolder.orderGettedStateLayout.setVisibility(View.GONE);
			viewHolder.orderNoStateLayout.setVisibility(View.VISIBLE);
			viewHolder.notStateTv.setText("暂无接单人!请耐心等待..");
		}

		// 分享 button点击监听
		viewHolder.shareOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderForm of = (OrderForm) v.getTag();
				String cargoName = of.getCargoname();
				String orderid = of.getOrderId();
				String address = of.getToaddress();
				// shareOrder builds sharePopupWindow, so it must run before the popup is shown on
				// the next line.
				shareOrder(cargoName, orderid, address);
				sharePopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});


		// A new cancel popup is built on every bind and replaces the field, so the popup built
		// last is the one every cancel button shows. All four reasons call cancleOrder with the
		// pending orderId; which reason was chosen is not sent.
		popupwindow = new CancelPopupwindow(mContext,
				new CancelPopupwindow.popupCallback() {

					@Override
					public void onReason4Click() {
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
				},popupLayoutId);
		// 取消 button点击监听
		viewHolder.cancelOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderForm of = (OrderForm) v.getTag();
				// Kept in the field so the popup callbacks know which order to cancel.
				orderId = of.getOrderId();
				String orderState = of.getOrderState();
				// States 0, 1 and 2 mean a receiver has taken the order, so only a toast is shown
				// and the popup never opens.
				if ("0".equals(orderState) | "1".equals(orderState)
						| "2".equals(orderState)) {
					Toast.makeText(mContext, "订单以被接单,请与接单人商榷后,再取消", Toast.LENGTH_LONG)
							.show();
				} else {
					popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}

			}
		});

		// 确认收货 button点击监听
		viewHolder.finishOrderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderForm of = (OrderForm) v.getTag();
				// -1 means no one has taken the order yet, so there is nothing to confirm.
				if ("-1".equals(of.getOrderState())) {
					Toast.makeText(mContext, "您的订单尚无人接单", Toast.LENGTH_LONG).show();
				} else {
					String orderId = of.getOrderId();
					finishOrder(orderId);
					// Disabled after sending so repeated taps on this button do not post again.
					v.setClickable(false);
				}
			}
		});


        // 联系他 button点击监听
        viewHolder.callEmployerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderForm of = (OrderForm) v.getTag();
                // String.valueOf yields a string whatever type getObjectphone returns.
                String phone = String.valueOf(of.getObjectphone());
                ConnectUtils.callEmployer(mContext,v,phone);
            }
        });
		return convertView;
	}

	/**
	 * Cached child views of one row plus its expand state in tag (0 collapsed, 1 expanded); the
	 * holder is stored as the row view's tag.
	 */
	class ViewHolder {
		public TextView cargoTypeTv;
		public TextView pubtimeTv;
		public TextView fromaddressTv;
		public TextView toaddressTv;
		public TextView appoitTimeTv;
		public TextView paymoneyTv;
		public TextView importantInfo;
		public TextView sendAddress;
		public TextView receiveAddress;
		public TextView caregoNameTv;
		public TextView transportMethod;
		public TextView cargoweightTv;
		public TextView payscoreTv;
		public TextView cargovalue;

		public Button shareOrderButton;
		public Button callEmployerButton;
		public Button cancelOrderButton;
		public Button finishOrderButton;

		public ImageView typeImage;
		public ImageView selectImageView;

		public int tag;

		public RelativeLayout part1Layout;
		public LinearLayout part2Layout;
		public RelativeLayout orderNoStateLayout;
		public RelativeLayout orderGettedStateLayout;
		public RelativeLayout finishOrderLayout;

		public TextView notStateTv;
		public ImageView headImg;
		public TextView orderReceiverName;
	}



	/**
	 * Posts a cancel request as form fields with the session cookie; on a reply it toasts the
	 * server's Message and drops the order from the list. The id field is the order id appended to
	 * a fixed prefix, e.g. orderId 25 gives 1000000025. If Message is absent the JSONException is
	 * printed and the order stays listed; network errors are only printed.
	 */
	public void cancleOrder(final String orderId) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("app_btn", String.valueOf(new Random().nextInt()));
		map.put("type", "button");
		// bty is dt here and pt in finishOrder; otherwise the two requests carry the same fields.
		map.put("bty", "dt");
		map.put("id", "10000000" + orderId);
		String url = "http://203.0.113.1/";

		JsonObjectPostRequest jor = new JsonObjectPostRequest(Request.Method.POST, url,

		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					PromptUtil.showToast(mContext, jsonObject.getString("Message"));
					RefreshList(orderId);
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
		UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
		jor.setSendCookie(userInfoUtil.getCookie());
		// Relies on queue having been set by an earlier getView.
		queue.add(jor);
	}

	/**
	 * 取消订单刷新数据
	 */
	public void RefreshList(String oId) {
		// Removes only the first order whose id matches and then notifies the list; if none
		// matches, the list is unchanged and nothing is redrawn.
		datasize = orderdata.size();
		for (int i = 0; i < datasize; i++) {
			if (oId.equals(orderdata.get(i).getOrderId())) {
				orderdata.remove(i);
				datasize--;
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Initializes ShareSDK, builds a ShareObj whose listener toasts the outcome, and replaces
	 * sharePopupWindow with one whose platform callbacks each fill a ShareModel and share through
	 * shareObj. The link is the base address plus abc.aspx?id= and the order id, e.g. order id 25
	 * ends in abc.aspx?id=25.
	 */
	public void shareOrder(final String cargoName, final String orderid,
			final String address) {
		ShareSDK.initSDK(mContext);
		// 调用 ShareObj 对象
		shareObj = new ShareObj(mContext);
		shareObj.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});

		final String text = "小伙伴们,求帮忙顺路送一份" + cargoName;
		final String orderurl = "http://203.0.113.1/" + "abc.aspx?id="
				+ orderid;

		// 初始化分享popupwindow界面
		sharePopupWindow = new SharePopupWindow(mContext, new SharePopupWindow.sharepopupCallback() {

					@Override
					public void onWeixinFriendsClick() {
						// The WeChat callbacks use the request text as the title; the QQ callbacks
						// use a fixed title instead.
						model = new ShareModel();
						model.setText(text);
						model.setTextUrl(orderurl);
						model.setTitle(text);
						model.setTitleUrl(orderurl);
						model.setUrl(orderurl);
						model.setImageUrl(Contant.LogUrl);
						shareObj.initShareParams(model, mContext);
						shareObj.shareToWeiXinFriends();
						Log.i("info", "onWeixinFriendsClick");
					}

					@Override
					public void onWeixinFriendClick() {
						model = new ShareModel();
						model.setText(text);
						model.setTextUrl(orderurl);
						model.setTitle(text);
						model.setTitleUrl(orderurl);
						model.setUrl(orderurl);
						model.setImageUrl(Contant.LogUrl);
						shareObj.initShareParams(model, mContext);
						shareObj.shareToWeiXinFriend();
						Log.i("info", "onWeixinFriendClick");
					}

					@Override
					public void onQQzoneClick() {
						model = new ShareModel();
						model.setText(text);
						model.setTextUrl(orderurl);
						model.setTitle("顺路 不一样的互助平台");
						model.setTitleUrl(orderurl);
						model.setUrl(orderurl);
						model.setImageUrl(Contant.LogUrl);
						shareObj.initShareParams(model, mContext);
						shareObj.shareToQzone();
						Log.i("info", "onQQzoneClick");
					}

                    @Override
                    public void onQQfriendClick() {
                        model = new ShareModel();
                        model.setText(text);
                        model.setTextUrl(orderurl);
                        model.setTitle("顺路 不一样的互助平台");
                        model.setTitleUrl(orderurl);
                        model.setUrl(orderurl);
                        model.setImageUrl(Contant.LogUrl);
                        shareObj.initShareParams(model,mContext);
                        shareObj.shareToQQFriend();
                        Log.i("info", "onQQfriendClick");
                    }

					@Override
					public void onCancelClick() {
						// Only this callback dismisses the popup; the platform callbacks leave it
						// open.
						sharePopupWindow.dismiss();
					}
				});
	}

	/**
	 * 确认收货
	 */
	public void finishOrder(final String orderId) {
		// Builds the same request as cancleOrder but with bty pt. On a reply it toasts Message and
		// calls notifyDataSetChanged without changing orderdata, so rows rebind from the same
		// orders.
		Map<String, String> map = new HashMap<String, String>();

		map.put("app_btn", String.valueOf(new Random().nextInt()));
		map.put("type", "button");
		map.put("bty", "pt");
		map.put("id", "10000000" + orderId);
		Log.d("Cancle_orderId", orderId + "");
		String url = "http://203.0.113.1/";

		JsonObjectPostRequest jor = new JsonObjectPostRequest(Request.Method.POST, url,

		new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					PromptUtil.showToast(mContext, jsonObject.getString("Message"));
					notifyDataSetChanged();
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
		UserInfoUtil userInfoUtil = new UserInfoUtil(mContext);
		jor.setSendCookie(userInfoUtil.getCookie());
		queue.add(jor);
	}

}
