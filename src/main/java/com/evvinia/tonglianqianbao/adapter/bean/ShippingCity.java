/*
 * Holds one shipping city read from a JSON object: its id and name as strings and its areas as the
 * raw JsonArray under "areaList". The areas are not turned into objects here, so callers parse
 * each element themselves. A null jo throws NullPointerException in the constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class ShippingCity implements Serializable{
    private String cityId;
    private String cityName;
    private JsonArray areaList;
    public ShippingCity(JsonObject jo){
        cityId = jo.optString("cityId");
        cityName = jo.optString("cityName");
        areaList = jo.optJsonArray("areaList");
    }
    public String getCityId() {
        return cityId;
    }
    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
    public String getCityName() {
        return cityName;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public JsonArray getAreaList() {
        return areaList;
    }
    public void setAreaList(JsonArray areaList) {
        this.areaList = areaList;
    }

}
