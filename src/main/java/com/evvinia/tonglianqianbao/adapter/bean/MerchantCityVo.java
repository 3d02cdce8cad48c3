package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * A city of a city list: a city row (vType 2) or a letter header row whose letter is type.
 */
public class MerchantCityVo implements Serializable {

	private int vType;
	private String type;
	private String province;
	private String cityName;
	private String cityCode;
	private String areaName;
	private String areaCode;
	private String cityGroup;

	/** A city picked from the province and city arrays. */
	public MerchantCityVo(int vType, String province, String cityName) {
		this.vType = vType;
		this.province = province;
		this.cityName = cityName;
	}

	/** A city row (vType 2) of name and code, or a header row whose name is its letter. */
	public MerchantCityVo(String name, String cityCode, int vType) {
		this.vType = vType;
		this.cityCode = cityCode;
		if (vType == 2) {
			this.cityName = name;
		} else {
			this.type = name;
		}
	}

	/** A header row of the utility city list: its letter as name and type. */
	public MerchantCityVo(String cityName, String cityCode, String type) {
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.type = type;
	}

	/** One entry of a cityList reply. */
	public MerchantCityVo(JsonObject json) {
		this.vType = 2;
		this.province = json.optString("provinceName");
		this.cityName = json.optString("cityName");
		this.cityCode = json.optString("cityCode");
		this.areaName = json.optString("areaName");
		this.areaCode = json.optString("areaCode");
		this.cityGroup = json.optString("cityGroup");
	}

	public int getvType() {
		return vType;
	}

	public String getType() {
		return type;
	}

	public String getProvince() {
		return province;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setCityGroup(String cityGroup) {
		this.cityGroup = cityGroup;
	}
}
