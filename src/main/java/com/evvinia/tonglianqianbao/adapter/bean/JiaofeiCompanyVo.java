/*
 * Holds one company record read from a JSON object, plus a selection flag that the JSON never
 * sets. The constructor copies known keys into fields, turns the pageExts array into its string
 * form and replaces an empty remark with an empty string. Getters and setters then expose and
 * overwrite each field freely.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class JiaofeiCompanyVo implements Serializable {
    private String companyId;
    /**
     * Starts false and changes only through setIsSelected, since the constructor never reads it
     * from the JSON.
     */
    private Boolean isSelected = false;
    private String companyName;
    private Long billKeyType;
    private String alertMsg;
    private String regexStr;
    private String pageExts;
    private String remark;

    /**
     * When ObjectUtils.isEmpty reports the object empty, parsing is skipped and every field except
     * isSelected stays null.
     */
    public JiaofeiCompanyVo(JsonObject object) {
        if(!ObjectUtils.isEmpty(object)) {
            companyId = object.getString("companyId");
            companyName = object.getString("companyName");
            billKeyType = object.getLong("billKeyType");
            alertMsg = object.getString("alertMsg");
            regexStr = object.getString("regexStr");
            // Stores the array's toString text rather than the array itself; an array that isEmpty
            // reports empty becomes "", so callers always get a string from this branch.
            pageExts = (ObjectUtils.isEmpty(object.getJsonArray("pageExts")) ? "" : object.getJsonArray("pageExts").toString());
            // The key is read twice, once to test and once to store, so the stored remark is never
            // a value that isEmpty rejects.
            remark = (ObjectUtils.isEmpty(object.getString("remark")) ? "" : object.getString("remark"));
        }
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Long getBillKeyType() {
        return billKeyType;
    }

    public void setBillKeyType(Long billKeyType) {
        this.billKeyType = billKeyType;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getRegexStr() {
        return regexStr;
    }

    public void setRegexStr(String regexStr) {
        this.regexStr = regexStr;
    }

    public String getPageExts() {
        return pageExts;
    }

    public void setPageExts(String pageExts) {
        this.pageExts = pageExts;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
