package com.talvelio.api.lling;

/**
 * What a scan driver reports for one open: the device found, then success or failure. The int after
 * key and serial tells which driver path reported it (the scanners pass 1).
 */
public interface ConnectListener {
    void onOpenSuccess(String key, String sn, int code);

    void onOpenFaild(int failState, int code, String key, String sn, String msg);

    void onFoundDevice(String key, String sn, int code);
}
