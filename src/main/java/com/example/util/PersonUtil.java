package com.example.util;

import java.io.Serializable;
import java.util.Map;

/**
 * 发布订单三步之间传递的订单草稿
 */
@SuppressWarnings("serial")
public class PersonUtil implements Serializable {

	// 保存传入的同一个map，不复制：之后往map里填的值都会带过去
	private Map<String, String> map;

	public PersonUtil(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
