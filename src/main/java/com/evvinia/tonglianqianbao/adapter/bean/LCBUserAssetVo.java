/*
 * Holds one user's asset and product snapshot read from a JSON object in a single constructor
 * pass, then exposed through plain getters and setters. Numeric entries are stored as primitive
 * long, two entries stay as JsonArray, and only SFKH is converted, from a string to a boolean. Two
 * entries go through optLong with explicit fallbacks, DR_SYZCJE with 0 and GRED with -1, while the
 * rest use getLong or getString directly. No field is derived from another.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class LCBUserAssetVo implements Serializable {
    private String YHBH;//用户标号
    private boolean SFKH;//是否开户
    private String YHKH;//用户卡号
    private String TLXY;
    private String YHID;//用户ID
    private String YHMC;//用户名称
    private String YHLX;//用户类型

    /**
     * Stored as primitive long, so these amounts never read as null; each is assigned from getLong
     * in the constructor.
     */
    private long DBXE;
    private long DRXE;
    private long CYZC;//持有资产
    private long LJSY;//累计收益
    private long ZYSY;

    private String CXRQ;
    private String CPLX;
    private String CPDM;//产品代码
    private String CPMC;//产品名称
    private String BZ;
    private String SYDZ;
    private String ZJDZ;
    private String GSMC;

    private String GZR;

    /**
     * Kept as the JsonArray returned by getJsonArray; getQTSYL and getWFSY return that same
     * reference, not a copy.
     */
    private JsonArray QTSYL;

    private JsonArray WFSY;
    private String CPSM;
    private String SYGZ;
    private String SDRQ;
    private long SDJE;
    private long KZCJE;
    private long KYYE;//可用余额
    private long QSJE;
    private long DZJE;

    private long ZTZJ;
    private String FXTS;//风险提示
    private String RGXY;
    private String TZCN;
    private String SFFX;//是否付息
    private long DR_SYZCJE;//当日收益资产金额
    private String ZRRQ;//转入日期
    private String QXRQ;
    private String SYRQ;
    private String ZCRQ;
    private long GRED;//用户所购买该产品限额度

    /**
     * No emptiness check: a null object throws NullPointerException at the first getString call.
     * Fields are assigned in declaration order, one key per field, each key named after its field.
     */
    public LCBUserAssetVo(JsonObject object) {
        YHBH = object.getString("YHBH");
        // Only the exact string "1" sets SFKH true; "0", an empty string or null all give false.
        SFKH = "1".equals(object.getString("SFKH"));
        YHKH = object.getString("YHKH");
        TLXY = object.getString("TLXY");
        YHID = object.getString("YHID");
        YHMC = object.getString("YHMC");
        YHLX = object.getString("YHLX");
        DBXE = object.getLong("DBXE");
        DRXE = object.getLong("DRXE");
        CYZC = object.getLong("CYZC");
        LJSY = object.getLong("LJSY");
        ZYSY = object.getLong("ZYSY");
        CXRQ = object.getString("CXRQ");
        CPLX = object.getString("CPLX");
        CPDM = object.getString("CPDM");
        CPMC = object.getString("CPMC");
        BZ = object.getString("BZ");
        SYDZ = object.getString("SYDZ");
        ZJDZ = object.getString("ZJDZ");
        GSMC = object.getString("GSMC");
        GZR = object.getString("GZR");
        QTSYL = object.getJsonArray("QTSYL");
        WFSY = object.getJsonArray("WFSY");
        CPSM = object.getString("CPSM");
        SYGZ = object.getString("SYGZ");
        SDRQ = object.getString("SDRQ");
        SDJE = object.getLong("SDJE");
        KZCJE = object.getLong("KZCJE");
        KYYE = object.getLong("KYYE");
        QSJE = object.getLong("QSJE");
        DZJE = object.getLong("DZJE");

        // ZTZJ sits after a blank line but is read the same way as the other longs, with getLong
        // and no fallback.
        ZTZJ = object.getLong("ZTZJ");
        FXTS = object.getString("FXTS");
        RGXY = object.getString("RGXY");
        TZCN = object.getString("TZCN");
        SFFX = object.getString("SFFX");
        // Read with optLong and a fallback of 0L, whereas the longs above use getLong without a
        // fallback.
        DR_SYZCJE = object.optLong("DR_SYZCJE", 0L);
        ZRRQ = object.getString("ZRRQ");
        QXRQ = object.getString("QXRQ");
        SYRQ = object.getString("SYRQ");
        ZCRQ = object.getString("ZCRQ");
        // -1L is passed as optLong's fallback, unlike the 0L used for DR_SYZCJE; code reading
        // getGRED should treat -1 as that fallback value rather than as an amount.
        GRED = object.optLong("GRED", -1L);
    }

    /**
     * SFFX stays a raw string, unlike SFKH, which is turned into a boolean when read.
     */
    public String getSFFX() {
        return SFFX;
    }

    public void setSFFX(String SFFX) {
        this.SFFX = SFFX;
    }

    public long getZTZJ() {
        return ZTZJ;
    }

    public void setZTZJ(long ZTZJ) {
        this.ZTZJ = ZTZJ;
    }

    public String getRGXY() {
        return RGXY;
    }

    public void setRGXY(String RGXY) {
        this.RGXY = RGXY;
    }

    public String getTZCN() {
        return TZCN;
    }

    public void setTZCN(String TZCN) {
        this.TZCN = TZCN;
    }

    /**
     * The setter for YHBH sits apart from its getter further down; both touch the same field.
     */
    public void setYHBH(String YHBH) {
        this.YHBH = YHBH;
    }

    public String getSDRQ() {
        return SDRQ;
    }

    public void setSDRQ(String SDRQ) {
        this.SDRQ = SDRQ;
    }

    public long getSDJE() {
        return SDJE;
    }

    public void setSDJE(long SDJE) {
        this.SDJE = SDJE;
    }

    public long getKZCJE() {
        return KZCJE;
    }

    public void setKZCJE(long KZCJE) {
        this.KZCJE = KZCJE;
    }

    public long getKYYE() {
        return KYYE;
    }

    public void setKYYE(long KYYE) {
        this.KYYE = KYYE;
    }

    public long getQSJE() {
        return QSJE;
    }

    public void setQSJE(long QSJE) {
        this.QSJE = QSJE;
    }

    public String getFXTS() {
        return FXTS;
    }

    public void setFXTS(String FXTS) {
        this.FXTS = FXTS;
    }

    public long getDZJE() {
        return DZJE;
    }

    public void setDZJE(long DZJE) {
        this.DZJE = DZJE;
    }

    public String getYHBH() {
        return YHBH;
    }

    /**
     * Boolean getter named isSFKH, matching the only field converted to boolean during
     * construction.
     */
    public boolean isSFKH() {
        return SFKH;
    }

    /**
     * Takes the already converted boolean, so no "1" string check happens on this path.
     */
    public void setSFKH(boolean SFKH) {
        this.SFKH = SFKH;
    }

    public String getYHKH() {
        return YHKH;
    }

    public void setYHKH(String YHKH) {
        this.YHKH = YHKH;
    }

    public String getTLXY() {
        return TLXY;
    }

    public void setTLXY(String TLXY) {
        this.TLXY = TLXY;
    }

    public String getYHID() {
        return YHID;
    }

    public void setYHID(String YHID) {
        this.YHID = YHID;
    }

    public String getYHMC() {
        return YHMC;
    }

    public void setYHMC(String YHMC) {
        this.YHMC = YHMC;
    }

    public String getYHLX() {
        return YHLX;
    }

    public void setYHLX(String YHLX) {
        this.YHLX = YHLX;
    }

    public long getDBXE() {
        return DBXE;
    }

    public void setDBXE(long DBXE) {
        this.DBXE = DBXE;
    }

    public long getDRXE() {
        return DRXE;
    }

    public void setDRXE(long DRXE) {
        this.DRXE = DRXE;
    }

    public long getCYZC() {
        return CYZC;
    }

    public void setCYZC(long CYZC) {
        this.CYZC = CYZC;
    }

    public long getLJSY() {
        return LJSY;
    }

    public void setLJSY(long LJSY) {
        this.LJSY = LJSY;
    }

    public long getZYSY() {
        return ZYSY;
    }

    public void setZYSY(long ZYSY) {
        this.ZYSY = ZYSY;
    }

    public String getCXRQ() {
        return CXRQ;
    }

    public void setCXRQ(String CXRQ) {
        this.CXRQ = CXRQ;
    }

    public String getCPLX() {
        return CPLX;
    }

    public void setCPLX(String CPLX) {
        this.CPLX = CPLX;
    }

    public String getCPDM() {
        return CPDM;
    }

    public void setCPDM(String CPDM) {
        this.CPDM = CPDM;
    }

    public String getCPMC() {
        return CPMC;
    }

    public void setCPMC(String CPMC) {
        this.CPMC = CPMC;
    }

    public String getBZ() {
        return BZ;
    }

    public void setBZ(String BZ) {
        this.BZ = BZ;
    }

    public String getSYDZ() {
        return SYDZ;
    }

    public void setSYDZ(String SYDZ) {
        this.SYDZ = SYDZ;
    }

    public String getZJDZ() {
        return ZJDZ;
    }

    public void setZJDZ(String ZJDZ) {
        this.ZJDZ = ZJDZ;
    }

    public String getGSMC() {
        return GSMC;
    }

    public void setGSMC(String GSMC) {
        this.GSMC = GSMC;
    }

    public String getGZR() {
        return GZR;
    }

    public void setGZR(String GZR) {
        this.GZR = GZR;
    }

    /**
     * Returns the stored array itself, so edits made through it change this bean's state.
     */
    public JsonArray getQTSYL() {
        return QTSYL;
    }

    public void setQTSYL(JsonArray QTSYL) {
        this.QTSYL = QTSYL;
    }

    public JsonArray getWFSY() {
        return WFSY;
    }

    public void setWFSY(JsonArray WFSY) {
        this.WFSY = WFSY;
    }

    public String getCPSM() {
        return CPSM;
    }

    public void setCPSM(String CPSM) {
        this.CPSM = CPSM;
    }

    public String getSYGZ() {
        return SYGZ;
    }

    public void setSYGZ(String SYGZ) {
        this.SYGZ = SYGZ;
    }

    /**
     * Gives 0 when the constructor fell back to the default passed to optLong for DR_SYZCJE.
     */
    public long getDR_SYZCJE() {
        return DR_SYZCJE;
    }

    public void setDR_SYZCJE(long DR_SYZCJE) {
        this.DR_SYZCJE = DR_SYZCJE;
    }

    public String getZRRQ() {
        return ZRRQ;
    }

    public void setZRRQ(String ZRRQ) {
        this.ZRRQ = ZRRQ;
    }

    public String getQXRQ() {
        return QXRQ;
    }

    public void setQXRQ(String QXRQ) {
        this.QXRQ = QXRQ;
    }

    public String getSYRQ() {
        return SYRQ;
    }

    public void setSYRQ(String SYRQ) {
        this.SYRQ = SYRQ;
    }

    public String getZCRQ() {
        return ZCRQ;
    }

    public void setZCRQ(String ZCRQ) {
        this.ZCRQ = ZCRQ;
    }

    /**
     * Gives -1 when the constructor's fallback was used, so compare against -1 before treating the
     * result as an amount.
     */
    public long getGRED() {
        return GRED;
    }

    public void setGRED(long GRED) {
        this.GRED = GRED;
    }
}
