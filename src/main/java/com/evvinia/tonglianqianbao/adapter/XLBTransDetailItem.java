package com.evvinia.tonglianqianbao.adapter;

import com.dratania.ofa.utils.json.h;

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
	 * Each field is read from the JSON key spelled exactly like the field. Renaming a field
	 * therefore leaves its key unchanged. All values, including the amount JYJE, are kept as
	 * strings as read, and nothing here parses or checks them.
	 */
	public XLBTransDetailItem(h jsonObject) {
		YHLS = jsonObject.s("YHLS");
		JYLS = jsonObject.s("JYLS");
		JYRQ = jsonObject.s("JYRQ");
		JYSJ = jsonObject.s("JYSJ");
		JYDM = jsonObject.s("JYDM");
		JYJE = jsonObject.s("JYJE");
		JEBZ = jsonObject.s("JEBZ");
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
