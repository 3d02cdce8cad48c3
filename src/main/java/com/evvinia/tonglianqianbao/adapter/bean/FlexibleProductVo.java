/*
 * Holds one product summary read from a JsonObject: six strings from keys of the same name, four
 * longs read with optLong, and SFJR turned into a boolean, all editable afterwards through
 * setters.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

// Field names mirror the keys of the server's JSON response.
public class FlexibleProductVo implements Serializable {

	private String LCJG;
	private String LCSH;
	private String CPDM;// 产品代码
	private String CPMC;// 产品名称
	private String CPWA;
	private long CYZC;
	private long LJSY;
	private long ZXSY;
	private long ZTZJ;
	/**
	 * True only for the exact string "1"; FinanceProductVo parses its SFJR the other way, so a
	 * value such as "" gives false here but true there.
	 */
	private boolean SFJR;
	private String BJRDZ;

	/**
	 * jsonObject is dereferenced without any null or emptiness check, so passing null throws
	 * NullPointerException.
	 */
	public FlexibleProductVo(JsonObject jsonObject) {
		LCJG = jsonObject.optString("LCJG");
		LCSH = jsonObject.optString("LCSH");
		CPDM = jsonObject.optString("CPDM");
		CPMC = jsonObject.optString("CPMC");
		CPWA = jsonObject.optString("CPWA");
		// These four use the one-argument optLong, so the library's own fallback applies when a
		// key is absent.
		CYZC = jsonObject.optLong("CYZC");
		LJSY = jsonObject.optLong("LJSY");
		ZXSY = jsonObject.optLong("ZXSY");
		ZTZJ = jsonObject.optLong("ZTZJ");
		SFJR = "1".equals(jsonObject.optString("SFJR"));
		BJRDZ = jsonObject.optString("BJRDZ");
	}

	public String getLCJG() {
		return LCJG;
	}

	public void setLCJG(String lCJG) {
		LCJG = lCJG;
	}

	public String getLCSH() {
		return LCSH;
	}

	public void setLCSH(String lCSH) {
		LCSH = lCSH;
	}

	public String getCPDM() {
		return CPDM;
	}

	public void setCPDM(String cPDM) {
		CPDM = cPDM;
	}

	public String getCPMC() {
		return CPMC;
	}

	public void setCPMC(String cPMC) {
		CPMC = cPMC;
	}

	public String getCPWA() {
		return CPWA;
	}

	public void setCPWA(String cPWA) {
		CPWA = cPWA;
	}

	public long getCYZC() {
		return CYZC;
	}

	public void setCYZC(long cYZC) {
		CYZC = cYZC;
	}

	public long getLJSY() {
		return LJSY;
	}

	public void setLJSY(long lJSY) {
		LJSY = lJSY;
	}

	public long getZXSY() {
		return ZXSY;
	}

	public void setZXSY(long zXSY) {
		ZXSY = zXSY;
	}

	public long getZTZJ() {
		return ZTZJ;
	}

	public void setZTZJ(long zTZJ) {
		ZTZJ = zTZJ;
	}

	public boolean isSFJR() {
		return SFJR;
	}

	public void setSFJR(boolean sFJR) {
		SFJR = sFJR;
	}

	public String getBJRDZ() {
		return BJRDZ;
	}

	public void setBJRDZ(String bJRDZ) {
		BJRDZ = bJRDZ;
	}

}
