/*
 * Holds one order copied field by field from a JsonObject, mixing uppercase keys for the core
 * order data with camelCase keys for payment and member details. Numeric fields are primitive
 * longs read with getLong, and the rest are strings read with getString; nothing is derived or
 * validated. Two keys are read twice into differently typed fields, so the string and long views
 * of business type and category start from the same source.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

public class OrderInfo {

    private String orderType;

    /**
     * Text form of YWLX. businessTypeCode holds the same key read as a long, and the two can
     * differ only after one of their setters is called.
     */
    private String businessType;

    /**
     * Text form of YWZL; businessCode holds the same key read as a long.
     */
    private String businessCategory;

    private String createTime;

    private String orderNo;
    /**
     * Read from DDJE as a long, while OrderRecord keeps the same key as an unparsed string.
     */
    private long orderAmount;
    private long orderStatus;
    private long source;
    private String phone;
    private String tradeNote;
    //交易描述
    private String description;
    //支付成功时间
    private String payTime;
    //发货时间
    private String deliveryTime;
    //成交时间
    private String confirmTime;
    //支付方会员UUID
    private String memberUuid;
    private String targetUuid;
    /**
     * Filled from YWZL, the key also used for businessCategory, not from a separate code key.
     */
    private long businessCode;
    //支付方会员ID
    private long memberId;
    //支付方会员名称
    private String memberName;
    private long targetMemberId;
    //机构号
    private String orgNo;
    private String memberNo;
    private String counterparty;
    /**
     * Filled from YWLX, the key also used for businessType.
     */
    private long businessTypeCode;
    private String counterpartyName;
    //交易扩展信息
    private String extendInfo;
    //支付方IP地址
    private String memberIp;
    //商户系统订单号
    private String merchantOrderNo;
    private String orderName;
    //交易类型编号
    private long transactionType;
    //外部系统流水号
    private String outSerialNumber;
    //二维码标识
    private String qrCode;
    //银行名称
    private String bankName;

    

	/**
	 * There is no emptiness check, so json must be non-null. Every key is read whether or not the
	 * response contains it, and the long fields take whatever getLong returns for a missing key.
	 */
	public OrderInfo(JsonObject json) {
		createTime = json.getString("SCSJ");
		orderNo = json.getString("DDBH");
		orderAmount = json.getLong("DDJE");
		orderStatus = json.getLong("DDZT");
		// source and phone come from lowercase keys, unlike the uppercase order keys above.
		source = json.getLong("source");
		phone = json.getString("phone");
		tradeNote = json.getString("JYBZ");
		
		// These three strings share keys with later long reads: YWLX and YWZL are read again below
		// into businessTypeCode and businessCode.
		orderType = json.getString("DDLX");
		businessType = json.getString("YWLX");
		businessCategory = json.getString("YWZL");
		
		// From here on the keys are camelCase names, except YWZL, DFHY, YWLX and DFMC.
		description = json.getString("description");
		payTime = json.getString("payTime");
		deliveryTime = json.getString("deliveryTime");
		confirmTime = json.getString("confirmTime");
		memberUuid = json.getString("memberUuid");
		targetUuid = json.getString("targetUuid");
		businessCode = json.getLong("YWZL");
		memberId = json.getLong("memberId");
		memberName = json.getString("memberName");
		targetMemberId = json.getLong("targetMemberId");
		orgNo = json.getString("orgNo");
		memberNo = json.getString("memberNo");
		counterparty = json.getString("DFHY");
		businessTypeCode = json.getLong("YWLX");
		counterpartyName = json.getString("DFMC");
		extendInfo = json.getString("extendInfo");
		memberIp = json.getString("memberIp");
		merchantOrderNo = json.getString("merchantOrderNo");
		orderName = json.getString("orderName");
		transactionType = json.getLong("transactionType");
		outSerialNumber = json.getString("outSerialNumber");
		qrCode = json.getString("qrCode");
		bankName = json.getString("bankName");
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessCategory() {
		return businessCategory;
	}

	public void setBusinessCategory(String businessCategory) {
		this.businessCategory = businessCategory;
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

	/**
	 * Amount exactly as read from DDJE, with no unit conversion applied here.
	 */
	public long getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(long orderAmount) {
		this.orderAmount = orderAmount;
	}

	public long getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(long orderStatus) {
		this.orderStatus = orderStatus;
	}

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTradeNote() {
		return tradeNote;
	}

	public void setTradeNote(String tradeNote) {
		this.tradeNote = tradeNote;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getMemberUuid() {
		return memberUuid;
	}

	public void setMemberUuid(String memberUuid) {
		this.memberUuid = memberUuid;
	}

	public String getTargetUuid() {
		return targetUuid;
	}

	public void setTargetUuid(String targetUuid) {
		this.targetUuid = targetUuid;
	}

	/**
	 * Returns the YWZL value as a number; getBusinessCategory gives the same key as text.
	 */
	public long getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(long businessCode) {
		this.businessCode = businessCode;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public long getTargetMemberId() {
		return targetMemberId;
	}

	public void setTargetMemberId(long targetMemberId) {
		this.targetMemberId = targetMemberId;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getMemberNo() {
		return memberNo;
	}

	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}

	public String getCounterparty() {
		return counterparty;
	}

	public void setCounterparty(String counterparty) {
		this.counterparty = counterparty;
	}

	/**
	 * Returns the YWLX value as a number; getBusinessType gives the same key as text.
	 */
	public long getBusinessTypeCode() {
		return businessTypeCode;
	}

	public void setBusinessTypeCode(long businessTypeCode) {
		this.businessTypeCode = businessTypeCode;
	}

	public String getCounterpartyName() {
		return counterpartyName;
	}

	public void setCounterpartyName(String counterpartyName) {
		this.counterpartyName = counterpartyName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	public String getMemberIp() {
		return memberIp;
	}

	public void setMemberIp(String memberIp) {
		this.memberIp = memberIp;
	}

	public String getMerchantOrderNo() {
		return merchantOrderNo;
	}

	public void setMerchantOrderNo(String merchantOrderNo) {
		this.merchantOrderNo = merchantOrderNo;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public long getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(long transactionType) {
		this.transactionType = transactionType;
	}

	public String getOutSerialNumber() {
		return outSerialNumber;
	}

	public void setOutSerialNumber(String outSerialNumber) {
		this.outSerialNumber = outSerialNumber;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

}
