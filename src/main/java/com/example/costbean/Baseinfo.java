package com.example.costbean;

import java.io.Serializable;

/**
 * 订单、闲置、说说的公共信息：编号、姓名、电话
 */
@SuppressWarnings("serial")
public class Baseinfo implements Serializable {

	private long id;
	private String name;
	private String phone;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
