/*
 * Adapter over a list of orders that answers count, item and id straight from that list. It holds
 * the context and a row holder class with fields for the address, cargo, payment, time and button
 * views of an order row.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.costbean.OrderForm;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	private List<OrderForm> orderData;
	private Context context = null;

	public MyAdapter(List<OrderForm> orderData, Context context) {
		this.orderData = orderData;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orderData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Row ids are the order's own id rather than its position.
		return orderData.get(arg0).getId();
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		ViewHolder holder = null;
		if (arg1 == null) {
			holder = new ViewHolder();
		}
		return null;
	}

	/**
	 * Holds the views of one order row, including a distance field and the detail panel with its
	 * int state.
	 */
	class ViewHolder {
		public TextView toaddressTv;
		public TextView fromaddressTv;
		public TextView cargoTypeTv;
		public TextView pubtimeTv;
		public TextView cargoweightTv;
		public TextView tofromlengthTv;
		public TextView todestlengthTv;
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
		public int tag;
	}
}
