/*
 * Top-level container for one bill-statistics response. Income periods come from SRLB, expense
 * periods from ZCLB and filter options from SXLB, each held in a list that starts empty. The
 * constructor fills all three lists. addBillInfo appends income and expense periods from a later
 * response without touching the filters, so successive pages pile up in arrival order. The getters
 * hand out the live lists, so callers and this object share them.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: BillCountInfoVo
 * @Description: 数据统计数据封装类
 * 
 */
public class BillCountInfoVo implements Serializable{

	
	/**
	 * 收入类别集合
	 */
	private List<BillCountDataVo> incomeList = new ArrayList<BillCountDataVo>();
	
	/**
	 * 支出排行集合
	 */
	private List<BillCountDataVo> payList = new ArrayList<BillCountDataVo>();
	
	/**
	 * 筛选条件
	 */
	private List<BillSelectInfoVo> filterCondition = new ArrayList<BillSelectInfoVo>();
	
	public BillCountInfoVo(JsonObject mJsonObject) {
		
		// A null object skips all parsing and leaves the three lists empty.
		if(mJsonObject != null && !"".equals(mJsonObject)){
			if(this.incomeList != null){
				this.incomeList.clear();
			}
			if(this.payList != null){
				this.payList.clear();
			}
			
			if(this.filterCondition != null){
				this.filterCondition.clear();
			}
			
			// A missing array leaves its list empty. Otherwise each element is wrapped in a
			// BillCountDataVo and appended in array order.
			JsonArray incomeArray = mJsonObject.getJsonArray("SRLB");
			if(incomeArray != null){
				 for(int i=0;i<incomeArray.length();i++){
					 this.incomeList.add(new BillCountDataVo(incomeArray.getJsonObject(i)));
				 }
			}
			
			JsonArray payArray = mJsonObject.getJsonArray("ZCLB");
			if(payArray != null){
				 for(int i=0;i<payArray.length();i++){
					 this.payList.add(new BillCountDataVo(payArray.getJsonObject(i)));
				 }
			}
			
			// Filter options are read only here; later calls to addBillInfo do not change them.
			JsonArray selectArray = mJsonObject.getJsonArray("SXLB");
			if(selectArray != null){
				 for(int i=0;i<selectArray.length();i++){
					 this.filterCondition.add(new BillSelectInfoVo(selectArray.getJsonObject(i)));
				 }
			}
		}
		

	} 

	public List<BillCountDataVo> getIncomeList() {
		return incomeList;
	}


	public void setIncomeList(List<BillCountDataVo> incomeList) {
		this.incomeList = incomeList;
	}


	public List<BillCountDataVo> getPayList() {
		return payList;
	}


	public void setPayList(List<BillCountDataVo> payList) {
		this.payList = payList;
	}


	public List<BillSelectInfoVo> getFilterCondition() {
		return filterCondition;
	}


	public void setFilterCondition(List<BillSelectInfoVo> filterCondition) {
		this.filterCondition = filterCondition;
	}

	
	/**
	 * 设置统计数据
	 */
	public void addBillInfo(JsonObject mJsonObject){
		// Appends rather than replaces, so passing the same response twice duplicates its periods.
		// There is no null check, so a null argument throws a NullPointerException on this line.
		JsonArray incomeArray = mJsonObject.getJsonArray("SRLB");
		if(incomeArray != null){
			 for(int i=0;i<incomeArray.length();i++){
				 this.incomeList.add(new BillCountDataVo(incomeArray.getJsonObject(i)));
			 }
		}
		
		JsonArray payArray = mJsonObject.getJsonArray("ZCLB");
		if(payArray != null){
			 for(int i=0;i<payArray.length();i++){
				 this.payList.add(new BillCountDataVo(payArray.getJsonObject(i)));
			 }
		}
		
	}
}
