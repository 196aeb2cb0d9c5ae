package com.example.costbean;

import java.util.ArrayList;

/**
 * 城市：编号、名称及其下属区域
 */
public class City {

	private String id;
	private String name;
	// 解析时直接往里添加区域
	private ArrayList<Area> areas = new ArrayList<Area>();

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

	public ArrayList<Area> getAreas() {
		return areas;
	}
}
