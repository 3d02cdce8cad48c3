package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An order as it is paid: its number, the amount to pay, its state and its business orders. */
public class MainOrder {
    private final byte[] mainOrder;
    private final int amount;
    private final EnumOrderStatus status;
    private final List<BusinessOrder> businessOrders = new ArrayList<BusinessOrder>();

    public MainOrder(JSONObject json) {
        mainOrder = json.optString("mainOrderNo").getBytes();
        amount = json.optInt("price");
        status = EnumOrderStatus.getOrderStatus4ID(json.optInt("status"));
        JSONArray orders = json.optJSONArray("businessOrders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            businessOrders.add(new BusinessOrder(orders.optJSONObject(i)));
        }
    }

    public byte[] getMainOrder() {
        return mainOrder;
    }

    public int getAmount() {
        return amount;
    }

    public EnumOrderStatus getStatus() {
        return status;
    }

    public List<BusinessOrder> getBusinessOrders() {
        return businessOrders;
    }
}
