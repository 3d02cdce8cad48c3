/*
 * Holds one friend-to-friend transfer record built from a JSON object whose keys are abbreviated
 * field codes. The constructor fills every field at once, and each field is then exposed through a
 * plain getter and setter. The transfer time is cut to its first ten characters on the way in. The
 * checked flag is never read from JSON and changes only through its setter.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 通联好友转账信息
 * 
 *
 */
public class TransferOrder {
	private String fromAccountNo;// 支出银行编号
	private String toAccountNo;// 支入银行编号
	private String fromName;// 支出会员名称
	private String toName;// 支入会员名称
	private String orderNo;// 通联单据号
	private String transferNote;// 转账备注
	private String transferAmount;// 转账金额
	private String imageUrl;// 会员头像地址
	private String transferTime;// 转账时间

	/**
	 * 订单状态
	 */
	private Long orderStatus;

	/**
	 * Each new instance starts unchecked because the constructor never sets this field.
	 */
	private boolean checked = false;

	public TransferOrder(JsonObject m) {
		super();
		// Null or empty input skips every assignment, so the string fields and orderStatus stay
		// null rather than empty.
		if (!ObjectUtils.isEmpty(m)) {
			this.fromAccountNo = m.getString("ZCYHBH");
			this.toAccountNo = m.getString("ZRYHBH");
			this.fromName = m.getString("ZCHYMC");
			this.toName = m.getString("ZRHYMC");
			this.orderNo = m.getString("TLDD");
			this.transferNote = m.getString("ZZBZ");
			this.transferAmount = m.getString("ZZJE");
			// This field is read under a plain key, unlike the coded keys around it.
			this.imageUrl = m.getString("faceUrl");
			// Only this field is trimmed: a 19-character value keeps its characters 0 to 9.
			this.transferTime = truncateDate(m.getString("ZZSJ"));
			// Kept as a Long object rather than a long, so it can hold null.
			this.orderStatus = m.getLong("DDZT");
		}
	}

	public Long getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Long orderStatus) {
		this.orderStatus = orderStatus;
	}

	// 只保留日期部分（前10个字符）
	private String truncateDate(String date) {
		// Empty input gives "" rather than null, and a 7-character string is returned unchanged.
		return ObjectUtils.isEmpty(date) ? "" : date.length() >= 10 ? date.substring(0, 10) : date;
	}

	public String getFromAccountNo() {
		return fromAccountNo;
	}

	public void setFromAccountNo(String fromAccountNo) {
		this.fromAccountNo = fromAccountNo;
	}

	public String getToAccountNo() {
		return toAccountNo;
	}

	public void setToAccountNo(String toAccountNo) {
		this.toAccountNo = toAccountNo;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTransferNote() {
		return transferNote;
	}

	public void setTransferNote(String transferNote) {
		this.transferNote = transferNote;
	}

	public String getTransferAmount() {
		return transferAmount;
	}

	public void setTransferAmount(String transferAmount) {
		this.transferAmount = transferAmount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTransferTime() {
		return transferTime;
	}

	/**
	 * Stores the value as given, with no ten-character trim.
	 */
	public void setTransferTime(String transferTime) {
		this.transferTime = transferTime;
	}
}
