package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One bar of a bill category's histogram: a date (JYRQ) and its amount (JYJE), from a ZTLB entry.
 */
public class BillCountDataBarVo implements Serializable {

	private String date;

	private long money;

	public BillCountDataBarVo(JsonObject mJsonObject) {
		this.date = mJsonObject.getString("JYRQ");
		this.money = mJsonObject.getLong("JYJE");
	}

	public String getDate() {
		return date;
	}

	public long getMoney() {
		return money;
	}
}
