/*
 * Describes one entry in a personal assets list, and the int type field records which kind it is.
 * The class declares the constants 1, 2 and 3 for risk grade, finance product and finance label.
 * The JSON constructor stores the money-hide flag and the type, then delegates to setAssetsInfo,
 * which fills the product, balance and account fields from keys of the same name. The other three
 * constructors skip JSON and set only a name, an info text and the extras they take. setAssetsInfo
 * never touches type, riskGrade, riskTime, isMoneyHide, url or sysid, so those values survive a
 * later refresh.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class PersonalAssetsVo implements Serializable {
    /**
     * No constructor or setter checks type against these three values, so any int is stored as
     * given.
     */
    public static final int RISK_GRADE = 1;
    public static final int FINANCE_PRODUCT = 2;
    public static final int FINANCE_LABEL = 3;

    private int type;//类型

    private String riskGrade="";//风险测试结果
    private String riskTime = "";
    private long KYYE;//7K可用余额（即可用收益）
    private long ZHYE;//7K账户余额（银行级存管专用）

    private long JJFE;//基金份额
    private long KYJJFE;//可用基金份额
    private long ZRSY;//昨日收益（千万用户专用）
    private long ZSY;//总升益
    private String LCBK="";//理财板块（7K一级账户看不到）
    private String LCSH="";//理财顺位(7K一级账户,RZ用户看不到)
    private String CPDM="";//产品代码
    private String CPLX="";//产品类型
    private String CPMC="";//产品名称
    private String CPJG="";//产品机构（千万用户专用）
    private boolean SFJH = false;//是否激活（千万用户专用）
    private String LCZH = "";//理财账号
    private String JJLX = "";//基金类型（千万用户专用）
    private boolean isMoneyHide = false;//账户余额和收益是否隐藏

    /**
     * Starts as true, but calling setAssetsInfo with a non-empty object replaces it with a
     * comparison against "1". Any other value therefore turns it false.
     */
    private boolean SFJR = true;//是否具备开户条件（RZ用户专用）
    private String BKLX = "";//版块类型（RZ用户专用）
    private String CXJG = "";//（RZ用户专用的产品）
    private String BJRDZ = "";//（RZ用户专用字） 币金日到账（RZ用户专用产品）

    private String url;//特殊产品URI
    private String sysid;//特殊产品SYSID

    /**
     * setAssetsInfo neither reads nor writes isMoneyHide or type, so assigning them before the
     * call does not change what ends up stored.
     */
    public PersonalAssetsVo(int type, JsonObject jo,boolean isMoneyHide) {
        this.isMoneyHide = isMoneyHide;
        this.type = type;
        setAssetsInfo(jo);
    }

    /**
     * CPMC serves as the display name and LCBK as the info text. All numeric fields stay 0, and
     * url and sysid stay null.
     */
    public PersonalAssetsVo(int type, String name, String info) {
        this.type = type;
        CPMC = name;
        LCBK =info;
    }

    /**
     * Adds the risk test result and its time to the name and info. isMoneyHide is set to false
     * explicitly, which matches its field default.
     */
    public PersonalAssetsVo(int type, String name, String info, String riskgrade, String risktime){
        this.type = type;
        CPMC = name;
        LCBK =info;
        riskGrade = riskgrade;
        riskTime = risktime;
        isMoneyHide = false;
    }

    /**
     * For entries that carry their own url and sysid. The product and balance fields keep their
     * defaults.
     */
    public PersonalAssetsVo(int type, String name, String info,  boolean isMoneyHide, String url, String sysid) {
        this.type = type;
        CPMC = name;
        LCBK =info;
        this.isMoneyHide = isMoneyHide;
        this.url = url;
        this.sysid = sysid;
    }

    /**
     * Overwrites fields from the JSON keys of the same name, reading balances and shares as long
     * through optLong. When ObjectUtils.isEmpty reports jo as empty, nothing changes, so the
     * values from construction or from an earlier call remain.
     */
    public void setAssetsInfo(JsonObject jo) {
        if (!ObjectUtils.isEmpty(jo)) {
            LCBK = jo.optString("LCBK");
            CPDM = jo.optString("CPDM");
            CPLX = jo.optString("CPLX");
            CPMC = jo.optString("CPMC");
            CPJG = jo.optString("CPJG");
            // Only the exact string "1" yields true; "0", an empty string and null all give false.
            // Putting the literal first keeps a null value from throwing.
            SFJH = "1".equals(jo.optString("SFJH"));
            LCZH = jo.optString("LCZH");
            KYYE = jo.optLong("KYYE");
            ZHYE = jo.optLong("ZHYE");
            JJLX = jo.optString("JJLX");
            JJFE = jo.optLong("JJFE");
            KYJJFE = jo.optLong("KYJJFE");
            ZRSY = jo.optLong("ZRSY");
            ZSY = jo.optLong("ZSY");
            LCSH = jo.optString("LCSH");
            SFJR = "1".equals(jo.optString("SFJR"));
            BJRDZ = jo.optString("BJRDZ") ;
            BKLX = jo.optString("BKLX");
            CXJG = jo.optString("CXJG");
        }
    }

    public String getLCBK() {
        return LCBK;
    }

    public void setLCBK(String LCBK) {
        this.LCBK = LCBK;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRiskGrade() {
        return riskGrade;
    }

    public void setRiskGrade(String riskGrade) {
        this.riskGrade = riskGrade;
    }

    public String getRiskTime() {
        return riskTime;
    }

    public void setRiskTime(String riskTime) {
        this.riskTime = riskTime;
    }

    public String getCPDM() {
        return CPDM;
    }

    public void setCPDM(String CPDM) {
        this.CPDM = CPDM;
    }

    public String getCPLX() {
        return CPLX;
    }

    public void setCPLX(String CPLX) {
        this.CPLX = CPLX;
    }

    public String getCPMC() {
        return CPMC;
    }

    public void setCPMC(String CPMC) {
        this.CPMC = CPMC;
    }

    public String getCPJG() {
        return CPJG;
    }

    public void setCPJG(String CPJG) {
        this.CPJG = CPJG;
    }

    public boolean isSFJH() {
        return SFJH;
    }

    public void setSFJH(boolean SFJH) {
        this.SFJH = SFJH;
    }

    public String getLCZH() {
        return LCZH;
    }

    public void setLCZH(String LCZH) {
        this.LCZH = LCZH;
    }

    public long getKYYE() {
        return KYYE;
    }

    public void setKYYE(long KYYE) {
        this.KYYE = KYYE;
    }

    public long getZHYE() {
        return ZHYE;
    }

    public void setZHYE(long ZHYE) {
        this.ZHYE = ZHYE;
    }

    public String getJJLX() {
        return JJLX;
    }

    public void setJJLX(String JJLX) {
        this.JJLX = JJLX;
    }

    public long getJJFE() {
        return JJFE;
    }

    public void setJJFE(long JJFE) {
        this.JJFE = JJFE;
    }

    public long getKYJJFE() {
        return KYJJFE;
    }

    public void setKYJJFE(long KYJJFE) {
        this.KYJJFE = KYJJFE;
    }

    public long getZRSY() {
        return ZRSY;
    }

    public void setZRSY(long ZRSY) {
        this.ZRSY = ZRSY;
    }

    public long getZSY() {
        return ZSY;
    }

    public void setZSY(long ZSY) {
        this.ZSY = ZSY;
    }

    public boolean isMoneyHide() {
        return isMoneyHide;
    }

    public void setMoneyHide(boolean moneyHide) {
        isMoneyHide = moneyHide;
    }

    public String getLCSH() {
        return LCSH;
    }

    public void setLCSH(String LCSH) {
        this.LCSH = LCSH;
    }

    public boolean isSFJR() {
        return SFJR;
    }

    public void setSFJR(boolean SFJR) {
        this.SFJR = SFJR;
    }

    public String getBJRDZ() {
        return BJRDZ;
    }

    public void setBJRDZ(String BJRDZ) {
        this.BJRDZ = BJRDZ;
    }

    public String getBKLX() {
        return BKLX;
    }

    public void setBKLX(String BKLX) {
        this.BKLX = BKLX;
    }

    public String getCXJG() {
        return CXJG;
    }

    public void setCXJG(String CXJG) {
        this.CXJG = CXJG;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }
}
