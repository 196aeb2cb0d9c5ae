package com.example.costbean;

import java.util.ArrayList;

/**
 * 省份：编号、名称及其下属城市
 */
public class Province {

	private String id;
	private String name;
	// 解析时直接往里添加城市
	private ArrayList<City> cities = new ArrayList<City>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<City> getCities() {
		return cities;
	}
}
