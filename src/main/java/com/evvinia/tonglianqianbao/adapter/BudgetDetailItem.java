package com.evvinia.tonglianqianbao.adapter;

import java.io.Serializable;

/**
 * One row of a budget detail list (TradeListAdapter): a month header (type 1, month "MM月") or a
 * trade of the wallet (type 0) or of another account (type 2). value is the trade date JYRQ and
 * time its time JYSJ; amount and balance are in fen, or in points when integer is set.
 */
public class BudgetDetailItem implements Serializable {

	private int type;
	private String month;
	private String label;
	private String orderNo;
	private String value;
	private String time;
	private String remarks;
	private String balance;
	private String amount;
	private boolean integer;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public boolean isInteger() {
		return integer;
	}

	public void setInteger(boolean integer) {
		this.integer = integer;
	}
}
