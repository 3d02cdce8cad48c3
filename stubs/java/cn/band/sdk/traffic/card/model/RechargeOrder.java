// Stand-in for the band transit card SDK's cn.band.sdk.traffic.card.model.RechargeOrder (proprietary; not served by
// any registry reached here): a card recharge order, paid or still to be written to the card.
package cn.band.sdk.traffic.card.model;

public class RechargeOrder {
    private final String orderId;
    private final long amount;
    private final String time;
    private final int status;

    /** amount in fen; time as yyyyMMddHHmmss. */
    public RechargeOrder(String orderId, long amount, String time, int status) {
        this.orderId = orderId;
        this.amount = amount;
        this.time = time;
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
