/*
 * One first-level category parsed from JSON: its ID, its name and the C2List array of
 * sub-categories. C2List is kept unparsed as a JsonArray. A selection flag that starts false sits
 * alongside.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: CoupCateVo
 * @Description: 类目类
 * 
 */
public class CoupCateVo implements Serializable {

	private int c1_sysno; // id
	
	private String c1_name; // name
	
	/**
	 * Stored exactly as getJsonArray returns it, so its elements must be parsed by whoever reads
	 * it.
	 */
	private JsonArray C2List;
	
	/**
	 * A boxed Boolean that the JSON never sets; only setIsSelected changes it.
	 */
	private Boolean isSelected = false;
	
	
	public CoupCateVo(JsonObject mJsonObject){
		this.c1_sysno = mJsonObject.getInt("c1_sysno");
		this.c1_name = mJsonObject.getString("c1_name");
		this.C2List = mJsonObject.getJsonArray("C2List");
	}


	public int getC1_sysno() {
		return c1_sysno;
	}


	public void setC1_sysno(int c1_sysno) {
		this.c1_sysno = c1_sysno;
	}


	public String getC1_name() {
		return c1_name;
	}


	public void setC1_name(String c1_name) {
		this.c1_name = c1_name;
	}


	public JsonArray getC2List() {
		return C2List;
	}


	public void setC2List(JsonArray c2List) {
		C2List = c2List;
	}


	public Boolean getIsSelected() {
		return isSelected;
	}


	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	
}
