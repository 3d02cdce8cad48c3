/*
 * Carries one invoice record, filled from a JSON entry in the constructor. Each field is read
 * under a key equal to its name. Every field except compName can later be changed through a
 * setter.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One invoice record (a JLLB entry): type "1" real time, "3" by appointment; isVAT "1" a special VAT invoice.
 */
public class KpRecordVo implements Serializable {

	/**
	 * type and isVAT stay strings, so callers compare them with "1" or "3" rather than with
	 * numbers.
	 */
	private String type;
	private String compId;
	private String compName;
	private String merchantName;
	private String crtTime;
	private String revStartTime;
	private String isVAT;

	public KpRecordVo(JsonObject json) {
		this.type = json.optString("type");
		this.compId = json.optString("compId");
		this.compName = json.optString("compName");
		this.merchantName = json.optString("merchantName");
		// Both times are kept exactly as received; nothing here parses or checks their format.
		this.crtTime = json.optString("crtTime");
		this.revStartTime = json.optString("revStartTime");
		this.isVAT = json.optString("isVAT");
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getCompName() {
		return compName;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getCrtTime() {
		return crtTime;
	}

	public void setCrtTime(String crtTime) {
		this.crtTime = crtTime;
	}

	public String getRevStartTime() {
		return revStartTime;
	}

	public void setRevStartTime(String revStartTime) {
		this.revStartTime = revStartTime;
	}

	public String getIsVAT() {
		return isVAT;
	}

	public void setIsVAT(String isVAT) {
		this.isVAT = isVAT;
	}
}
