/*
 * Models one pending charge item read from JSON. The constructor takes the caller's type plus the
 * name, spec, quantity, unit price, prescriber, prescription time and amount under fixed keys, and
 * plain getters and setters expose them. TYPE_FIRST (1) and TYPE_SECOND (2) name the two type
 * values.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 待缴费项目实体类
 */
public class ChargeItem {
	public final static int TYPE_FIRST = 1;
	public final static int TYPE_SECOND = 2;
	private int type;
	private String itemName; // 明细名称
	private String itemSpec; // 明细规格
	/**
	 * The quantity stays in its string form, and it is never converted to a number.
	 */
	private String itemQuantity; // 明细数量
	private Long unitPrice; // 单价
	private String prescriber; // 处方医生
	private String prescribeTime; // 处方时间
	/**
	 * Amount and unit price are Long objects, not long, so they remain null if the JSON step is
	 * skipped.
	 */
	private Long amount; // 明细金额

	public ChargeItem(int type, JsonObject object) {
		// With an empty object the whole block is skipped. Type keeps 0, even when the caller
		// passed 1 or 2, and the string and Long fields stay null.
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
