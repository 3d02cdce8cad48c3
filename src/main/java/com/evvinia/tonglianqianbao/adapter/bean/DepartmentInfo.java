/*
 * Holds a top-level department parsed from JSON: its code, its name, its sub-department count as
 * text and the raw sub-department array. It also carries a selection flag that callers toggle.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 科室信息实体类
 */
public class DepartmentInfo {
	private String deptCode; // 科室编号
	private String deptName; // 科室名称
	/**
	 * This is kept as the raw EJKSSL string and is not checked against the size of subDeptList.
	 */
	private String subDeptCount; // 二级科室数量
	/**
	 * The array is stored as received; turning its entries into sub-department objects is left to
	 * callers.
	 */
	private JsonArray subDeptList; // 二级科室列表
	/**
	 * This flag is not read from JSON; it starts false and changes only through setSelected.
	 */
	private Boolean selected = false;

	public DepartmentInfo(JsonObject object) {
		if (!ObjectUtils.isEmpty(object)) {
			deptCode = object.getString("KSBH");
			deptName = object.getString("KSMC");
			subDeptCount = object.getString("EJKSSL");
			subDeptList = object.getJsonArray("EJKSLB");
		}
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getSubDeptCount() {
		return subDeptCount;
	}

	public void setSubDeptCount(String subDeptCount) {
		this.subDeptCount = subDeptCount;
	}

	public JsonArray getSubDeptList() {
		return subDeptList;
	}

	public void setSubDeptList(JsonArray subDeptList) {
		this.subDeptList = subDeptList;
	}

}
