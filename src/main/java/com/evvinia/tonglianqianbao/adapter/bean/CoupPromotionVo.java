/*
 * Holds one promotion offer read from a JsonObject: its identity, account type, remaining stock
 * and image. It also holds flags for ordering and stacking, a bank limit, and several free-text
 * blocks for terms, dates and tips. The single constructor copies sixteen keys into fields. The
 * getters and setters expose them unchanged, with no derived values.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonObject;
import java.io.Serializable;

public class CoupPromotionVo implements Serializable {

    /**
     * 主键编号
     */
    private int promotion_sysno;

    /**
     * 促销编号
     */
    private String promotion_id = "";

    /**
     * 促销名称
     */
    private String promotion_name = "";
    /**
     * 账号类型
     */
    private int account_type = 0;

    /**
     * 剩余库存
     */
    private int inventory;
    /**
     * 图片URL
     */
    private String img_url;

    /**
     * 是否需要下单
     */
    private int need_order;
    /**
     * 是否可叠加使用
     */
    private int is_overlay;
    /**
     * 限制银行
     */
    private String limit_bank;
    /**
     * 促销介绍
     */
    private String promotion_detail;
    /**
     * 备注信息
     */
    private String remind_info;
    /**
     * 除外日期
     */
    private String excepte_date;
    /**
     * 使用时间
     */
    private String use_time;
    /**
     * 温馨提示
     */
    private String warm_tips;
    /**
     * 支付途径
     */
    private String PayTypeInfo;
    /**
     * 类型描述
     */
    private String TradeType;

    /**
     * The initial values "" and 0 on promotion_id, promotion_name and account_type are replaced
     * here unconditionally by whatever the JsonObject returns. They never survive construction as
     * defaults.
     */
    public CoupPromotionVo(JsonObject json) {
        this.account_type = json.getInt("account_type");
        this.promotion_id = json.getString("promotion_id");
        this.promotion_name = json.getString("promotion_name");
        this.promotion_sysno = json.getInt("promotion_sysno");
        // inventory is copied as-is. Nothing here checks it against zero, so an offer with no
        // stock still builds an object, and callers must test the count themselves.
        this.inventory = json.getInt("inventory");
        this.img_url = json.getString("img_url");
        // need_order and is_overlay are int flags, not booleans, so callers compare them
        // numerically.
        this.need_order = json.getInt("need_order");
        this.is_overlay = json.getInt("is_overlay");
        this.limit_bank = json.getString("limit_bank");
        this.promotion_detail = json.getString("promotion_detail");
        this.remind_info = json.getString("remind_info");
        // The lookup key is spelled excepte_date. The key string must match what the payload
        // sends, because any other spelling reads a different key.
        this.excepte_date = json.getString("excepte_date");
        this.use_time = json.getString("use_time");
        this.warm_tips = json.getString("warm_tips");
        // PayTypeInfo and TradeType use capitalised keys, unlike the other fields. Both are kept
        // as plain strings with no parsing.
        this.PayTypeInfo = json.getString("PayTypeInfo");
        this.TradeType = json.getString("TradeType");
    }

    public String getPayTypeInfo() {
        return PayTypeInfo;
    }

    public void setPayTypeInfo(String payTypeInfo) {
        PayTypeInfo = payTypeInfo;
    }

    public String getTradeType() {
        return TradeType;
    }

    public void setTradeType(String tradeType) {
        TradeType = tradeType;
    }

    public String getPromotion_name() {
        return promotion_name;
    }

    public void setPromotion_name(String promotion_name) {
        this.promotion_name = promotion_name;
    }

    public String getPromotion_id() {
        return promotion_id;
    }

    public void setPromotion_id(String promotion_id) {
        this.promotion_id = promotion_id;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getNeed_order() {
        return need_order;
    }

    public void setNeed_order(int need_order) {
        this.need_order = need_order;
    }

    public int getIs_overlay() {
        return is_overlay;
    }

    public void setIs_overlay(int is_overlay) {
        this.is_overlay = is_overlay;
    }

    public String getLimit_bank() {
        return limit_bank;
    }

    public void setLimit_bank(String limit_bank) {
        this.limit_bank = limit_bank;
    }

    public String getPromotion_detail() {
        return promotion_detail;
    }

    public void setPromotion_detail(String promotion_detail) {
        this.promotion_detail = promotion_detail;
    }

    public String getRemind_info() {
        return remind_info;
    }

    public void setRemind_info(String remind_info) {
        this.remind_info = remind_info;
    }

    public String getExcepte_date() {
        return excepte_date;
    }

    public void setExcepte_date(String excepte_date) {
        this.excepte_date = excepte_date;
    }

    public String getUse_time() {
        return use_time;
    }

    public void setUse_time(String use_time) {
        this.use_time = use_time;
    }

    public String getWarm_tips() {
        return warm_tips;
    }

    public void setWarm_tips(String warm_tips) {
        this.warm_tips = warm_tips;
    }

    public int getPromotion_sysno() {
        return promotion_sysno;
    }

    public void setPromotion_sysno(int promotion_sysno) {
        this.promotion_sysno = promotion_sysno;
    }
}
