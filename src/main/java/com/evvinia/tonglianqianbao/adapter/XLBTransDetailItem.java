/*
 * Holds one transaction detail record built from a JsonObject. The constructor copies seven string
 * fields, and plain getters and setters expose them. Because every field is a String, implementing
 * Serializable lets the whole record go through standard Java serialisation.
 */
package com.evvinia.tonglianqianbao.adapter;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 交易明细列表Item
 * 
 */
public class XLBTransDetailItem implements Serializable {
	/** 用户流水 */
	private String YHLS;
	/** 交易流水号 */
	private String JYLS;
	/** 交易日期 */
	private String JYRQ;
	/** 交易时间 */
	private String JYSJ;
	/** 交易代码 */
	private String JYDM;
	/** 交易金额 */
	private String JYJE;
	private String JEBZ;

	/**
	 * Each field is read from the JSON key with exactly its own name. What getString returns for a
	 * missing key is up to JsonObject, and no field is checked or converted here.
	 */
	public XLBTransDetailItem(JsonObject jsonObject) {
		YHLS = jsonObject.getString("YHLS");
		JYLS = jsonObject.getString("JYLS");
		JYRQ = jsonObject.getString("JYRQ");
		JYSJ = jsonObject.getString("JYSJ");
		JYDM = jsonObject.getString("JYDM");
		JYJE = jsonObject.getString("JYJE");
		JEBZ = jsonObject.getString("JEBZ");
	}
	
	public String getYHLS() {
	
		return YHLS;
	}

	public void setYHLS(String YHLS) {
	
		this.YHLS = YHLS;
	}

	public String getJYLS() {
	
		return JYLS;
	}

	public void setJYLS(String JYLS) {
	
		this.JYLS = JYLS;
	}

	public String getJYRQ() {
	
		return JYRQ;
	}

	public void setJYRQ(String JYRQ) {
	
		this.JYRQ = JYRQ;
	}

	public String getJYSJ() {
	
		return JYSJ;
	}

	public void setJYSJ(String JYSJ) {
	
		this.JYSJ = JYSJ;
	}

	public String getJYDM() {
	
		return JYDM;
	}

	public void setJYDM(String JYDM) {
	
		this.JYDM = JYDM;
	}

	public String getJYJE() {
	
		return JYJE;
	}

	public void setJYJE(String JYJE) {
	
		this.JYJE = JYJE;
	}

	public String getJEBZ() {
	
		return JEBZ;
	}

	public void setJEBZ(String JEBZ) {
	
		this.JEBZ = JEBZ;
	}

}
