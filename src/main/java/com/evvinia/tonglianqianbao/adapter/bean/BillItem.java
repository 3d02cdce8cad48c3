/*
 * Carries one payment entry parsed from a JSON object, plus a view reference that list code
 * attaches later through setSlideLayout. Unlike most other beans here, the constructor reads every
 * key without first checking for an empty input.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.evvinia.tonglianqianbao.customview.SlideLinearLayout;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 缴费信息对象
 * 
 */
public class BillItem {

	/**
	 * Not filled by the constructor; it stays null until setSlideLayout is called, and it links
	 * this data item to a layout instance.
	 */
	private SlideLinearLayout slideLayout;

	private long itemId; // id
	private String iconUrl;// 录入信息对象图标url
	private String itemType; // 录入信息对象类型
	private String bkId; // 账单键
	private String areaId; // 缴费区域编号
	private String companyId; // 缴费公司编号
	private boolean addInfo; // 录入信息：是否需要附加录入信息
	private String companyName; // 公司名称
	private Long tagId; // 标签Id
	private String queryMethod; // 账单查询方式

	/**
	 * There is no emptiness check, so m must be non-null, since each field is read by calling a
	 * method on it.
	 */
	public BillItem(JsonObject m) {
		super();
		this.itemId = m.getLong("id");
		this.iconUrl = m.getString("iconUrl");
		this.itemType = m.getString("itemType");
		this.bkId = m.getString("billKey");
		this.companyId = m.getString("companyId");
		// Only isAddInfo has an explicit default, false; the other keys are read with plain
		// getters.
		this.addInfo = m.optBoolean("isAddInfo", false);
		this.companyName = m.getString("companyName");
		// itemId is stored as a primitive long, while tagId is kept as a boxed Long, though both
		// come from getLong.
		this.tagId = m.getLong("tagId");
		this.areaId = m.getString("areaId");
		this.queryMethod = m.getString("queryMethod");
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getBkId() {
		return bkId;
	}

	public void setBkId(String bkId) {
		this.bkId = bkId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public boolean isAddInfo() {
		return addInfo;
	}

	public void setAddInfo(boolean addInfo) {
		this.addInfo = addInfo;
	}

	public SlideLinearLayout getSlideLayout() {
		return slideLayout;
	}

	public void setSlideLayout(SlideLinearLayout slideLayout) {
		this.slideLayout = slideLayout;
	}

	/**
	 * queryMethod has a getter but no setter, so it is fixed once the constructor has run.
	 */
	public String getQueryMethod() {
		return queryMethod;
	}
}
