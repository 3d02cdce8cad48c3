/*
 * Parses a query response holding two independent arrays, one of merchants and one of orders,
 * converting each element into a MerchantItem or OrderItem in array order. The JSON constructor
 * always creates both lists first, so zero-length arrays yield empty lists. The no-argument
 * constructor leaves both lists null until the setters run.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.json.JsonArray;
import com.dratania.ofa.utils.json.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单查询结果
 *
 */
public class OrderQueryResult {

    private List<MerchantItem> merchantItems;
    private List<OrderItem> orderItems;

    public OrderQueryResult() {

    }

    /**
     * There is no emptiness check, so m must be non-null and must carry both arrays, since each is
     * looped over directly.
     */
    public OrderQueryResult(JsonObject m) {
        super();
        merchantItems = new ArrayList<>();
        orderItems = new ArrayList<>();

        JsonArray merchantItemJsons = m.getJsonArray("CXLB_LST");
        for (int i = 0; i < merchantItemJsons.length(); i++) {
            JsonObject json = merchantItemJsons.getJsonObject(i);
            MerchantItem item = new MerchantItem(json);
            merchantItems.add(item);
        }

        // Read after the merchant array; the two loops share no index, so the lists can differ in
        // length.
        JsonArray orderItemJsons = m.getJsonArray("DDLB_LST");
        for (int i = 0; i < orderItemJsons.length(); i++) {
            JsonObject json = orderItemJsons.getJsonObject(i);
            OrderItem item = new OrderItem(json);
            orderItems.add(item);
        }
    }

    /**
     * Returns the internal list itself, so callers that modify it change this result.
     */
    public List<MerchantItem> getMerchantItems() {
        return merchantItems;
    }

    public void setMerchantItems(List<MerchantItem> merchantItems) {
        this.merchantItems = merchantItems;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public static class MerchantItem {

        private String merchantId;//商户编号
        private String merchantName;//商户名称

        /**
         * Leaves both fields null for callers that fill them through setters.
         */
        public MerchantItem() {

        }

        /**
         * Copies the merchant code and name as strings with no validation.
         */
        public MerchantItem(JsonObject m) {
            super();
            this.merchantId = m.getString("SHBH");
            this.merchantName = m.getString("SHMC");
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public void setMerchantName(String merchantName) {
            this.merchantName = merchantName;
        }
    }

    public static class OrderItem {

        private String orderStatus;//订单状态
        private String orderName;//订单名称

        public OrderItem() {
        }

        /**
         * The status stays a string here, unlike TransferOrder, which stores its status as a Long.
         */
        public OrderItem(JsonObject m) {
            super();
            this.orderStatus = m.getString("DDZT");
            this.orderName = m.getString("DDMC");
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public String getOrderName() {
            return orderName;
        }

        public void setOrderName(String orderName) {
            this.orderName = orderName;
        }
    }

}
