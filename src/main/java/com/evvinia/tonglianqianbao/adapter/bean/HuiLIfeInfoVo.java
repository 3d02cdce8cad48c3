/*
 * Builds one service entry from a JsonObject whose keys differ from the field names: FWLX fills
 * type, PTMC fills name, HDTB fills actionUrl, JGDM fills sysid, and so on. The three-argument
 * constructor runs the JSON one first and then adds SHFL and BKMC, which no JSON key supplies. The
 * no-argument constructor leaves every field at its Java default. SFJR and SFXZ become booleans by
 * opposite rules, and isShowSign starts false in every constructor and changes only through its
 * setter.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class HuiLIfeInfoVo implements Serializable {

    /**
     * Most fields here are filled from a JSON key with another name, so trace a value by its key
     * in the JSON constructor, not by the field name.
     */
    private long type;
    private String name;
    private String actionUrl;
    private String logoUrl;
    private String testHint;
    private long status;
    private String functionCode;
    private String ZGNBH;
    private String sysid;
    private String platformUrl;
    private String service;
    private String method;
    private String extInformation;
    /**
     * No JSON key feeds this flag; every constructor sets it to false.
     */
    private boolean isShowSign;
    /**
     * BKMC and SHFL are set only by the three-argument constructor and stay null otherwise.
     */
    private String BKMC;
    private String SHFL;
    private boolean SFJR;
    private String BJRDZ;

    /**
     * False only for the exact string "0", the reverse of the SFJR rule, so a value that is
     * neither "0" nor "1" leaves SFJR false but SFXZ true.
     */
    private boolean SFXZ;

    /**
     * Leaves strings null, longs 0 and the other booleans false.
     */
    public HuiLIfeInfoVo() {
        isShowSign = false;
    }

    public HuiLIfeInfoVo(JsonObject jsonObject) {
        isShowSign = false;
        // When ObjectUtils.isEmpty reports the object empty, every field keeps its Java default,
        // as with the no-argument constructor.
        if (!ObjectUtils.isEmpty(jsonObject)) {
            type = jsonObject.optLong("FWLX");
            name = jsonObject.optString("PTMC");
            actionUrl = jsonObject.optString("HDTB");
            logoUrl = jsonObject.optString("TPDZ");
            testHint = jsonObject.optString("WHWA");
            status = jsonObject.optLong("SJZT");
            functionCode = jsonObject.optString("GNBM");
            ZGNBH = jsonObject.optString("ZGNBH");
            sysid = jsonObject.optString("JGDM");
            platformUrl = jsonObject.optString("PTDZ");
            service = jsonObject.optString("FWMC");
            method = jsonObject.optString("FFMC");
            extInformation = jsonObject.optString("KZCS");
            String temp = jsonObject.optString("SFJR");
            // True only for the exact string "1"; "0", "" or null give false.
            SFJR = "1".equals(temp);
            BJRDZ = jsonObject.optString("BJRDZ");
            temp = jsonObject.optString("SFXZ");
            SFXZ = !"0".equals(temp);
        }
    }
    /**
     * Takes shfl before bkmc, the reverse of the field declaration order, so check the argument
     * order when calling it.
     */
    public HuiLIfeInfoVo(JsonObject jsonObject, String shfl, String bkmc) {
        this(jsonObject);
        this.BKMC = bkmc;
        this.SHFL = shfl;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTestHint() {
        return testHint;
    }

    public void setTestHint(String testHint) {
        this.testHint = testHint;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getExtInformation() {
        return extInformation;
    }

    public void setExtInformation(String extInformation) {
        this.extInformation = extInformation;
    }

    /**
     * Reports false unless setShowSign has been called with true.
     */
    public boolean isShowSign() {
        return isShowSign;
    }

    public void setShowSign(boolean isShowSign) {
        this.isShowSign = isShowSign;
    }

    public String getBKMC() {
        return BKMC;
    }

    public void setBKMC(String bKMC) {
        BKMC = bKMC;
    }

    public String getSHFL() {
        return SHFL;
    }

    public void setSHFL(String sHFL) {
        SHFL = sHFL;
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

    public String getZGNBH() {
        return ZGNBH;
    }

    public void setZGNBH(String zGNBH) {
        ZGNBH = zGNBH;
    }

    public boolean isSFXZ() {
        return SFXZ;
    }

    public void setSFXZ(boolean sFXZ) {
        SFXZ = sFXZ;
    }

}
