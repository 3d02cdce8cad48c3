// Stand-in for the band transit card SDK's cn.band.sdk.traffic.card.model.CardChannel (proprietary; not served by
// any registry reached here): one recharge channel of the card, as the recharge screen reads it.
package cn.band.sdk.traffic.card.model;

public class CardChannel {
    private final int type;
    private final int status;
    private final long amount;

    /** type 1 and status 1 mark an open recharge channel; amount is what it can still take, in yuan. */
    public CardChannel(int type, int status, long amount) {
        this.type = type;
        this.status = status;
        this.amount = amount;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getAmount() {
        return amount;
    }
}
