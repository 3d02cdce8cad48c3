package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One customer type of a utility company's bill form: its shown name and the value sent.
 */
public class JiaofeiCustTypeVo implements Serializable {

	private String typeName;
	private String typeValue;
	private boolean selected;

	public JiaofeiCustTypeVo(JsonObject json) {
		this.typeName = json.optString("typeName");
		this.typeValue = json.optString("typeValue");
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
