/*
 * Holds finance and consumption limits read from JSON: for each side, a level, a current amount
 * and a lower and an upper bound. The fields are primitives that start at 0 and are replaced only
 * by the constructor or the setters.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 额度信息实体类
 * 
 * @ClassName: LimitInfo
 */
public class LimitInfo {
	/**
	 * These defaults of 0 remain when the constructor gets an empty object.
	 */
	private int financeLevel = 0; // 理财等级
	private int consumeLevel = 0; // 消费等级
	private long financeAmount = 0; // 理财金额
	private long consumeAmount = 0; // 消费金额
	/**
	 * No check ties financeMin, financeMax and financeAmount together. For example, LCXX 100 and
	 * LCSX 50 are stored exactly as given.
	 */
	private long financeMin = 0; // 理财下限
	private long financeMax = 0; // 理财上限
	/**
	 * The consumption bounds follow the same pattern as the finance pair and are read from XFXX
	 * and XFSX.
	 */
	private long consumeMin = 0; // 消费下限
	private long consumeMax = 0; // 消费上限

	/**
	 * Each key is read without a fallback, and the results are stored into primitive fields.
	 */
	public LimitInfo(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			financeLevel = object.getInt("LCDJ");
			consumeLevel = object.getInt("XFDJ");
			financeAmount = object.getLong("LCJE");
			consumeAmount = object.getLong("XFJE");
			financeMin = object.getLong("LCXX");
			financeMax = object.getLong("LCSX");
			consumeMin = object.getLong("XFXX");
			consumeMax = object.getLong("XFSX");
		}
	}

	public int getFinanceLevel() {
		return financeLevel;
	}

	public void setFinanceLevel(int financeLevel) {
		this.financeLevel = financeLevel;
	}

	public int getConsumeLevel() {
		return consumeLevel;
	}

	public void setConsumeLevel(int consumeLevel) {
		this.consumeLevel = consumeLevel;
	}

	public long getFinanceAmount() {
		return financeAmount;
	}

	public void setFinanceAmount(long financeAmount) {
		this.financeAmount = financeAmount;
	}

	public long getConsumeAmount() {
		return consumeAmount;
	}

	public void setConsumeAmount(long consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public long getFinanceMin() {
		return financeMin;
	}

	public void setFinanceMin(long financeMin) {
		this.financeMin = financeMin;
	}

	public long getFinanceMax() {
		return financeMax;
	}

	public void setFinanceMax(long financeMax) {
		this.financeMax = financeMax;
	}

	public long getConsumeMin() {
		return consumeMin;
	}

	public void setConsumeMin(long consumeMin) {
		this.consumeMin = consumeMin;
	}

	public long getConsumeMax() {
		return consumeMax;
	}

	public void setConsumeMax(long consumeMax) {
		this.consumeMax = consumeMax;
	}
}
