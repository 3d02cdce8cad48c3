/*
 * Holds one district as an id and a name, read from JSON in the constructor and never changed
 * afterwards.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.Serializable;

/**
 * One area (district) of a city, beside ShippingProvince and ShippingCity.
 */
public class ShippingArea implements Serializable {
    private String areaId;
    private String areaName;

    public ShippingArea(JsonObject jo) {
        areaId = jo.optString("areaId");
        areaName = jo.optString("areaName");
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
