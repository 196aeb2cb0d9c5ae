package com.example.adapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.a_pro_shunlu.R;
import com.example.costbean.City;

import java.util.ArrayList;

/**
 * 城市网格，选择由GridView的点击监听处理
 */
public class SelectCityAdapter extends BaseAdapter {
	private Context mContext;
	// 保存传入的同一个列表，外部原地刷新
	private ArrayList<City> cities;

	public SelectCityAdapter(ArrayList<City> cities, Context mContext) {
		this.cities = cities;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.selectcity_itemlayout, null);
		}
		TextView cityButton = (TextView) contentView.findViewById(R.id.citybutton);
		cityButton.setText(cities.get(position).getName());
		return contentView;
	}
}
