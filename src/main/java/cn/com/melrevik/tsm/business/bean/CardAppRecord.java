package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumTradeType;

/** A transaction record of a card application, with the balance it left. */
public class CardAppRecord {
    private final EnumTradeType tradeType;
    private final int amount;
    private final int balance;
    private final String tradeDate;
    private final String tradeTime;

    public CardAppRecord(EnumTradeType tradeType, int amount, int balance, String tradeDate, String tradeTime) {
        this.tradeType = tradeType;
        this.amount = amount;
        this.balance = balance;
        this.tradeDate = tradeDate;
        this.tradeTime = tradeTime;
    }

    public EnumTradeType getTradeType() {
        return tradeType;
    }

    public int getAmount() {
        return amount;
    }

    public int getBalance() {
        return balance;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }
}
