/*
 * Holds one order's details as a mutable bean on top of Baseinfo: trip type and times, start and
 * destination addresses, a note, the payment amount and score, cargo description, contact name and
 * phone, a head value, an order id, and order type and state. Each getter returns its field as
 * last set, and each setter stores its argument unchanged with no checks or conversion.
 */
package com.example.costbean;

/**
 * Silences the compiler's missing serialVersionUID warning for this class.
 */
@SuppressWarnings("serial")
public class OrderForm extends Baseinfo {
	
	private String type;
	private String time;
	private String appointment_time;
	private String startaddress;
	private String toaddress;
	private String important_info;
	/**
	 * Only paymoney and score are numeric. Until set they read as 0.0 and 0, while every String
	 * field reads null until its setter runs.
	 */
	private double paymoney;
	private int score;

	private String cargoname;
	/**
	 * Cargo value and weight are kept as text, so any parsing or unit handling happens in callers,
	 * not here.
	 */
	private String cargovalue;
	private String cargoweight;
	private String cargomethod;
	private String objectphone;
	private String objectname;
	private String head;
	private String orderId;
	
	/**
	 * Order type and state are free strings; nothing here limits them to a fixed set of values.
	 */
	private String orderType;
	private String orderState;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAppointment_time() {
		return appointment_time;
	}
	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}
	public String getStartaddress() {
		return startaddress;
	}
	public void setStartaddress(String startaddress) {
		this.startaddress = startaddress;
	}
	public String getToaddress() {
		return toaddress;
	}
	public void setToaddress(String toaddress) {
		this.toaddress = toaddress;
	}
	public String getImportant_info() {
		return important_info;
	}
	public void setImportant_info(String important_info) {
		this.important_info = important_info;
	}
	public double getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(double paymoney) {
		this.paymoney = paymoney;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getCargoname() {
		return cargoname;
	}
	public void setCargoname(String cargoname) {
		this.cargoname = cargoname;
	}
	public String getCargovalue() {
		return cargovalue;
	}
	public void setCargovalue(String cargovalue) {
		this.cargovalue = cargovalue;
	}
	public String getCargoweight() {
		return cargoweight;
	}
	public void setCargoweight(String cargoweight) {
		this.cargoweight = cargoweight;
	}
	public String getCargomethod() {
		return cargomethod;
	}
	public void setCargomethod(String cargomethod) {
		this.cargomethod = cargomethod;
	}
	public String getObjectphone() {
		return objectphone;
	}
	public void setObjectphone(String objectphone) {
		this.objectphone = objectphone;
	}
	public String getObjectname() {
		return objectname;
	}
	public void setObjectname(String objectname) {
		this.objectname = objectname;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	
}
