package com.ralrelia.device.factory;

import com.ralrelia.device.model.DeviceRecord;

/**
 * Device records by serial number. A serial number is hex: its first digit is the device generation,
 * its last 12 digits the device's Bluetooth address, which is also its name.
 */
public class DeviceRepository {
    private static final DeviceRepository instance = new DeviceRepository();

    public static DeviceRepository getInstance() {
        return instance;
    }

    public DeviceRecord findBySn(String sn) throws KeyParseException {
        if (sn == null || !sn.matches("[0-9A-Fa-f]{12,}")) {
            throw new KeyParseException("bad SN: " + sn);
        }
        String tail = sn.substring(sn.length() - 12).toUpperCase();
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            mac.append(i == 0 ? "" : ":").append(tail, i, i + 2);
        }
        return new DeviceRecord(sn, Integer.parseInt(sn.substring(0, 1), 16), tail, mac.toString(), sn);
    }
}
