package cn.com.melrevik.tsm.business.bean;

/** A card application's number and balance. */
public class CardAppInfo {
    private final byte[] appNo;
    private final int balance;

    public CardAppInfo(byte[] appNo, int balance) {
        this.appNo = appNo;
        this.balance = balance;
    }

    public byte[] getAppNo() {
        return appNo;
    }

    public int getBalance() {
        return balance;
    }
}
