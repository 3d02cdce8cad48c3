/*
 * Holds a hospital's name, address, coordinate text and code, copied from the YYMC, YYDZ, YYJWD
 * and YYBH keys of a JSON object.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 医院信息实体类
 * 
 * @ClassName: HospitalInfo
 */
public class HospitalInfo {
	private String hospitalName; // 医院名称
	private String hospitalAddress; // 医院地址
	/**
	 * This is stored as the single raw YYJWD string; it is not split into separate latitude and
	 * longitude here.
	 */
	private String hospitalLocation; // 医院经纬度
	private String hospitalCode; // 医院编号

	/**
	 * An empty object leaves all four fields null; otherwise each field is read directly with
	 * getString.
	 */
	public HospitalInfo(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			hospitalName = object.getString("YYMC");
			hospitalAddress = object.getString("YYDZ");
			hospitalLocation = object.getString("YYJWD");
			hospitalCode = object.getString("YYBH");
		}
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalAddress() {
		return hospitalAddress;
	}

	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}

	public String getHospitalLocation() {
		return hospitalLocation;
	}

	public void setHospitalLocation(String hospitalLocation) {
		this.hospitalLocation = hospitalLocation;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

}
