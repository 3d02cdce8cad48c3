/*
 * Holds one shipping province read from a JSON object: its id and name as strings and the nested
 * "cityList" as a raw JsonArray. Turning the array's elements into ShippingCity objects or
 * anything else is left to callers. A null jo throws NullPointerException in the constructor.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class ShippingProvince implements Serializable {
    private String provinceId;
    private String provinceName;
    private JsonArray cityList;
    public ShippingProvince(JsonObject  jo){
        provinceId = jo.optString("provinceId");
        provinceName = jo.optString("provinceName");
        cityList  =  jo.optJsonArray("cityList");
    }
    public JsonArray getCityList() {
        return cityList;
    }
    public void setCityList(JsonArray cityList) {
        this.cityList = cityList;
    }
    public String getProvinceId() {
        return provinceId;
    }
    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }
    public String getProvinceName() {
        return provinceName;
    }
    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
