/*
 * Represents one tag with an id and a name, plus two flags read from JSON. Two further flags,
 * isSelect and isModify, are held only in memory and are never taken from the JSON object.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class UtilityLableVo implements Serializable {
    private long tagId;
    private String tagName = "";
    private boolean isNewBill;//true新账单，false非新账单

    private boolean delFlag;//true可删除，false不可删除
    private boolean isSelect;
    private boolean isModify = false;

    /**
     * isNewBill, delFlag and isModify stay false through their field defaults.
     */
    public UtilityLableVo(long id, String name){
        isSelect = false;
        tagId = id;
        tagName = name;
    }

    /**
     * isSelect is not assigned here and keeps its default of false.
     */
    public UtilityLableVo(long id, String name, boolean isNew, boolean isDel) {
        isModify = false;
        tagId = id;
        tagName  = name;
        isNewBill = isNew;
        delFlag = isDel;
    }

    /**
     * optBoolean receives false as the default for both flags, and isSelect keeps its field
     * default of false. A null jo throws NullPointerException.
     */
    public UtilityLableVo(JsonObject jo) {
        isModify = false;
        tagId = jo.optLong("tagId");
        tagName = jo.optString("tagName");
        isNewBill = jo.optBoolean("isNewBill",false);
        delFlag = jo.optBoolean("delFlag",false);
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isNewBill() {
        return isNewBill;
    }

    public void setNewBill(boolean newBill) {
        isNewBill = newBill;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
