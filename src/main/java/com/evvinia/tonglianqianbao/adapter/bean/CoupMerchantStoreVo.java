/*
 * Copies one store record out of a JsonObject into flat fields: ids, category ids and names,
 * distance, per-person price, contact data, coordinates and two nested arrays. All the work
 * happens in the single constructor, which reads every key once. The getters and setters only pass
 * values through. The nested PromotionList and ImgList arrays are not parsed into objects here.
 * They are kept as the arrays' string form, so a consumer must parse those strings again.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class CoupMerchantStoreVo implements Serializable {

    /**
     * The inline defaults such as 0 and "" are overwritten unconditionally in the constructor by
     * whatever the JsonObject returns for each key. They therefore do not act as fallbacks after
     * construction.
     */
    private int store_sysno = 0;
    /** 门店编号 */
    private String store_id = "";
    /** 门店名称 */
    private String store_name = "";
    /** 商圈 */
    private String area_name = "";
    /** 所属商户 */
    private String merchant_id = "";
    /** 第一分类主键*/
    private int c1_sysno = 0;
    /** 第一分类名称 */
    private String c1_name = "";
    /** 第二分类主键*/
    private int c2_sysno = 0;
    /** 第二分类名称 */
    private String c2_name = "";
    /** 距离*/
    private String distance = "";
    /** 人均价钱*/
    private int per_capita;
    /** 商家(门店)logo图片url */
    private String logo_url = "";
    /** 商家(门店)促销数组 */
    private String PromotionList;
    /** 地址*/
    private String address;
    /**经度*/
    private String lng;
    /**纬度*/
    private String lat;
    /** 商家(门店)客服电话*/
    private String service_tel;
    /** 商家(门店)服务时间*/
    private String service_time;
    /** 商家(门店)服务项 */
    private String support_service;
    /** WiFi标识 */
    private String wifi;
    /** 其他供应门店数量 */
    private int other_store_count;
    /** 图片数组 */
    private String ImgList;


    /**
     * There is no no-argument constructor, so every instance starts from a JsonObject. Each key
     * maps to exactly one field, so the order of the reads does not matter.
     */
    public CoupMerchantStoreVo(JsonObject json) {


        this.store_sysno = json.getInt("store_sysno");
        this.c1_sysno = json.getInt("c1_sysno");
        this.c2_sysno = json.getInt("c2_sysno");
        // distance is taken as a String, so it stays in the payload's text form. It cannot be used
        // for numeric sorting without parsing.
        this.distance = json.getString("distance");
        this.per_capita = json.getInt("per_capita");
        this.store_id = json.getString("store_id");
        this.store_name = json.getString("store_name");
        this.merchant_id = json.getString("merchant_id");
        this.c1_name = json.getString("c1_name");
        this.c2_name = json.getString("c2_name");
        this.logo_url = json.getString("logo_url");
        this.area_name = json.getString("area_name");
        // Flattens the array. If ObjectUtils.isEmpty reports it empty, the field becomes "".
        // Otherwise the field holds the array's toString() text. The array is fetched twice: once
        // for the check and once for the text. Example: an empty PromotionList gives "", and a
        // one-element list gives that array's string form.
        this.PromotionList = ObjectUtils.isEmpty(json.getJsonArray("PromotionList")) ? "" : json.getJsonArray("PromotionList").toString();
        this.address = json.getString("address");
        this.lng = json.getString("lng");
        this.lat = json.getString("lat");
        this.service_tel = json.getString("service_tel");
        this.service_time = json.getString("service_time");
        this.support_service = json.getString("support_service");
        // other_store_count is the only number among the trailing fields. wifi and support_service
        // stay raw strings, so callers compare their text rather than a boolean.
        this.other_store_count = json.getInt("other_store_count");
        this.wifi = json.getString("wifi");
        // Same flattening as PromotionList: an empty array gives "", anything else gives its
        // toString() text.
        this.ImgList = ObjectUtils.isEmpty(json.getJsonArray("ImgList")) ? "" : json.getJsonArray("ImgList").toString();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getSupport_service() {
        return support_service;
    }

    public void setSupport_service(String support_service) {
        this.support_service = support_service;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public int getOther_store_count() {
        return other_store_count;
    }

    public void setOther_store_count(int other_store_count) {
        this.other_store_count = other_store_count;
    }

    /**
     * Returns flattened text, not a list, so callers must parse it to get individual images.
     */
    public String getImgList() {
        return ImgList;
    }

    public void setImgList(String imgList) {
        ImgList = imgList;
    }

    public int getStore_sysno() {
        return store_sysno;
    }

    public void setStore_sysno(int store_sysno) {
        this.store_sysno = store_sysno;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public int getC1_sysno() {
        return c1_sysno;
    }

    public void setC1_sysno(int c1_sysno) {
        this.c1_sysno = c1_sysno;
    }

    public String getC1_name() {
        return c1_name;
    }

    public void setC1_name(String c1_name) {
        this.c1_name = c1_name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getPer_capita() {
        return per_capita;
    }

    public void setPer_capita(int per_capita) {
        this.per_capita = per_capita;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    /**
     * Returns flattened text, not a list, so callers must parse it to get individual promotions.
     */
    public String getPromotionList() {
        return PromotionList;
    }

    public void setPromotionList(String promotionList) {
        PromotionList = promotionList;
    }

    public int getC2_sysno() {
        return c2_sysno;
    }

    public void setC2_sysno(int c2_sysno) {
        this.c2_sysno = c2_sysno;
    }

    public String getC2_name() {
        return c2_name;
    }

    public void setC2_name(String c2_name) {
        this.c2_name = c2_name;
    }
}
