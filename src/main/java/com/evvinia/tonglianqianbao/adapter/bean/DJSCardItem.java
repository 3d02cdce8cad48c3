/*
 * Holds one card record read from a JsonObject, plus two local flags, isClicked and isCurrent. The
 * constructor copies fourteen keys, each into the field of the same name. DBXE, MYXE and MRXE are
 * read through getLong, and all the others through getString. The getters and setters pass values
 * through unchanged.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class DJSCardItem implements Serializable {
	
	/**
	 * Neither flag is read from JSON. A freshly parsed item is neither clicked nor current until a
	 * caller sets it.
	 */
	private boolean isClicked = false;
	private boolean isCurrent = false;
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public boolean isClicked() {
		return isClicked;
	}
	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
	
	private String YHID;
	/**
	 * DBXE, MYXE and MRXE are longs, the only numeric fields read from JSON. Every other field is
	 * a String.
	 */
	private long DBXE;
	private long MYXE;
	private long MRXE;
	private String SJMW;
	private String TLXY;
	private String XYYH;
	private String QKLX;
	private String QKMC;
	private String XYSJ;
	private String YHKH;
	private String XYPX;
	private String SHZF;
	private String SYMC;

	
	
	/**
	 * Each field reads the JSON key that carries its own name. Renaming a field without keeping
	 * the key string unchanged alters what is read.
	 */
	public DJSCardItem(JsonObject json) {
		
 		YHID=json.getString("YHID");
		DBXE=json.getLong("DBXE");
		MYXE=json.getLong("MYXE");
		MRXE=json.getLong("MRXE");
		SJMW=json.getString("SJMW");
		TLXY=json.getString("TLXY");
		XYYH=json.getString("XYYH");
		QKLX=json.getString("QKLX");
		QKMC=json.getString("QKMC");
		XYSJ=json.getString("XYSJ");
		YHKH=json.getString("YHKH");
		XYPX=json.getString("XYPX");
		SHZF=json.getString("SHZF");
		SYMC=json.getString("SYMC");
		
	}

	public String getYHID() {
		return YHID;
	}

	public void setYHID(String yHID) {
		YHID = yHID;
	}

	public long getDBXE() {
		return DBXE;
	}

	public void setDBXE(long dBXE) {
		DBXE = dBXE;
	}

	public long getMYXE() {
		return MYXE;
	}

	public void setMYXE(long mYXE) {
		MYXE = mYXE;
	}

	public long getMRXE() {
		return MRXE;
	}

	public void setMRXE(long mRXE) {
		MRXE = mRXE;
	}

	
	
	public String getSJMW() {
		return SJMW;
	}
	public void setSJMW(String sJMW) {
		SJMW = sJMW;
	}
	public String getTLXY() {
		return TLXY;
	}
	public void setTLXY(String tLXY) {
		TLXY = tLXY;
	}
	public String getXYYH() {
		return XYYH;
	}
	public void setXYYH(String xYYH) {
		XYYH = xYYH;
	}
	public String getQKLX() {
		return QKLX;
	}
	public void setQKLX(String qKLX) {
		QKLX = qKLX;
	}
	public String getQKMC() {
		return QKMC;
	}
	public void setQKMC(String qKMC) {
		QKMC = qKMC;
	}
	public String getXYSJ() {
		return XYSJ;
	}
	public void setXYSJ(String xYSJ) {
		XYSJ = xYSJ;
	}
	public String getYHKH() {
		return YHKH;
	}
	public void setYHKH(String yHKH) {
		YHKH = yHKH;
	}
	public String getXYPX() {
		return XYPX;
	}
	public void setXYPX(String xYPX) {
		XYPX = xYPX;
	}
	
	
	/**
	 * 支持支付， 0：不支持，1：支持API支付，2：支持 IC卡闪付 3,支持API支付与IC卡闪付
	 */
	public String getSHZF() {
		// SHZF is stored as a String, so the codes listed above must be compared as text, e.g.
		// "3".equals(getSHZF()), not as ints.
		return SHZF;
	}
	/**
	 * 支持支付， 0：不支持，1：支持API支付，2：支持 IC卡闪付 3,支持API支付与IC卡闪付
	 */
	public void setSHZF(String sHZF) {
		SHZF = sHZF;
	}
	public String getSYMC() {
		return SYMC;
	}
	public void setSYMC(String sYMC) {
		SYMC = sYMC;
	}
	
	
	
	

}
