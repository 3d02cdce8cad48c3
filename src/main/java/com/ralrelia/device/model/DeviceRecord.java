/*
 * An immutable set of five device values, fixed in the constructor.
 */
package com.ralrelia.device.model;

/** What is known of one door device: number, model, name, Bluetooth address and serial number. */
public class DeviceRecord {
    private final String fid;
    private final int type;
    private final String name;
    private final String mac;
    private final String serialNumber;

    /**
     * DeviceRepository passes the serial as both fid and serialNumber; for example, 1A0B1C2D3E4F5A
     * gives type 1, name 0B1C2D3E4F5A and mac 0B:1C:2D:3E:4F:5A.
     */
    public DeviceRecord(String fid, int type, String name, String mac, String serialNumber) {
        this.fid = fid;
        this.type = type;
        this.name = name;
        this.mac = mac;
        this.serialNumber = serialNumber;
    }

    public String getFid() {
        return fid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
