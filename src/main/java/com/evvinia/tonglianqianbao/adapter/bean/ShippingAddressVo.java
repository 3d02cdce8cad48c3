/*
 * Holds one editable shipping address. The constructor reads every field from JSON under its own
 * name, and setters can change every field except id, which stays the value the server gave.
 * Province, city and area are each stored as an id and name pair, so an edit should change both
 * halves of a pair together to keep them consistent.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One shipping address; the JSON keys are the field names, isDefault "1" marks the default one.
 */
public class ShippingAddressVo implements Serializable {

	private String id;
	private String name;
	private String telephone;
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String areaId;
	private String areaName;
	private String address;
	private boolean isDefault;

	public ShippingAddressVo(JsonObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
		this.telephone = json.optString("telephone");
		this.provinceId = json.optString("provinceId");
		this.provinceName = json.optString("provinceName");
		this.cityId = json.optString("cityId");
		this.cityName = json.optString("cityName");
		this.areaId = json.optString("areaId");
		this.areaName = json.optString("areaName");
		this.address = json.optString("address");
		// Only the exact string "1" sets the flag; any other value, null included, leaves it false
		// because the comparison starts from the literal.
		this.isDefault = "1".equals(json.optString("isDefault"));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Changes only this object's flag; other addresses in a list keep their own isDefault values.
	 */
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
