/*
 * One business-area entry parsed from JSON: an integer ID and radius, a name, and longitude and
 * latitude kept as strings. Each value is read from the key of the same name, and the class offers
 * only getters and setters.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: CoupBusiAreaVo
 * @Description: 商业圈Vo
 * 
 */
public class CoupBusiAreaVo implements Serializable {

	private int area_business_sysno; // 商业圈ID
	
	/**
	 * Read with getInt; no unit is applied or checked here.
	 */
	private int radius; // 半径
	
	private String area_business_name; // 商圈名称
	
	/**
	 * Both coordinates stay strings, so any conversion to numbers is left to callers.
	 */
	private String lng; // 经度
	
	private String lat; // 纬度
	
	/**
	 * ID and radius come from getInt; name and coordinates come from getString.
	 */
	public CoupBusiAreaVo(JsonObject mJsonObject){
		this.area_business_sysno =mJsonObject.getInt("area_business_sysno");
		this.radius = mJsonObject.getInt("radius");
		this.area_business_name = mJsonObject.getString("area_business_name");
		this.lng = mJsonObject.getString("lng");
		this.lat = mJsonObject.getString("lat");
	}

	public String getArea_business_name() {
		return area_business_name;
	}

	public void setArea_business_name(String area_business_name) {
		this.area_business_name = area_business_name;
	}

	public int getArea_business_sysno() {
		return area_business_sysno;
	}

	public void setArea_business_sysno(int area_business_sysno) {
		this.area_business_sysno = area_business_sysno;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	
}
