/*
 * Holds one pie-chart slice of bill statistics parsed from JSON: a name, an amount, a display
 * color and a filter code. It also builds a list of bar-chart entries from the nested ZTLB array.
 * BillCountDataVo creates one of these for each element of its BTLB array.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: BillCountDataPieVo
 * @Description: 每天统计信息饼图数据
 * 
 */
public class BillCountDataPieVo implements Serializable {

	private String name; // 每天流水名称

	/**
	 * The amount is read with getLong from JYJE and kept as a whole number.
	 */
	private long money; // 每天流水金额
	
	private String color; // 饼图颜色值
	
	/**
	 * Starts as an empty list, so getBarList returns an empty list rather than null unless
	 * setBarList replaces it.
	 */
	private List<BillCountDataBarVo> barList = new ArrayList<BillCountDataBarVo>(); // 直方图数据
	
	private int filterCode; //筛选条件
	
	public BillCountDataPieVo(JsonObject mJsonObject) {
		this.name = mJsonObject.getString("FLMC");
		this.money = mJsonObject.getLong("JYJE");
		this.color = mJsonObject.getString("XSSZ");
		// SXDM is read as an int filter code, the same key BillSelectInfoVo reads for its own
		// filterCode.
		this.filterCode = mJsonObject.getInt("SXDM");
		if(this.barList != null){
			this.barList.clear();
		}
		// When ZTLB is absent, barList stays empty. Otherwise each element becomes one
		// BillCountDataBarVo, in array order.
		JsonArray jsonArray = mJsonObject.getJsonArray("ZTLB");
		if(jsonArray != null){
			 for(int i=0;i<jsonArray.length();i++){
				 this.barList.add(new BillCountDataBarVo(jsonArray.getJsonObject(i)));
			 }
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<BillCountDataBarVo> getBarList() {
		return barList;
	}

	public void setBarList(List<BillCountDataBarVo> barList) {
		this.barList = barList;
	}

	public int getFilterCode() {
		return filterCode;
	}

	public void setFilterCode(int filterCode) {
		this.filterCode = filterCode;
	}
	
	

}
