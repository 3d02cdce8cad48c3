package com.ralrelia.device.model;

/** A device opened with a new (V3) key, which carries no password. */
public class V1Device extends Device {
    private final int version = 1;

    public V1Device(String key, DeviceRecord deviceInfo, long effecDate, int type) {
        super(key, deviceInfo.getFid(), type, "LLING" + deviceInfo.getName(), null, deviceInfo.getMac(), deviceInfo.getSerialNumber(), effecDate);
    }

    @Override
    public int getType() {
        return version;
    }
}
