/*
 * Holds one transfer contact. setData fills it from a JSON entry, the getters are read-only, and a
 * showSign flag can be toggled by the screen.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One transfer contact (an LXRLB entry): contactType 1 a wallet user, 2 a bank card, 3 a wallet
 * user found by phone. id is the counterpart's member number.
 */
public class AdapterTransHistoryVo implements Serializable {

	/**
	 * Starts at 0, and setData also passes 0 as the default for LXLX.
	 */
	private Long contactType = 0L;
	private String id;
	private String userName;
	private String phone;
	private String headImgUrl;
	private String bankName;
	private String bankCode;
	private String accountNo;
	/**
	 * Never read from JSON; only setShowSign changes it.
	 */
	private boolean showSign;

	/**
	 * Overwrites every JSON-backed field, so calling it again replaces the whole contact but keeps
	 * showSign.
	 */
	public void setData(JsonObject json) {
		this.contactType = json.optLong("LXLX", 0L);
		this.id = json.optString("DFHY");
		this.userName = json.optString("DFMC");
		this.phone = json.optString("SJHM");
		this.headImgUrl = json.optString("TXDZ");
		this.bankName = json.optString("YHMC");
		this.bankCode = json.optString("YHDM");
		this.accountNo = json.optString("DFKH");
	}

	public Long getContactType() {
		return contactType;
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public boolean isShowSign() {
		return showSign;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}
}
