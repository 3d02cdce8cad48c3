package com.evvinia.tonglianqianbao.constant;

import com.dratania.ofa.utils.ObjectUtils;
import com.dratania.ofa.utils.json.JsonObject;

/**
 * A card BIN reply: the bank's code (YHID, the key of AppConstants.bankLogoResMap) and the card product's name (SYMC).
 */
public class BankCardInfo {
    private String bankName = "";
    private String productName = "";

    public BankCardInfo(JsonObject json) {
        if (ObjectUtils.isEmpty(json)) {
            return;
        }
        bankName = json.optString("YHID");
        productName = json.optString("SYMC");
    }

    public String getBankName() {
        return bankName;
    }

    public String getProductName() {
        return productName;
    }
}
