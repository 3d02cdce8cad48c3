/*
 * Holds a second-level department's code and name, read from the EJKSBH and EJKSMC keys of a JSON
 * object. An empty object leaves both fields null, and setters may replace them later.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 二级科室实体类
 */
public class SubDepartmentInfo {
	private String subDeptCode; // 二级科室编号
	private String subDeptName; // 二级科室名称

	public SubDepartmentInfo(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			subDeptCode = object.getString("EJKSBH");
			subDeptName = object.getString("EJKSMC");
		}
	}

	public String getSubDeptCode() {
		return subDeptCode;
	}

	public void setSubDeptCode(String subDeptCode) {
		this.subDeptCode = subDeptCode;
	}

	public String getSubDeptName() {
		return subDeptName;
	}

	public void setSubDeptName(String subDeptName) {
		this.subDeptName = subDeptName;
	}

}
