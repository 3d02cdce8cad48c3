/*
 * Holds one order row copied from a JsonObject, with every value, including amount and status,
 * kept as an unconverted string. The constructor does no emptiness check and no derivation, so
 * getters return exactly what was read or what a setter stored.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

public class OrderRecord {

	private String createTime;
	private String orderNo;
	/**
	 * Kept as the raw DDJE text. OrderInfo reads the same key as a long, so any arithmetic here
	 * needs a parse by the caller.
	 */
	private String orderAmount;
	/**
	 * Raw DDZT text, not converted to a number, so comparisons must be made as strings.
	 */
	private String orderStatus;
	private String payTime;
	private String userIp;
	private String userName;
	private String businessType;
	private String bankCode;
	private String userNo;
	private String institutionNo;
	private String confirmTime;

	/**
	 * json must be non-null, since there is no emptiness check; each field takes getString of its
	 * key directly.
	 */
	public OrderRecord(JsonObject json) {
		createTime = json.getString("SCSJ");
		orderNo = json.getString("DDBH");
		orderAmount = json.getString("DDJE");
		orderStatus = json.getString("DDZT");
		// ZFSJ and QRSJ here are different keys from the payTime and confirmTime keys OrderInfo
		// reads.
		payTime = json.getString("ZFSJ");
		userIp = json.getString("YHIP");
		userName = json.getString("YHMC");

		businessType = json.getString("YWLX");
		bankCode = json.getString("BKDM");
		userNo = json.getString("YHBH");
		institutionNo = json.getString("JGBH");
		confirmTime = json.getString("QRSJ");
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getUserIp() {
		return userIp;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getInstitutionNo() {
		return institutionNo;
	}

	public void setInstitutionNo(String institutionNo) {
		this.institutionNo = institutionNo;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

}
