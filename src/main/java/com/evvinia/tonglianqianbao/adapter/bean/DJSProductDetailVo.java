/*
 * Turns one JsonObject into a mutable, Serializable product detail record. The constructor copies
 * 29 string keys unchanged into fields of the same name, converts SFFX into a boolean, reads GRED
 * as a long with -1 as its fallback, and expands the XY array into ProtocolVo entries. Nothing is
 * recomputed after construction: each getter returns the stored value and each setter overwrites
 * it, so values set later never pass through the JSON rules again.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Field names mirror the keys of the server's JSON response.
public class DJSProductDetailVo implements Serializable {

	private String CXRQ;
	private String CPLX;// 产品类型
	private String CPMC;// 产品名称
	private String CPDM;// 产品代码
	private String BDLL;
	private String CPLL;
	private String SYWA;
	private String QSJE;
	private String ZCQX;
	private String AQDJ;
	private String MJQSR;
	private String MJJZR;
	private String QXRQ;
	private String DQRQ;
	private String GSMC;
	private String KSFE;
	private String TZRSX;
	private String SYSHRQ;
	private String HKFS;
	private String CPZT;
	private String LCFG;
	private String XMJS;
	private String FXTS;
	private String PCLJ;
	private String CPFXDJ;
	private String SYFE;
	private String DZJE;
	private String TZCN;
	private String CPYS;
    /**
     * True only when the SFFX text is exactly "1"; "0", "true", an empty value or any other text
     * gives false.
     */
    private boolean SFFX;
	/**
	 * Starts as an empty list, so a missing XY array leaves it empty rather than null; only
	 * setXyList can make it null.
	 */
	private List<ProtocolVo> xyList = new ArrayList<ProtocolVo>();// 协议列表
	/**
	 * Holds -1 when the constructor fell back for GRED, which keeps that case apart from a real
	 * value of 0.
	 */
	private long GRED;

	/**
	 * Fields are filled in declaration order from keys of the same name; jsonObject is
	 * dereferenced at once, so passing null throws NullPointerException.
	 */
	public DJSProductDetailVo(JsonObject jsonObject) {
		CXRQ = jsonObject.optString("CXRQ");
		CPLX = jsonObject.optString("CPLX");
		CPMC = jsonObject.optString("CPMC");
		CPDM = jsonObject.optString("CPDM");
		BDLL = jsonObject.optString("BDLL");
		CPLL = jsonObject.optString("CPLL");
		SYWA = jsonObject.optString("SYWA");
		QSJE = jsonObject.optString("QSJE");
		ZCQX = jsonObject.optString("ZCQX");
		AQDJ = jsonObject.optString("AQDJ");
		MJQSR = jsonObject.optString("MJQSR");
		MJJZR = jsonObject.optString("MJJZR");
		QXRQ = jsonObject.optString("QXRQ");
		DQRQ = jsonObject.optString("DQRQ");
		GSMC = jsonObject.optString("GSMC");
		KSFE = jsonObject.optString("KSFE");
		TZRSX = jsonObject.optString("TZRSX");
		SYSHRQ = jsonObject.optString("SYSHRQ");
		HKFS = jsonObject.optString("HKFS");
		CPZT = jsonObject.optString("CPZT");
		LCFG = jsonObject.optString("LCFG");
		XMJS = jsonObject.optString("XMJS");
		FXTS = jsonObject.optString("FXTS");
		PCLJ = jsonObject.optString("PCLJ");
		CPFXDJ = jsonObject.optString("CPFXDJ");
		SYFE = jsonObject.optString("SYFE");
		DZJE = jsonObject.optString("DZJE");
		TZCN = jsonObject.optString("TZCN");
		CPYS = jsonObject.optString("CPYS");
		// Calling equals on the literal keeps this false, rather than throwing, if optString
		// yields null.
		SFFX = "1".equals(jsonObject.optString("SFFX"));
        GRED = jsonObject.optLong("GRED", -1L);
		JsonArray array = jsonObject.optJsonArray("XY");
		// With three elements in XY, the loop appends three ProtocolVo objects for indexes 0, 1
		// and 2, keeping the array order.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				xyList.add(new ProtocolVo(array.optJsonObject(i)));
			}
		}
	}

	/**
	 * Reflects the "1" test made in the constructor unless setSFFX has since replaced it.
	 */
	public boolean isSFFX() {
		return SFFX;
	}

	public void setSFFX(boolean sFFX) {
		SFFX = sFFX;
	}

	public String getTZCN() {
		return TZCN;
	}

	public void setTZCN(String tZCN) {
		TZCN = tZCN;
	}

	public String getCPYS() {
		return CPYS;
	}

	public void setCPYS(String cPYS) {
		CPYS = cPYS;
	}

	public String getDZJE() {
		return DZJE;
	}

	public void setDZJE(String dZJE) {
		DZJE = dZJE;
	}

	public String getCXRQ() {
		return CXRQ;
	}

	public void setCXRQ(String cXRQ) {
		CXRQ = cXRQ;
	}

	public String getCPLX() {
		return CPLX;
	}

	public void setCPLX(String cPLX) {
		CPLX = cPLX;
	}

	public String getCPMC() {
		return CPMC;
	}

	public void setCPMC(String cPMC) {
		CPMC = cPMC;
	}

	public String getCPDM() {
		return CPDM;
	}

	public void setCPDM(String cPDM) {
		CPDM = cPDM;
	}

	public String getBDLL() {
		return BDLL;
	}

	public void setBDLL(String bDLL) {
		BDLL = bDLL;
	}

	public String getCPLL() {
		return CPLL;
	}

	public void setCPLL(String cPLL) {
		CPLL = cPLL;
	}

	public String getSYWA() {
		return SYWA;
	}

	public void setSYWA(String sYWA) {
		SYWA = sYWA;
	}

	public String getQSJE() {
		return QSJE;
	}

	public void setQSJE(String qSJE) {
		QSJE = qSJE;
	}

	public String getZCQX() {
		return ZCQX;
	}

	public void setZCQX(String zCQX) {
		ZCQX = zCQX;
	}

	public String getAQDJ() {
		return AQDJ;
	}

	public void setAQDJ(String aQDJ) {
		AQDJ = aQDJ;
	}

	public String getMJQSR() {
		return MJQSR;
	}

	public void setMJQSR(String mJQSR) {
		MJQSR = mJQSR;
	}

	public String getMJJZR() {
		return MJJZR;
	}

	public void setMJJZR(String mJJZR) {
		MJJZR = mJJZR;
	}

	public String getQXRQ() {
		return QXRQ;
	}

	public void setQXRQ(String qXRQ) {
		QXRQ = qXRQ;
	}

	public String getDQRQ() {
		return DQRQ;
	}

	public void setDQRQ(String dQRQ) {
		DQRQ = dQRQ;
	}

	public String getGSMC() {
		return GSMC;
	}

	public void setGSMC(String gSMC) {
		GSMC = gSMC;
	}

	public String getKSFE() {
		return KSFE;
	}

	public void setKSFE(String kSFE) {
		KSFE = kSFE;
	}

	public String getSYSHRQ() {
		return SYSHRQ;
	}

	public void setSYSHRQ(String sYSHRQ) {
		SYSHRQ = sYSHRQ;
	}

	public String getHKFS() {
		return HKFS;
	}

	public void setHKFS(String hKFS) {
		HKFS = hKFS;
	}

	public String getCPZT() {
		return CPZT;
	}

	public void setCPZT(String cPZT) {
		CPZT = cPZT;
	}

	public String getLCFG() {
		return LCFG;
	}

	public void setLCFG(String lCFG) {
		LCFG = lCFG;
	}

	public String getXMJS() {
		return XMJS;
	}

	public void setXMJS(String xMJS) {
		XMJS = xMJS;
	}

	public String getFXTS() {
		return FXTS;
	}

	public void setFXTS(String fXTS) {
		FXTS = fXTS;
	}

	public String getPCLJ() {
		return PCLJ;
	}

	public void setPCLJ(String pCLJ) {
		PCLJ = pCLJ;
	}

	public String getCPFXDJ() {
		return CPFXDJ;
	}

	public void setCPFXDJ(String cPFXDJ) {
		CPFXDJ = cPFXDJ;
	}

	public String getSYFE() {
		return SYFE;
	}

	public void setSYFE(String sYFE) {
		SYFE = sYFE;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * object.
	 */
	public List<ProtocolVo> getXyList() {
		return xyList;
	}

	/**
	 * Replaces the reference outright; the new list is not copied.
	 */
	public void setXyList(List<ProtocolVo> xyList) {
		this.xyList = xyList;
	}

	public String getTZRSX() {
		return TZRSX;
	}

	public void setTZRSX(String tZRSX) {
		TZRSX = tZRSX;
	}

	/**
	 * A result of -1 may be the constructor's fallback rather than a value sent in GRED.
	 */
	public long getGRED() {
		return GRED;
	}

	public void setGRED(long GRED) {
		this.GRED = GRED;
	}
}
