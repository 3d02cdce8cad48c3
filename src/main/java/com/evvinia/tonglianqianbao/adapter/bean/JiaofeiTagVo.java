/*
 * Represents one tag, built either from a JSON object or from an id and name alone; both
 * constructors leave isSelected false.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

public class JiaofeiTagVo implements Serializable {
    private String tagName;
    private Boolean isSelected = false;
    private Boolean delFlag = false;
    private Long tagId;
    private JsonArray tagItems;
    /**
     * delFlag is replaced by whatever getBoolean returns, so the false default survives only when
     * tagObject is reported empty; tagItems keeps the array reference as returned.
     */
    public JiaofeiTagVo(JsonObject tagObject) {
        if(!ObjectUtils.isEmpty(tagObject)) {
            tagName = tagObject.getString("tagName");
            tagId = tagObject.getLong("tagId");
            tagItems = tagObject.getJsonArray("tagItems");
            delFlag = tagObject.getBoolean("delFlag");
        }
    }
    /**
     * Builds a tag without JSON: tagItems stays null and delFlag is forced to true, the opposite
     * of the JSON constructor's default.
     */
    public JiaofeiTagVo(Long tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
        this.delFlag = true;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Boolean getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(Boolean delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * Returns the stored array itself, so changes made through it show up in this tag.
     */
    public JsonArray getTagItems() {
        return tagItems;
    }

    public void setTagItems(JsonArray tagItems) {
        this.tagItems = tagItems;
    }
}
