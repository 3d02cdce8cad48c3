/*
 * Holds one invoicing company, parsed from JSON only in the constructor and exposed through
 * getters alone.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One company that issues invoices (a JLLB entry); merchantClass 1 to 5 is its star grade.
 */
public class SupportCompanyVo implements Serializable {

	private String merchantName;
	private String merchantAddress;
	private String merchantPhone;
	private int merchantClass;

	public SupportCompanyVo(JsonObject json) {
		this.merchantName = json.optString("merchantName");
		this.merchantAddress = json.optString("merchantAddress");
		this.merchantPhone = json.optString("merchantPhone");
		// Defaults to 0 when absent, which lies outside the 1 to 5 grades, so callers drawing
		// stars can receive 0.
		this.merchantClass = json.optInt("merchantClass", 0);
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public String getMerchantPhone() {
		return merchantPhone;
	}

	public int getMerchantClass() {
		return merchantClass;
	}
}
