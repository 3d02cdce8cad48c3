/*
 * Holds one order summary read from six JSON keys, with getters and setters that only store and
 * return the values.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

/**
 * 订单摘要对象
 *
 */
public class OrderSummary {
	private String orderName;// 订单名称 DDMC
	private long orderAmount;// 订单金额 DDJE
	private String orderTime;// 订单时间 DDSJ
	private String orderStatus;// 订单状态 DDZT
	/**
	 * Comes ready-made from DDZTMC; nothing here derives it from orderStatus.
	 */
	private String orderStatusName;// 订单状态名称 DDZTMC
	private String orderAlias;// 订单昵称 DDYM

	/**
	 * There is no empty check, so json must be non-null. Each value is stored exactly as read,
	 * with the amount taken through getLong.
	 */
	public OrderSummary(JsonObject json) {
		orderName = json.getString("DDMC");
		orderAmount = json.getLong("DDJE");
		orderTime = json.getString("DDSJ");
		orderStatus = json.getString("DDZT");
		orderStatusName = json.getString("DDZTMC");
		orderAlias = json.getString("DDYM");
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public long getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(long orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public String getOrderAlias() {
		return orderAlias;
	}

	public void setOrderAlias(String orderAlias) {
		this.orderAlias = orderAlias;
	}
}
