/*
 * Holds one transaction record parsed from JSON. The constructor reads only the transaction type,
 * hospital name, time and payment amount. Status, category, subcategory and detail start unset and
 * are filled through their setters.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * @ClassName: TransactionRecord3
 */
public class TransactionRecord3 {
	/**
	 * The two values of status: a month summary row and a transaction row.
	 */
	public final static int STATUS_MONTH_ROW = 1;
	/**
	 * The constructor never sets status, so it starts at 0 and matches neither STATUS_MONTH_ROW
	 * (1) nor STATUS_TRANSACTION_ROW (2) until setStatus is called.
	 */
	public final static int STATUS_TRANSACTION_ROW = 2;
	//交易类别
	private String transactionType;
	//医院名称
	private String hospitalName;
	//交易时间
	private String transactionTime;
	//消费金额
	private Long paymentAmount;
	//状态
	private int status;
	//类目
	private String category;
	//子类目
	private String subcategory;
	//明细
	private String detail;

	/**
	 * For an empty object nothing is assigned, so every getter returns null except getStatus,
	 * which returns 0.
	 */
	public TransactionRecord3(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			transactionType = object.getString("JYLB");
			hospitalName = object.getString("YYMC");
			transactionTime = object.getString("JYSJ");
			// The amount is read as a boxed Long, so it can be null.
			paymentAmount = object.getLong("XFJE");
		}
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public Long getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(Long paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The value is not checked against the two status constants, so any int is stored as given.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	
}
