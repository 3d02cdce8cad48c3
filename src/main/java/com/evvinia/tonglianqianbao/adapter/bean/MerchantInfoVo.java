/*
 * Holds one merchant, read from JSON only in the constructor; there are no setters, so an instance
 * is fixed once parsed. Text fields are read under keys equal to their names, and the numeric
 * fields get explicit defaults of 0.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One merchant of a merchantList reply (the pay-code merchant directory).
 */
public class MerchantInfoVo implements Serializable {

	private String name;
	private String address;
	private String phone;
	private String workTimeStart;
	private String wifiName;
	private String wifiPwd;
	private String imageUrl;
	private String firsttypename;
	/**
	 * Both coordinates default to 0d in the constructor, so a missing coordinate cannot be told
	 * apart from a real 0.
	 */
	private double longitude;
	private double latitude;
	/** In whole metres. */
	private int distance;

	public MerchantInfoVo(JsonObject json) {
		this.name = json.optString("name");
		this.address = json.optString("address");
		this.phone = json.optString("phone");
		this.workTimeStart = json.optString("workTimeStart");
		this.wifiName = json.optString("wifiName");
		this.wifiPwd = json.optString("wifiPwd");
		this.imageUrl = json.optString("imageUrl");
		this.firsttypename = json.optString("firsttypename");
		this.longitude = json.optDouble("longitude", 0d);
		this.latitude = json.optDouble("latitude", 0d);
		// Read as an int with a default of 0, so a missing distance reads as 0 metres.
		this.distance = json.optInt("distance", 0);
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getWorkTimeStart() {
		return workTimeStart;
	}

	public String getWifiName() {
		return wifiName;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFirsttypename() {
		return firsttypename;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getDistance() {
		return distance;
	}
}
