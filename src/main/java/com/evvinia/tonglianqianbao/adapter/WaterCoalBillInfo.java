/*
 * Holds one bill-collection entry. The code is given at construction, while item id, provider,
 * balance, status, business type, name and account number are set later; all are kept as strings.
 * Getters and setters read and write the fields directly with no checks, and
 * WaterCoalMorePayAdapter reads the code, name and account number to draw each row.
 */
package com.evvinia.tonglianqianbao.adapter;

/**
 * 代收账单信息实体
 * 
 */
public class WaterCoalBillInfo  {

	private String itemId;

	private String provider;

	private String balance;

	private String status;

	private String code;   	   		

	private String bizType;

	private String name;

	private String accountNo;   	  //账号

	/**
	 * Only the code is set; every other field stays null until its setter is called.
	 */
	public WaterCoalBillInfo(String code) {
		super();
		this.code = code;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
}
