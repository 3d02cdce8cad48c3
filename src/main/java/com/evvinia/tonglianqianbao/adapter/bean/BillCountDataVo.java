/*
 * Holds one period of bill statistics parsed from JSON: the date and the income and expense
 * totals. It also holds pie slices built from the nested BTLB array, and a selection flag that the
 * JSON never sets. BillCountInfoVo creates these for both its income list and its expense list.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: BillCountDataVo
 * @Description: 数据统计表数据Bean类
 * 
 */
public class BillCountDataVo implements Serializable {

	/**
	 * A boxed Boolean that starts false and changes only through setIsSelected. Passing null there
	 * makes any caller that unboxes it throw.
	 */
	private Boolean isSelected = false;
	/**
	 * 本期日期
	 */
	private String date;

	/**
	 * 本期收入金额
	 */
	private long income;

	/**
	 * 本期支出金额
	 */
	private long outpay;

	/**
	 * 本期流水数量
	 */
	private List<BillCountDataPieVo> countList = new ArrayList<BillCountDataPieVo>();
	
	
	public BillCountDataVo(JsonObject mJsonObject) {
		this.date = mJsonObject.getString("JYRQ");
		// Income (SRZE) and expense (ZCZE) totals are read with getLong as whole numbers.
		this.income = mJsonObject.getLong("SRZE");
		this.outpay = mJsonObject.getLong("ZCZE");
		
		// A missing BTLB leaves countList empty. Each element becomes a BillCountDataPieVo, which
		// in turn parses its own ZTLB bars.
		JsonArray jsonArray = mJsonObject.getJsonArray("BTLB");
		if(jsonArray != null){
			 for(int i=0;i<jsonArray.length();i++){
				 countList.add(new BillCountDataPieVo(jsonArray.getJsonObject(i)));
			 }
		}
	}


	public Boolean getIsSelected() {
		return isSelected;
	}


	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}


	public String getDate() {
		return date;
	}


	public void setDate(String date) {
		this.date = date;
	}


	public long getIncome() {
		return income;
	}


	public void setIncome(long income) {
		this.income = income;
	}


	public long getOutpay() {
		return outpay;
	}


	public void setOutpay(long outpay) {
		this.outpay = outpay;
	}


	public List<BillCountDataPieVo> getCountList() {
		return countList;
	}


	public void setCountList(List<BillCountDataPieVo> countList) {
		this.countList = countList;
	}

	
	
}
