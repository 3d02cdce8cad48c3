// Stand-in for the band transit card SDK's cn.band.sdk.traffic.card.model.TradeRecord (proprietary; not served by
// any registry reached here): one transaction read from the card.
package cn.band.sdk.traffic.card.model;

public class TradeRecord {
    private final int type;
    private final long amount;
    private final String time;

    /** amount in fen; time as yyyyMMddHHmmss. */
    public TradeRecord(int type, long amount, String time) {
        this.type = type;
        this.amount = amount;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public long getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }
}
