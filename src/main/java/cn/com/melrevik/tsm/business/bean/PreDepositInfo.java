package cn.com.melrevik.tsm.business.bean;

import org.json.JSONObject;

/** A deposit the user paid in advance (with a card issue): total, what is left, state, card type. */
public class PreDepositInfo {
    private final int total;
    private final int blance;
    private final int status;
    private final int type;

    public PreDepositInfo(JSONObject json) {
        total = json.optInt("total");
        blance = json.optInt("balance");
        status = json.optInt("status");
        type = json.optInt("type");
    }

    public int getTotal() {
        return total;
    }

    public int getBlance() {
        return blance;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
