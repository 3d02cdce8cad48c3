/*
 * Holds one credit card, either read from a server JSON object or built by hand, with its bank
 * code, bank name, card number, agreement number, FLT flag and card type.
 */
package com.evvinia.tonglianqianbao.activity.fltbonus;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * 信用卡
 */
public class CreditCard {
    private String bankCode = "";
    private String bankName = "";
    private String cardNo = "";
    private String agreementNo = "";
    private boolean fltEnabled = false;
    private String cardType = "";


    /**
     * An empty JSON object leaves each string empty and the flag false; otherwise each field is
     * read from its server key.
     */
    public CreditCard(JsonObject json) {
        if (!ObjectUtils.isEmpty(json)) {
            this.bankCode = json.getString("YHDM");
            this.bankName = json.getString("YHMC");
            this.cardNo = json.getString("YHKH");
            this.agreementNo = json.getString("TLXY");
            // Any SFFLT value other than the string "0", null included, marks the card as enabled;
            // CreditCardManageFragment lists only enabled cards.
            this.fltEnabled = !"0".equals(json.getString("SFFLT"));
            this.cardType = json.getString("KLX");
        }
    }

    /**
     * Cards built here keep fltEnabled false and an empty cardType, so the manage page does not
     * list them until the flag is set.
     */
    public CreditCard(String bankCode, String bankName, String cardNo, String agreementNo) {
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.cardNo = cardNo;
        this.agreementNo = agreementNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public void setAgreementNo(String agreementNo) {
        this.agreementNo = agreementNo;
    }

    public boolean isFltEnabled() {
        return fltEnabled;
    }

    public void setFltEnabled(boolean fltEnabled) {
        this.fltEnabled = fltEnabled;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

}
