package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One city where utility bills can be paid (a cityList entry of getAvailableJiaofeiCitys).
 */
public class JiaofeiCityVo implements Serializable {

	private String areaId;
	private String areaName;

	public JiaofeiCityVo(JsonObject json) {
		this.areaId = json.optString("areaId");
		this.areaName = json.optString("areaName");
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}
}
