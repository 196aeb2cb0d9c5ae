/*
 * Shows provinces as a list of radio buttons with at most one checked, and each click reloads the
 * shared city list for the chosen province into a city grid. The checked state is kept in
 * radiostate, keyed by position text such as "3", not in the recycled views. Because of that,
 * getView rebuilds each button's state from the map every time a row is bound.
 */
package com.example.adapterUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.example.a_pro_shunlu.R;
import com.example.costbean.City;
import com.example.costbean.Province;
import com.example.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectProvinceAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Province> provinces;
	// 用来控制RadioButton的选中状态
	private HashMap<String, Boolean> radiostate = new HashMap<String, Boolean>();

	private SelectCityAdapter cityAdapter;
	private GridView citygGrid;
	/**
	 * This is the same list object the caller passed in, and onRefreshAdapter empties and refills
	 * it in place, so the caller's reference sees the new cities.
	 */
	private ArrayList<City> cities;

	public SelectProvinceAdapter(ArrayList<Province> provinces,
			Context mContext, GridView citygGrid, SelectCityAdapter cityAdapter,
			ArrayList<City> cities) {
		this.provinces = provinces;
		this.mContext = mContext;
		this.citygGrid = citygGrid;
		this.cityAdapter = cityAdapter;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The province id must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		return Integer.parseInt(provinces.get(position).getId());
	}

	public View getView(final int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.selectprovince_itemlayout, null);
			viewHolder.tag = false;
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
			viewHolder.tag = false;
		}
		final Province province = provinces.get(position);
		final RadioButton radio = (RadioButton) contentView
				.findViewById(R.id.provincebutton);
		viewHolder.privinceButton = radio;
		viewHolder.privinceButton.setText(province.getName());
		viewHolder.privinceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重置，确保最多只有一项被选中
				for (String key : radiostate.keySet()) {
					radiostate.put(key, false);

				}
				// After the reset only the clicked position can hold true: clicking position 3
				// stores "3" as true and leaves every other stored key false.
				radiostate.put(String.valueOf(position), radio.isChecked());
				// Rebinding the visible rows makes the button that was checked before read false
				// from the map and uncheck.
				SelectProvinceAdapter.this.notifyDataSetChanged();
				String provincename = provinces.get(position).getName();
				onRefreshAdapter(provincename, provinces);
			}
		});

		Boolean tag = viewHolder.tag;

		// The first time position 0 is bound it has no entry, so it is checked by default and
		// stored as true. Once a click has stored false for it, it takes the else branch.
		if (radiostate.get(String.valueOf(position)) == null
				&& position == 0) {
			Boolean chackstate = false;
			if (position == 0) {
				chackstate = true;
			}
			radiostate.put(String.valueOf(position), chackstate);
			viewHolder.privinceButton.setChecked(chackstate);

		} else {
			Boolean chackstate = false;
			if (radiostate.get(String.valueOf(position)) != null
					&& radiostate.get(String.valueOf(position))) {
				if (radiostate.get(String.valueOf(position))) {
					chackstate = true;
				}
			} else {
				// Positions other than 0 that are bound for the first time are recorded as
				// unchecked.
				radiostate.put(String.valueOf(position), chackstate);
			}
			viewHolder.privinceButton.setChecked(chackstate);
		}

		return contentView;
	}

	class ViewHolder {
		public RadioButton privinceButton;
		public boolean tag;
	}

	private void onRefreshAdapter(String prvinceName,
			ArrayList<Province> provinces) {

		cities.clear();
		cities.addAll(XmlUtils.getCitiesForProvince(prvinceName, provinces));
		// A new adapter replaces the one in the cityAdapter field and is attached to the grid, so
		// the adapter the constructor received is no longer the grid's.
		cityAdapter = new SelectCityAdapter(cities, mContext);
		citygGrid.setAdapter(cityAdapter);
		cityAdapter.notifyDataSetChanged();
	}
}
