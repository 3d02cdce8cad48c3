/*
 * Holds one company's invoicing details read from a JSON object: identifiers, tax number, phone,
 * bank, address, status, logo and a reserved string. The constructor fills every field from the
 * JSON except zhexiangPath and nativePath, which start as empty strings and change only through
 * their setters. Two values are derived rather than copied: isFromCache is the inverse of the
 * isFromZhexiang key, and isVAT follows whether a bank account number is present.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class KpCompanyVo implements Serializable {
    /**
     * The 0L here is replaced in the constructor, which also passes 0L as the optLong default.
     */
    private Long Id = 0L;
    private String compId;
    private String compName;
    private String taxNum;
    private String compTel;
    private String compBank;
    private String compBankNo;
    private String compAddr;
    private int compStatus;
    private String logoImage;
    private String reserved;
    private boolean isFromCache = false;
    /**
     * zhexiangPath and nativePath are still "" right after construction; only their setters change
     * them.
     */
    private String zhexiangPath = "";
    private String nativePath = "";
    /**
     * The initial "1" is always overwritten in the constructor by the bank-number check.
     */
    private String isVAT = "1";

    /**
     * Unlike the other two classes, this constructor has no empty check on its argument, so it
     * reads every key unconditionally.
     */
    public KpCompanyVo(JsonObject compObject) {
        // Id and compStatus use opt reads with 0 defaults passed in; every other field uses a
        // plain getString.
        Id = compObject.optLong("Id", 0L);
        compId = compObject.getString("compId");
        compName = compObject.getString("compName");
        taxNum = compObject.getString("taxNum");
        compTel = compObject.getString("compTel");
        compBank = compObject.getString("compBank");
        compBankNo = compObject.getString("compBankNo");
        compAddr = compObject.getString("compAddr");
        compStatus = compObject.optInt("compStatus", 0);
        logoImage = compObject.getString("logoImage");
        reserved = compObject.getString("reserved");
        // Inverts the flag: an isFromZhexiang value of "1" gives isFromCache false, and any other
        // value, such as "0", gives true.
        isFromCache = compObject.getString("isFromZhexiang").equals("1") ? false : true;
        // "0" when no bank account number is given, else "1"
        isVAT = ObjectUtils.isEmpty(compObject.getString("compBankNo")) ? "0" : "1";
    }

    public String getIsVAT() {
        return isVAT;
    }

    public void setIsVAT(String isVAT) {
        this.isVAT = isVAT;
    }

    public String getZhexiangPath() {
        return zhexiangPath;
    }

    public void setZhexiangPath(String zhexiangPath) {
        this.zhexiangPath = zhexiangPath;
    }

    public String getNativePath() {
        return nativePath;
    }

    public void setNativePath(String nativePath) {
        this.nativePath = nativePath;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    /**
     * Returns the value derived from isFromZhexiang in the constructor, unless setFromCache has
     * changed it since.
     */
    public boolean isFromCache() {
        return isFromCache;
    }

    public void setFromCache(boolean isFromCache) {
        this.isFromCache = isFromCache;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getTaxNum() {
        return taxNum;
    }

    public void setTaxNum(String taxNum) {
        this.taxNum = taxNum;
    }

    public String getCompTel() {
        return compTel;
    }

    public void setCompTel(String compTel) {
        this.compTel = compTel;
    }

    public String getCompBank() {
        return compBank;
    }

    public void setCompBank(String compBank) {
        this.compBank = compBank;
    }

    public String getCompBankNo() {
        return compBankNo;
    }

    public void setCompBankNo(String compBankNo) {
        this.compBankNo = compBankNo;
    }

    public String getCompAddr() {
        return compAddr;
    }

    public void setCompAddr(String compAddr) {
        this.compAddr = compAddr;
    }

    public int getCompStatus() {
        return compStatus;
    }

    public void setCompStatus(int compStatus) {
        this.compStatus = compStatus;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
