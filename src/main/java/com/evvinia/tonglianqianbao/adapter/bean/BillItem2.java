/*
 * Holds one bill detail line built from a JSON object. The constructor copies the name, spec,
 * quantity, unit price, prescriber, prescription time and amount from fixed keys, and it stores
 * the given type beside them. The getters and setters then read or replace each value, and
 * TYPE_FIRST (1) and TYPE_SECOND (2) are the named values for the type.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 账单明细二级实体类
 */
public class BillItem2 {
	public final static int TYPE_FIRST = 1;
	public final static int TYPE_SECOND = 2;
	private int type;
	private String itemName; // 明细名称
	private String itemSpec; // 明细规格
	/**
	 * Quantity is kept as the string read from the JSON, so no numeric parsing or range check
	 * happens here.
	 */
	private String itemQuantity; // 明细数量
	/**
	 * Unit price and amount are boxed Longs, so they stay null whenever the constructor skips its
	 * assignments.
	 */
	private Long unitPrice; // 单价
	private String prescriber; // 处方医生
	private String prescribeTime; // 处方时间
	private Long amount; // 明细金额

	public BillItem2(int type, JsonObject object) {
		// When ObjectUtils reports the object empty, nothing is assigned. Type then stays 0, which
		// matches neither TYPE_FIRST nor TYPE_SECOND, and every other field stays null.
		if (!ObjectUtils.isEmpty(object)) {
			this.type = type;
			itemName = object.getString("MXMC");
			itemSpec = object.getString("MXGZ");
			itemQuantity = object.getString("MXSL");
			unitPrice = object.getLong("MXDJ");
			prescriber = ObjectUtils.isEmpty(object.getString("CFYS")) ? object.getString("CFYS")
					: object.getString("CFYS");
			prescribeTime = object.getString("CFSJ");
			amount = object.getLong("MXJE");
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemSpec() {
		return itemSpec;
	}

	public void setItemSpec(String itemSpec) {
		this.itemSpec = itemSpec;
	}

	public String getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(String itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public Long getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Long unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getPrescriber() {
		return prescriber;
	}

	public void setPrescriber(String prescriber) {
		this.prescriber = prescriber;
	}

	public String getPrescribeTime() {
		return prescribeTime;
	}

	public void setPrescribeTime(String prescribeTime) {
		this.prescribeTime = prescribeTime;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}
}
