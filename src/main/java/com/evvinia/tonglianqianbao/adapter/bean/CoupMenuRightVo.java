/*
 * Holds one right-side entry of the filter menu, of the kind listed under a CoupMenuLeftVo row.
 * Area and business-area entries are filled from a JsonObject. Nearby-distance entries come from
 * the five-argument constructor, with coordinates and a distance supplied directly. Each kind
 * fills its own subset of fields and leaves the rest null or 0, so readers should branch on
 * getvType() before reading them.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

/**
 * 点击左侧menu列表 右侧显示对应列表的 vo
 */
@SuppressWarnings("serial")
public class CoupMenuRightVo implements Serializable {

    /**
     * Kind codes. The JSON constructor has cases only for 2 and 3.
     */
    private static final int NEARBY = 1;
    private static final int DISTINCT = 2;
    private static final int BUSINESS_AREA = 3;
    /**
     * Selection state starts false and is never taken from JSON.
     */
    private Boolean isSelected = false;
    private String distanceName;
    /**
     * longtitude and latitude are set only by the five-argument constructor, while lng and lat are
     * set only by the business-area JSON case. The two pairs are separate and are never copied
     * into each other.
     */
    private String longtitude;
    private String latitude;
    private int distance;
    private int vType;
    private String area_code;
    private String area_name;
    private int area_business_sysno;
    private String area_business_name;
    private int radius;
    private String lng;
    private String lat;
    private int area_level;

    /**
     * Reads only the keys for the given kind. vType 2 reads area_level, area_name and area_code.
     * vType 3 reads area_business_name, area_business_sysno, radius, lng and lat. With vType 1 or
     * any other value no case matches, nothing is read and vType stays 0, so nearby entries must
     * use the other constructor.
     */
    public CoupMenuRightVo(JsonObject json, int vType) {
        switch (vType) {
            case DISTINCT:
                this.area_level = json.getInt("area_level");
                this.area_name = json.getString("area_name");
                this.area_code = json.getString("area_code");
                this.vType = vType;
                break;
            case BUSINESS_AREA:
                this.area_business_name = json.getString("area_business_name");
                this.area_business_sysno = json.getInt("area_business_sysno");
                this.radius = json.getInt("radius");
                this.lng = json.getString("lng");
                this.lat = json.getString("lat");
                this.vType = vType;
                break;
        }

    }

    /**
     * Stores vType exactly as passed, without checking it, and leaves all area and business-area
     * fields at null or 0. distance is an int here, unlike the String distance in
     * CoupMerchantStoreVo.
     */
    public CoupMenuRightVo(String longtitude, String latitude, String distanceName, int distance, int vType) {
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.distance = distance;
        this.distanceName = distanceName;
        this.vType = vType;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getArea_code() {
        return area_code;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public int getArea_level() {
        return area_level;
    }

    public void setArea_level(int area_level) {
        this.area_level = area_level;
    }

    public String getArea_business_name() {
        return area_business_name;
    }

    public void setArea_business_name(String area_business_name) {
        this.area_business_name = area_business_name;
    }

    public int getArea_business_sysno() {
        return area_business_sysno;
    }

    public void setArea_business_sysno(int area_business_sysno) {
        this.area_business_sysno = area_business_sysno;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public int getvType() {
        return vType;
    }

    public void setvType(int vType) {
        this.vType = vType;
    }

    public String getDistanceName() {
        return distanceName;
    }

    public void setDistanceName(String distanceName) {
        this.distanceName = distanceName;
    }
}
