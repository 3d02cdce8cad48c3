/*
 * Holds one bank card record read from a JsonObject under the keys ZH, YHDM, YHMC and KLX. It
 * offers plain getters and setters, and the fields keep the key names as they stand.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: BankCardVo
 * @Description: 银行卡
 * 
 */
public class BankCardVo implements Serializable {
	// ZH String 账号
	// YHDM String 银行代码
	// YHMC String 银行名称
	// KLX String 卡类型

	private String ZH;

	private String YHDM;

	private String YHMC;

	private String KLX;
	
	/**
	 * Each field is copied from the JSON key of the same name, using getString for all four
	 * values.
	 */
	public BankCardVo(JsonObject jsonObject){
		this.ZH = jsonObject.getString("ZH");
		this.YHDM = jsonObject.getString("YHDM");
		this.YHMC = jsonObject.getString("YHMC");
		this.KLX = jsonObject.getString("KLX");
	}
	
	public String getZH() {
		return ZH;
	}

	public void setZH(String zH) {
		ZH = zH;
	}

	public String getYHDM() {
		return YHDM;
	}

	public void setYHDM(String yHDM) {
		YHDM = yHDM;
	}

	public String getYHMC() {
		return YHMC;
	}

	public void setYHMC(String yHMC) {
		YHMC = yHMC;
	}

	public String getKLX() {
		return KLX;
	}

	public void setKLX(String kLX) {
		KLX = kLX;
	}

}
