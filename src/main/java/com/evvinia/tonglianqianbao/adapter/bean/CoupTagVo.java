/*
 * Holds one top-level tag read from a JsonObject: its id, name, image and raw first-level category
 * array. It also holds a selection flag that starts false and is never set from JSON.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class CoupTagVo implements Serializable {

    /**
     * tag_sysno is a String here, whereas CoupModuleVo reads its tag_sysno as an int. Convert one
     * side before comparing them.
     */
    private String tag_sysno;
    private String tag_name;
    private String img_url;
    private JsonArray C1List;
    private Boolean isSelected = false;

    public CoupTagVo(JsonObject json) {
        this.tag_name = json.getString("tag_name");
        this.tag_sysno = json.getString("tag_sysno");
        this.img_url = json.getString("img_url");
        // C1List keeps the JsonArray object itself, unparsed. getC1List hands out that same
        // object, so changes made through it affect this tag.
        this.C1List = json.getJsonArray("C1List");
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_sysno() {
        return tag_sysno;
    }

    public void setTag_sysno(String tag_sysno) {
        this.tag_sysno = tag_sysno;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public JsonArray getC1List() {
        return C1List;
    }

    public void setC1List(JsonArray c1List) {
        C1List = c1List;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
}
