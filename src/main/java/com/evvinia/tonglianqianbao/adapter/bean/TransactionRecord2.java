/*
 * Parses one trade record from a JSON object into fields. It also carries several purely local
 * fields (typeCode, summary, both extra-info strings and the selection flag) that the constructor
 * never touches and only setters change. When the input is empty, the JSON-backed fields stay
 * null.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 交易记录对象
 * 
 */
public class TransactionRecord2 {
	/**
	 * typeCode starts at 0, which matches neither of these constants until setTypeCode is called.
	 */
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;

	private String accountNo;// 通联卡号
	private Long amount;// 金额
	private String tradeType;// 交易类型
	private String tradeName;// 交易名称
	private String shopName;// 门店名称
	private String tradeStatus;// 交易状态
	private String tradeTime;// 交易时间
	private int typeCode;// 本地保存的类型代码，和服务器无关
	private String summary;
	private String extraInfo;
	private String extraInfo2;
	/**
	 * Defaults to false and is not read from JSON; it changes only through setSelected.
	 */
	private boolean selected;// 是否选中

	public TransactionRecord2(JsonObject m) {
		super();
		if (!ObjectUtils.isEmpty(m)) {
			this.accountNo = m.getString("TLKH");
			// The amount is stored as a boxed Long, unlike the string amounts in most other beans
			// here, so it is null when the input is empty.
			this.amount = m.getLong("JYJE");
			this.tradeType = m.getString("JYLX");
			this.tradeName = m.getString("JYMC");
			this.shopName = m.getString("SHMC");
			this.tradeStatus = m.getString("JYZT");
			this.tradeTime = m.getString("JYSJ");
		}
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public Long getAmount() {
		return amount;
	}

	/**
	 * Accepts null, which getAmount then returns as is.
	 */
	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * summary and the two extra-info strings are null until their setters run.
	 */
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getExtraInfo2() {
		return extraInfo2;
	}

	public void setExtraInfo2(String extraInfo2) {
		this.extraInfo2 = extraInfo2;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
