package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;
import cn.com.melrevik.util.FM_Bytes;

import org.json.JSONObject;

/** What an order does to a card (issue it, load it), as the TSM reports it. */
public class BusinessOrder {
    private final byte[] order;
    private final byte[] mainOrder;
    private final String tradeDate;
    private final String tradeTime;
    private final int amount;
    private final EnumOrderStatus tradeState;
    private final byte[] cardNo;
    private final int invoiceStatus;
    private final String payChannel;
    private final EnumBusinessOrderType businessOrderType;
    private final EnumCardAppType cardAppType;

    public BusinessOrder(JSONObject json) {
        order = json.optString("orderNo").getBytes();
        mainOrder = json.optString("mainOrderNo").getBytes();
        tradeDate = json.optString("tradeDate");
        tradeTime = json.optString("tradeTime");
        amount = json.optInt("amount");
        tradeState = EnumOrderStatus.getOrderStatus4ID(json.optInt("status"));
        cardNo = FM_Bytes.hexStringToBytes(json.optString("cardNo"));
        invoiceStatus = json.optInt("invoiceStatus");
        payChannel = json.optString("payChannel");
        businessOrderType = EnumBusinessOrderType.instance(json.optInt("businessOrderType"));
        cardAppType = EnumCardAppType.instance(json.optInt("cardAppType"));
    }

    public byte[] getOrder() {
        return order;
    }

    public byte[] getMainOrder() {
        return mainOrder;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public int getAmount() {
        return amount;
    }

    public EnumOrderStatus getTradeState() {
        return tradeState;
    }

    public byte[] getCardNo() {
        return cardNo;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public EnumBusinessOrderType getBusinessOrderType() {
        return businessOrderType;
    }

    public EnumCardAppType getCardAppType() {
        return cardAppType;
    }
}
