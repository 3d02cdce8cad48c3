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
	public final static int STATUS_TRANSACTION_ROW = 2;
	//交易类别
	private String transactionType;
	//医院名称
	private String hospitalName2;
	//交易时间
	private String transactionTime2;
	//消费金额
	private Long paymentAmount;
	//状态
	private int transactionTime;
	//类目
	private String category;
	//子类目
	private String subcategory;
	//明细
	private String detail;

	/**
	 * Fills only four fields. The int behind getStatus stays 0, and category, subcategory and
	 * detail stay null until their setters are called.
	 */
	public TransactionRecord3(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			transactionType = object.getString("JYLB");
			hospitalName2 = object.getString("YYMC");
			transactionTime2 = object.getString("JYSJ");
			paymentAmount = object.getLong("XFJE");
		}
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Backed by hospitalName2.
	 */
	public String getHospitalName() {
		return hospitalName2;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName2 = hospitalName;
	}

	/**
	 * Backed by the String field transactionTime2.
	 */
	public String getTransactionTime() {
		return transactionTime2;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime2 = transactionTime;
	}

	public Long getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(Long paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	/**
	 * Returns the int field transactionTime, which holds the status.
	 */
	public int getStatus() {
		return transactionTime;
	}

	public void setStatus(int status) {
		this.transactionTime = status;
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
