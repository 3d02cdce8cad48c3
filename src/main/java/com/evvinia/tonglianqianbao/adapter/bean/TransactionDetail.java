/*
 * Holds one transaction's detail strings from a JSON object, and offers a lookup that turns a type
 * code into a direction label. Each field starts as an empty string, so an empty input leaves ""
 * rather than null.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 交易详情信息
 * 
 */
public class TransactionDetail {
	
	/**
	 * Each field starts as "", and that value remains when the input is empty.
	 */
	private String tradeType = "";// 交易类型
	private String tradeAmount = "";// 交易金额
	private String tradeTime = "";// 交易时间
	private String orderNo = "";// 交易流水号
	private String orderStatus = "";// 交易状态
	private String settleDate = "";// 结算日期

	public TransactionDetail(JsonObject m) {
		super();
		if (!ObjectUtils.isEmpty(m)) {
			this.tradeType = m.getString("JYLX");
			this.tradeAmount = m.getString("JYJE");
			this.tradeTime = m.getString("JYSJ");
			this.orderNo = m.getString("DDBH");
			this.orderStatus = m.getString("DDZT");
			// Every value is kept as text, amounts and dates included.
			this.settleDate = m.getString("JSRQ");
		}
	}

	// 根据交易类型代码返回资金方向：1、2、3为转入，5、6、7为转出
	public String toDirectionText(String code) {
		// Matching is by exact string: "4", "01", null or any unlisted code fall through to the
		// empty string. The method uses only its argument, not the tradeType field.
		if ("1".equals(code)) {
			return "转入";
		} else if ("2".equals(code)) {
			return "转入";
		} else if ("3".equals(code)) {
			return "转入";
		} else if ("5".equals(code)) {
			return "转出";
		} else if ("6".equals(code)) {
			return "转出";
		} else if ("7".equals(code)) {
			return "转出";
		} else {
			return "";
		}
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTradeAmount() {
		return tradeAmount;
	}

	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

}
