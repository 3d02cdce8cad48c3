/*
 * Keeps the time and amount strings of one card balance entry, read from a JSON object; both stay
 * null when the input is empty.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 通联卡余额记录
 * 
 */
public class BalanceRecord {
	private String balanceTime;
	private String balanceAmount;

	public BalanceRecord(JsonObject m) {
		super();
		if (!ObjectUtils.isEmpty(m)) {
			this.balanceTime = m.getString("SYSJ");
			// The amount is kept as text, not parsed into a number.
			this.balanceAmount = m.getString("SYJE");
		}
	}

	public String getBalanceTime() {
		return balanceTime;
	}

	public void setBalanceTime(String balanceTime) {
		this.balanceTime = balanceTime;
	}

	public String getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(String balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

}
