/*
 * One filter option for the bill statistics: a numeric code, a display name and a color string. It
 * is built either from explicit values or from the JSON keys SXDM, SXMC and SXSZ.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: BillSelectInfoVo
 * @Description: 筛选数据封装信息
 * 
 */
public class BillSelectInfoVo implements Serializable {

	private int filterCode; // 筛选条件代码，即筛选条件分类

	private String filterName;// 筛选条件名称

	/**
	 * The color is kept as the string sent in the response; it is not parsed here.
	 */
	private String colorCode; // 饼图颜色值

	public BillSelectInfoVo(int filterCode, String filterName,
			String colorCode) {
		this.filterCode = filterCode;
		this.filterName = filterName;
		this.colorCode = colorCode;
	}

	/**
	 * Reads the same SXDM key that BillCountDataPieVo stores as its filterCode.
	 */
	public BillSelectInfoVo(JsonObject mJsonObject) {

		this.filterCode = mJsonObject.getInt("SXDM");
		this.filterName = mJsonObject.getString("SXMC");
		this.colorCode = mJsonObject.getString("SXSZ");
	}

	public int getFilterCode() {
		return filterCode;
	}

	public void setFilterCode(int filterCode) {
		this.filterCode = filterCode;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

}
