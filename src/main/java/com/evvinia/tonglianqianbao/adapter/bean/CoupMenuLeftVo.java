/*
 * Holds one row of a two-level filter menu: the left-side entry, its selection flag and the list
 * of CoupMenuRightVo entries shown under it. The constructor reads its generic arguments
 * differently for each of four row kinds, so which getters return data depends on vType. Getters
 * for fields that a kind does not fill return null or 0. isSelected starts false and changes only
 * through its setter.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 左侧的menu列表对应的vo
 */
@SuppressWarnings("serial")
public class CoupMenuLeftVo implements Serializable {

    /**
     * Row kinds tested by the constructor's switch. They are private, so callers outside this
     * class must pass the literal values 1 to 4.
     */
    private static final int NEARBY = 1;
    private static final int DISTINCT = 2;
    private static final int BUSINESS_AREA = 3;
    private static final int SORT_TYPE = 4;
    /** 是否被选中 */
    private Boolean isSelected = false;
    private String distanceText;
    private int vType;
    private int is_hot;
    private String area_codeid;
    private String city_codeid;
    private int sort_type;
    private String sort_text;
    private String area_text;
    private String city_text;
    private List<CoupMenuRightVo> subList;


    /**
     * The meaning of each argument shifts with vType. Example: ("Hot", 1, "c9", list, 3) sets
     * is_hot=1, city_codeid="c9" and city_text="Hot". The same call with vType 4 sets sort_type=1
     * and sort_text="Hot", and ignores the code and the list. Any vType outside 1 to 4 matches no
     * case, so every field keeps its default and getvType() returns 0.
     */
    public CoupMenuLeftVo(String distanceText, int is_hot, String area_codeid, ArrayList<CoupMenuRightVo> subList, int vType
    ) {
        switch (vType) {
            case NEARBY:
                this.distanceText = distanceText;
                // Stores the caller's list itself, not a copy, so later edits to that list show up
                // here.
                this.subList = subList;
                this.vType = vType;
                break;
            case DISTINCT:
                this.area_codeid = area_codeid;
                this.area_text = distanceText;
                this.subList = subList;
                this.vType = vType;
                break;
            case BUSINESS_AREA:
                this.is_hot = is_hot;
                this.city_codeid = area_codeid;
                this.city_text = distanceText;
                this.subList = subList;
                this.vType = vType;
                break;
            // The sort row never stores subList, so getSubList() returns null for it. Guard before
            // iterating.
            case SORT_TYPE:
                this.sort_type = is_hot;
                this.sort_text = distanceText;
                this.vType = vType;
                break;
        }

    }

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public String getArea_codeid() {
        return area_codeid;
    }

    public void setArea_codeid(String area_codeid) {
        this.area_codeid = area_codeid;
    }

    public String getCity_codeid() {
        return city_codeid;
    }

    public void setCity_codeid(String city_codeid) {
        this.city_codeid = city_codeid;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public List<CoupMenuRightVo> getSubList() {
        return subList;
    }

    public void setSubList(List<CoupMenuRightVo> subList) {
        this.subList = subList;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getArea_text() {
        return area_text;
    }

    public void setArea_text(String area_text) {
        this.area_text = area_text;
    }

    public String getCity_text() {
        return city_text;
    }

    public void setCity_text(String city_text) {
        this.city_text = city_text;
    }

    public String getSort_text() {
        return sort_text;
    }

    public void setSort_text(String sort_text) {
        this.sort_text = sort_text;
    }

    public int getSort_type() {
        return sort_type;
    }

    public void setSort_type(int sort_type) {
        this.sort_type = sort_type;
    }
}
