/*
 * Holds one transaction parsed from a JsonObject, plus display fields that only setters fill.
 * Amounts, balance and business type are boxed Longs, so with an empty json they stay null rather
 * than 0, as do all the strings. index, label, detail, memo and finished are never read from JSON.
 */
package com.evvinia.tonglianqianbao.adapter.bean;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

public class TransactionRecord {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    private String bankName;

    /**
     * Boxed Long that stays null when json was empty, so unboxing it then throws
     * NullPointerException.
     */
    private Long balance;

    private Long businessType;

    private String transactionName;

    private String transactionTime;

    private Long transactionAmount;

    private String shopName;

    private String transactionStatus;

    /**
     * Every field is assigned only inside the emptiness check, so an empty json leaves all eight
     * fields null.
     */
    public TransactionRecord(JsonObject json) {
        if (!ObjectUtils.isEmpty(json)) {
            bankName = json.getString("STKH");
            // ZHYE is read as a long here, while AccountInfo reads the same key as text.
            balance = json.getLong("ZHYE");
            businessType = json.getLong("YWLX");
            transactionName = json.getString("JYMC");
            transactionTime = json.getString("JYSJ");
            transactionAmount = json.getLong("JYJE");
            shopName = json.getString("SHMC");
            transactionStatus = json.getString("JYZT");
        }
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public Long getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Long businessType) {
        this.businessType = businessType;
    }

    public String getTransactionName() {
        return transactionName;
    }

    public void setTransactionName(String transactionName) {
        this.transactionName = transactionName;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public Long getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(Long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    // ///////////////////////////////////////////////////////////
    private int index;
    // 标签
    private String label;
    // 描述
    private String detail;

    // 备注
    private String memo;

    /**
     * Starts false and, like the other fields after the divider, changes only through its setter.
     */
    private boolean finished;

    /**
     * index defaults to 0; label, detail and memo default to null.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
