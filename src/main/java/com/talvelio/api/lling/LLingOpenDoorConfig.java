package com.talvelio.api.lling;

/** One open request: the open type and the device keys it may use (plus owner accounts for a QR). */
public class LLingOpenDoorConfig {
    private final int openType;
    private final String[] openKeys;
    private String[] accounts;

    public LLingOpenDoorConfig(int openType, String[] openKeys) {
        this.openType = openType;
        this.openKeys = openKeys;
    }

    public String[] getOpenKeys() {
        return openKeys;
    }

    public String[] getAccounts() {
        return accounts;
    }
}
