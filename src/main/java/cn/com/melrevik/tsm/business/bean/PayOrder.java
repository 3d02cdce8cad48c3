package cn.com.melrevik.tsm.business.bean;

import org.json.JSONObject;

/** The payment of a main order, as the pay channel reported it to the TSM. */
public class PayOrder {
    private final byte[] payOrder;
    private final byte[] mainOrder;
    private final int amount;
    private final String payChannel;

    public PayOrder(JSONObject json) {
        payOrder = json.optString("payOrderNo").getBytes();
        mainOrder = json.optString("mainOrderNo").getBytes();
        amount = json.optInt("price");
        payChannel = json.optString("payChannel");
    }

    public byte[] getPayOrder() {
        return payOrder;
    }

    public byte[] getMainOrder() {
        return mainOrder;
    }

    public int getAmount() {
        return amount;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
