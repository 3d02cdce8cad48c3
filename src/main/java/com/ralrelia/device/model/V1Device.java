package com.ralrelia.device.model;

import android.text.TextUtils;

/**
 * A device opened with a new (V3) key, which carries no password. It is a V2Device, which the visitor QR code
 * takes every device for; whether its door reads the owner QR code is judged as Device judges it (serial from 2).
 */
public class V1Device extends V2Device {
    private final int version = 1;

    public V1Device(String key, DeviceRecord deviceInfo, long effecDate, int type) {
        super(deviceInfo, key, null, effecDate, null);
        this.type = type;
    }

    @Override
    public int getType() {
        return version;
    }

    @Override
    public boolean supportsQrCode() {
        return !TextUtils.isEmpty(serialNumber) && Integer.parseInt(serialNumber.substring(0, 1), 16) >= 2;
    }
}
