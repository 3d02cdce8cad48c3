/*
 * Parses an order from a JSON object into string fields and a list of GoodsItem entries, one per
 * element of the nested goods array, in array order. After the list is built, previewCount is set
 * to the list size capped at 3. The no-argument constructors leave everything unset for callers
 * that fill objects through setters. All amounts and counts are kept as text and never parsed.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息
 *
 */
public class OrderInfo2 {

    /**
     * The initial value 3 survives only with the no-argument constructor; the JSON constructor
     * overwrites it with the capped list size.
     */
    private int previewCount = 3;

    private String merchantId;//商户编码
    private String goodsTotal;//商品总额
    private String orderId;//订单编号
    private String orderStatus;//订单状态
    /**
     * Read from JSON as text and not checked against the number of entries in goodsItems.
     */
    private String goodsCount;//订单商品数量
    private String orderAmount;//订单金额
    private String redirectUrl;//通知连接
    private String controlField;//控制字段
    private List<GoodsItem> goodsItems;//商品信息列表

    public OrderInfo2() {

    }

    /**
     * Reads without an emptiness check, so m must be non-null and is expected to carry the goods
     * array that the loop walks.
     */
    public OrderInfo2(JsonObject m) {
        super();
        this.merchantId = m.getString("SHBH");
        this.goodsTotal = m.getString("SPZE");
        this.orderId = m.getString("DDBH");
        this.orderStatus = m.getString("DDZT");
        this.goodsCount = m.getString("DDSPSL");
        this.orderAmount = m.getString("DDJE");
        this.redirectUrl = m.getString("TZLJ");
        this.controlField = m.getString("KZZD");
        // A new list is made for each instance and filled before previewCount is computed, because
        // that step depends on its size.
        goodsItems = new ArrayList<>();
        // Example: 5 goods give previewCount 3, 2 goods give 2, and an empty array gives 0.
        JsonArray goodsItemJsons = m.getJsonArray("SPXX_LST");
        for (int i = 0; i < goodsItemJsons.length(); i++) {
            JsonObject json = goodsItemJsons.getJsonObject(i);
            GoodsItem item = new GoodsItem(json);
            goodsItems.add(item);
        }
        // 最多预览3个商品
        previewCount = goodsItems.size() > 3 ? 3 : goodsItems.size();
    }

    public int getPreviewCount() {
        return previewCount;
    }

    /**
     * Accepts any value; it is not capped at 3 or at the list size.
     */
    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getGoodsTotal() {
        return goodsTotal;
    }

    public void setGoodsTotal(String goodsTotal) {
        this.goodsTotal = goodsTotal;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getControlField() {
        return controlField;
    }

    public void setControlField(String controlField) {
        this.controlField = controlField;
    }

    /**
     * Returns the internal list itself, so changes made through it affect this order;
     * setGoodsItems replaces the list without recomputing previewCount.
     */
    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }

    public void setGoodsItems(List<GoodsItem> goodsItems) {
        this.goodsItems = goodsItems;
    }


    /**
     * 商品信息
     */
    public static class GoodsItem {

        private String goodsName;//商品名称
        private String goodsImage;//商品图片
        private String goodsSpec;//商品规格
        private String unitPrice;//单价
        private String goodsQuantity;//数量

        /**
         * Leaves all fields null for callers that set them one by one.
         */
        public GoodsItem() {

        }

        /**
         * Copies the five keyed values as strings; price and quantity are not parsed or validated.
         */
        public GoodsItem(JsonObject m) {
            super();
            this.goodsName = m.getString("SPMC");
            this.goodsImage = m.getString("SPTP");
            this.goodsSpec = m.getString("SPGG");
            this.unitPrice = m.getString("SPDJ");
            this.goodsQuantity = m.getString("SPSLA");
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getGoodsImage() {
            return goodsImage;
        }

        public void setGoodsImage(String goodsImage) {
            this.goodsImage = goodsImage;
        }

        public String getGoodsSpec() {
            return goodsSpec;
        }

        public void setGoodsSpec(String goodsSpec) {
            this.goodsSpec = goodsSpec;
        }

        public String getUnitPrice() {
            return unitPrice;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getGoodsQuantity() {
            return goodsQuantity;
        }

        public void setGoodsQuantity(String goodsQuantity) {
            this.goodsQuantity = goodsQuantity;
        }
    }

}
