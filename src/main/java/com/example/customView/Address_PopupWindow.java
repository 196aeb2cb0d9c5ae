/*
 * Shows a popup for picking an address through three linked spinners for province, city and area,
 * plus a street text field, all fed from the Province list given to the constructor. The spinners'
 * adapters are backed by the provinces, cities and areas name lists. A selection refreshes each
 * lower level by clearing and refilling its list and notifying its adapter. The parallel allCities
 * and allAeas object lists are rebuilt so ids can be looked up through XmlUtils. The OK button
 * records the choice in an Address and calls the callback's finish, while getAddress returns the
 * choice as a map.
 */
package com.example.customView;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.baidu.navisdk.R;
import com.example.costbean.Address;
import com.example.costbean.Area;
import com.example.costbean.City;
import com.example.costbean.Province;
import com.example.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Address_PopupWindow extends PopupWindow implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	private Context mContext;
	private View popupWindow;
	private int mScreenWidth;

	private int mScreenHeight;

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner areaSpinner;
	private EditText et_street;
	private Button btn_ok;

	private ArrayAdapter<String> provinceAdapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> areaAdapter;

	private List<String> provinces = new ArrayList<String>();
	private List<String> cities = new ArrayList<String>();
	private List<String> areas = new ArrayList<String>();

	/**
	 * Position i in the province spinner matches index i here, because getProvince copies names in
	 * this list's order.
	 */
	private ArrayList<Province> allProvinces;// 所有省份
	private ArrayList<City> allCities = new ArrayList<City>();// 所有城市
	private ArrayList<Area> allAeas = new ArrayList<Area>();// 所有区域

	private String pName;
	private String cName;
	private String aName;
	private String cID;
	private String aID;
	private String address;
	private String streetName;
	private Map<String, String> addMap = new HashMap<String, String>();

	private Handler handler;
	private Address selectAddress;

	private AddressPopCallBack callBack;

	/**
	 * 
	 * @param mContext
	 *            上下文
	 * @param allProvinces
	 *            封装了所有省市区等信息
	 * @param callBack
	 *            点击确认后的回掉
	 */
	public Address_PopupWindow(Context mContext,
			ArrayList<Province> allProvinces, AddressPopCallBack callBack) {
		this.mContext = mContext;
		this.allProvinces = allProvinces;
		this.callBack = callBack;
		initLayout();
	}

	public void initLayout() {
		popupWindow = LayoutInflater.from(mContext).inflate(R.layout.nsdk_layout_rg_hud_view, null);

		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		setContentView(popupWindow);// 设置View
		setWidth(mScreenWidth);// 设置ViewWidth
		// The popup spans the full screen width and two fifths of its height; for example, 1920 px
		// tall gives 768 px.
		setHeight(mScreenHeight * 2 / 5);// 设置View
		setFocusable(true);// 设置View能够接听事件
		setOutsideTouchable(true);// 设置View能够在外部区域当即
		update();// 刷新Window状态
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);

		et_street = (EditText) popupWindow.findViewById(com.example.a_pro_shunlu.R.id.et_street);
		btn_ok = (Button) popupWindow.findViewById(com.example.a_pro_shunlu.R.id.btn_ok);
		provinceSpinner = (Spinner) popupWindow.findViewById(com.example.a_pro_shunlu.R.id.spi_province);
		citySpinner = (Spinner) popupWindow.findViewById(com.example.a_pro_shunlu.R.id.spi_city);
		areaSpinner = (Spinner) popupWindow.findViewById(com.example.a_pro_shunlu.R.id.spi_area);

		provinceAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, provinces);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cityAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, cities);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		areaAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, areas);
		areaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		provinceSpinner.setAdapter(provinceAdapter);
		citySpinner.setAdapter(cityAdapter);
		areaSpinner.setAdapter(areaAdapter);

		// The adapter works on the provinces list itself, so names are added to that same list and
		// the adapter is told to redraw. Assigning a new list to the field would leave the spinner
		// showing the old one.
		provinces.addAll(getProvince());
		provinceAdapter.notifyDataSetChanged();

		provinceSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);
		areaSpinner.setOnItemSelectedListener(this);

		btn_ok.setOnClickListener(this);
	}

	/**
	 * 初始化省市区选择/不调用这个方法spinner默认位于第一个选项
	 * 
	 * @param provincelist
	 */
	public void innitSelect(ArrayList<Province> provincelist) {

		// Preselects the province 广东 and the city 深圳 by looking up their indexes. Cities and areas
		// are appended to their lists without clearing them first.
		allCities = XmlUtils.getCitiesForProvince("广东", provincelist);
		cities.addAll(getCites("广东"));
		areas.addAll(getAreas("深圳"));
		provinceSpinner.setSelection(
				XmlUtils.getProvinceIndex(allProvinces, "广东"), true);
		citySpinner.setSelection(XmlUtils.getCityIndex(allCities, "深圳"), true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// 省
		case com.example.a_pro_shunlu.R.id.spi_province:
			// 获取省份名称
			pName = provinces.get(position);
			// 刷新城市数组
			cities.clear();
			// getCites also replaces allCities as a side effect, and getAreas below reads
			// allCities, so the cities must be refreshed before the areas.
			cities.addAll(getCites(pName));
			// 刷新所有城市大小
			allCities.clear();
			allCities.addAll(XmlUtils.getCitiesForProvince(pName, allProvinces));
			// 刷新改变城市spinner
			cityAdapter.notifyDataSetChanged();
			// 设置spinner选项为第一个
			citySpinner.setSelection(0, true);
			// 获取默认的城市名称
			cName = citySpinner.getSelectedItem().toString();

			// 刷新地区数组
			areas.clear();
			areas.addAll(getAreas(cName));
			// 刷新所有区域大小
			allAeas.clear();
			allAeas.addAll(XmlUtils.getAllarea(cName, allCities));
			// 刷新改变区域spinner
			areaAdapter.notifyDataSetChanged();
			// 设置spinner选项为第一个
			areaSpinner.setSelection(0, true);
			// 获取默认的地区名称
			aName = areaSpinner.getSelectedItem().toString();
			// 获取对应的Id
			cID = XmlUtils.getCityId(allCities, cName);
			aID = XmlUtils.getAreaId(allAeas, aName);
			break;

		// 市
		case com.example.a_pro_shunlu.R.id.spi_city:
			// Changing city leaves the province and allCities as they are and redoes only the area
			// level, with the same steps as the province case.
			cName = cities.get(position);

			areas.clear();
			areas.addAll(getAreas(cName));
			// 刷新所有区域大小
			allAeas.clear();
			allAeas.addAll(XmlUtils.getAllarea(cName, allCities));
			// 刷新改变区域spinner
			areaAdapter.notifyDataSetChanged();
			// 设置spinner选项为第一个
			areaSpinner.setSelection(0, true);
			// 获取默认的地区名称
			aName = areaSpinner.getSelectedItem().toString();
			// 获取对应的Id
			cID = XmlUtils.getCityId(allCities, cName);
			aID = XmlUtils.getAreaId(allAeas, aName);
			break;

		// 区
		case com.example.a_pro_shunlu.R.id.spi_area:
			// An area change only updates the area name and id; no lower level depends on it.
			aName = areas.get(position);
			aID = XmlUtils.getAreaId(allAeas, aName);
			break;
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.a_pro_shunlu.R.id.btn_ok:
			// The choice is copied into a new Address kept in selectAddress. finish itself carries
			// no data, so the callback learns nothing about the selection from the call.
			selectAddress = new Address();

			selectAddress.setCurrProvince(pName);
			selectAddress.setCurrCity(cName);
			selectAddress.setCurrCityId(cID);
			selectAddress.setCurrArea(aName);
			selectAddress.setCurrAreaId(aID);
			selectAddress.setStreet(et_street.getText().toString());
			callBack.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取所有省份名称用来填充省份spinner
	 * 
	 * @return
	 */
	public List<String> getProvince() {
		List<String> list = new ArrayList<String>();
		for (Province p : allProvinces) {
			list.add(p.getName());
		}
		return list;
	}

	/**
	 * 获取所有城市名称用来城市spinner
	 * 
	 * @param pName
	 * @return
	 */
	public List<String> getCites(String pName) {
		List<String> list = new ArrayList<String>();
		// Assigns the matched cities to allCities as well as returning their names, so any call
		// changes the list that getAreas and the id lookups use.
		allCities = XmlUtils.getCitiesForProvince(pName, allProvinces);
		for (City c : allCities) {
			list.add(c.getName());
		}
		return list;
	}

	/**
	 * 获取城市下的所有地区
	 * 
	 * @param cName
	 * @return
	 */
	public List<String> getAreas(String cName) {
		List<String> list = new ArrayList<String>();
		allAeas = XmlUtils.getAllarea(cName, allCities);
		for (Area a : allAeas) {
			list.add(a.getName());
		}
		return list;
	}

	/**
	 * 获取所选的地址信息
	 * 
	 * @return
	 */
	public Map<String, String> getAddress() {
		Map<String, String> addressMap = new HashMap<String, String>();
		streetName = et_street.getText().toString();
		// Joins the four parts with no separator; for example, A, B, C and D give ABCD. A level
		// never selected is null, and Java concatenation writes it as the text null.
		address = pName + cName + aName + streetName;
		addressMap.put("address", address);
		addressMap.put("cName", cName);
		addressMap.put("cID", cID);
		addressMap.put("aName", aName);
		addressMap.put("aID", aID);
		return addressMap;
	}

	/**
	 * Implemented by the caller to learn that OK was pressed. It is called after the Address is
	 * filled.
	 */
	public interface AddressPopCallBack {
		public void finish();
	}

}
