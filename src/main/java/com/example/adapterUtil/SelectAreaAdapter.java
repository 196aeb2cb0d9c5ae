package com.example.adapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;
import com.example.costbean.Area;

import java.util.ArrayList;

/**
 * 区域网格，选择由GridView的点击监听处理
 */
public class SelectAreaAdapter extends BaseAdapter {
	private Context mContext;
	// 保存传入的同一个列表，外部原地刷新
	private ArrayList<Area> areas;

	public SelectAreaAdapter(ArrayList<Area> areas, Context mContext) {
		this.areas = areas;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 区域编号含"-1"，用位置作为id
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.homefrag_selectarea_itemlayout, null);
		}
		TextView areaButton = (TextView) contentView.findViewById(R.id.selectAreaPopup_griditem);
		areaButton.setText(areas.get(position).getName());
		return contentView;
	}
}
