/*
 * Holds one bank's details parsed from JSON under keys named like the fields. These are the bank
 * code and name, three limit amounts read as long values (single transaction, monthly, daily), and
 * the further strings QYDX, ZFDX, XEBZ, YHID and YHJB. Nothing here checks how the three limits
 * relate to one another.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * 
 * @ClassName: CardItem
 * @Description: 银行信息
 * 
 */
public class CardItem implements Serializable {

	private String YHDM; // 银行代码

	private String YHMC; // 银行名称

	/**
	 * The limits are read with getLong; no unit or scale is applied in this class.
	 */
	private long DBXE; //支持单笔限额

	private long MYXE; //支持每月限额

	private long MRXE; //支持每日限额
	
	private String QYDX; // 起用对象
	private String ZFDX; // 支付对象
	
	private String XEBZ; // 限额标准
	private String YHID; // 银行标识
	private String YHJB; // 银行级别
	

	
	/**
	 * Every field is copied from the key of the same name, with getLong for the three limits and
	 * getString for the rest.
	 */
	public CardItem(JsonObject jsonObject){
		
		this.YHDM = jsonObject.getString("YHDM");
		this.YHMC = jsonObject.getString("YHMC");
		this.DBXE = jsonObject.getLong("DBXE");
		this.MYXE = jsonObject.getLong("MYXE");
		this.MRXE = jsonObject.getLong("MRXE");
		this.QYDX = jsonObject.getString("QYDX");
		this.ZFDX = jsonObject.getString("ZFDX");
		this.XEBZ = jsonObject.getString("XEBZ");
		this.YHID = jsonObject.getString("YHID");
		this.YHJB = jsonObject.getString("YHJB");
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

	public String getQYDX() {
		return QYDX;
	}

	public void setQYDX(String qYDX) {
		QYDX = qYDX;
	}

	public String getZFDX() {
		return ZFDX;
	}

	public void setZFDX(String zFDX) {
		ZFDX = zFDX;
	}

	public String getXEBZ() {
		return XEBZ;
	}

	public void setXEBZ(String xEBZ) {
		XEBZ = xEBZ;
	}

	public String getYHID() {
		return YHID;
	}

	public void setYHID(String yHID) {
		YHID = yHID;
	}

	public String getYHJB() {
		return YHJB;
	}

	public void setYHJB(String yHJB) {
		YHJB = yHJB;
	}



}
