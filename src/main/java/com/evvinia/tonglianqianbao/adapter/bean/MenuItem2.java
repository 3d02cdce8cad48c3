/*
 * Describes one service menu entry with a numeric type, an on/off status and a name. It is built
 * either from explicit values or from a JSON object with camelCase keys.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class MenuItem2 {
	// 服务项数据
	private Long itemType;
	private Boolean status;
	private String name;

	private String label;
	private String subtitle;

	/**
	 * This sets only the three data fields; label and subtitle stay null until their setters run.
	 */
	public MenuItem2(Long itemType, String name, Boolean status) {
		this.itemType = itemType;
		this.status = status;
		this.name = name;
	}

	/**
	 * This reads itemType, status and name. An empty object leaves all of them null.
	 */
	public MenuItem2(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			itemType = object.getLong("itemType");
			status = object.getBoolean("status");
			name = object.getString("name");
		}
	}

	public Long getItemType() {
		return itemType;
	}

	public void setItemType(Long itemType) {
		this.itemType = itemType;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
