/*
 * Holds four bank-card display strings (the bank name, two image addresses and a watermark
 * address) read from a JSON object by fixed keys; an empty object leaves each field as the empty
 * string.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 银行卡信息对象
 *
 */
public class BankCardInfo {
	public String bankName = "";// 银行名称 BKMC
	public String frontImageUrl = "";// TPDZ
	public String backImageUrl = "";// TZDZ
	public String watermarkUrl = "";// TSWA

	public BankCardInfo(JsonObject json) {
		if (ObjectUtils.isEmpty(json)) {
			return;
		}

		bankName = json.getString("BKMC");
		frontImageUrl = json.getString("TPDZ");
		backImageUrl = json.getString("TZDZ");
		watermarkUrl = json.getString("TSWA");
	}
}
