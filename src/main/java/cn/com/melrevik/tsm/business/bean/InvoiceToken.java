package cn.com.melrevik.tsm.business.bean;

import org.json.JSONObject;

/** An invoice the user can draw: its id and amount. */
public class InvoiceToken {
    private final byte[] invoiceId;
    private final int amount;

    public InvoiceToken(JSONObject json) {
        invoiceId = json.optString("invoiceId").getBytes();
        amount = json.optInt("amount");
    }

    public byte[] getInvoiceId() {
        return invoiceId;
    }

    public int getAmount() {
        return amount;
    }
}
