package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * The member's holding of one finance product (a CPDM entry), read with the keys PersonalAssetsVo
 * reads: SFJH "1" activated, ZHYE total, ZSY income, JJFE fund share, LCZH the bank account with
 * its balance KYYE and bank name YHMC.
 */
public class AssetsInfo implements Serializable {

	private int type;
	private boolean activated;
	private long totalAmount;
	private long income;
	private long fundShare;
	private String bankAccountNo;
	private long bankBalance;
	private String bankName;

	public AssetsInfo(int type, JsonObject json) {
		this.type = type;
		this.activated = "1".equals(json.optString("SFJH"));
		this.totalAmount = json.optLong("ZHYE");
		this.income = json.optLong("ZSY");
		this.fundShare = json.optLong("JJFE");
		this.bankAccountNo = json.optString("LCZH");
		this.bankBalance = json.optLong("KYYE");
		this.bankName = json.optString("YHMC");
	}

	public int getType() {
		return type;
	}

	public boolean isActivated() {
		return activated;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public long getIncome() {
		return income;
	}

	public long getFundShare() {
		return fundShare;
	}

	public String getBankAccountNo() {
		return bankAccountNo;
	}

	public long getBankBalance() {
		return bankBalance;
	}

	public String getBankName() {
		return bankName;
	}
}
