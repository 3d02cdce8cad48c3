/*
 * Holds one product purchase record read from nine JSON keys and exposed through plain getters and
 * setters; nothing here interprets the stored codes or dates.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 产品购买记录对象
 *
 */
public class ProductPurchase {
	private String productCode;// 产品代码 CPDM
	private String productName;// 产品名称 CPMC
	/**
	 * A long read with getLong, like expectedIncome, so these amounts are whole numbers with no
	 * fractional part.
	 */
	private long purchaseAmount;// 购买金额 GMJE
	private String purchaseDate;// 购买日期 GMRQ
	private String expiryDate;// 到期日期 DQRQ
	/**
	 * Kept as the raw code; this class provides no mapping from it to text.
	 */
	private String expiryStatus;// 到期状态 DQZT
	private String redemptionOrder;// 赎回订单 TLDD
	private String frozenOrderNo;// 冻结单订单号 DJSDD
	private long expectedIncome;// 预计收益 YJSY

	/**
	 * When ObjectUtils.isEmpty treats json as empty, this returns early. These fields have no
	 * initializers, so strings then stay null and amounts stay 0, unlike the empty-string defaults
	 * in BankCardInfo and OrderDetail.
	 */
	public ProductPurchase(JsonObject json) {
		if (ObjectUtils.isEmpty(json)) {
			return;
		}

		productCode = json.getString("CPDM");
		productName = json.getString("CPMC");
		purchaseAmount = json.getLong("GMJE");
		purchaseDate = json.getString("GMRQ");
		expiryDate = json.getString("DQRQ");
		expiryStatus = json.getString("DQZT");
		redemptionOrder = json.getString("TLDD");
		frozenOrderNo = json.getString("DJSDD");
		expectedIncome = json.getLong("YJSY");
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(long purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getExpiryStatus() {
		return expiryStatus;
	}

	public void setExpiryStatus(String expiryStatus) {
		this.expiryStatus = expiryStatus;
	}

	public String getRedemptionOrder() {
		return redemptionOrder;
	}

	public void setRedemptionOrder(String redemptionOrder) {
		this.redemptionOrder = redemptionOrder;
	}
	
	public String getFrozenOrderNo() {
		return frozenOrderNo;
	}

	public void setFrozenOrderNo(String frozenOrderNo) {
		this.frozenOrderNo = frozenOrderNo;
	}

	public long getExpectedIncome() {
		return expectedIncome;
	}

	public void setExpectedIncome(long expectedIncome) {
		this.expectedIncome = expectedIncome;
	}
}
