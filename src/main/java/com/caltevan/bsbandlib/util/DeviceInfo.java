package com.caltevan.bsbandlib.util;

/**
 * A band as the SDK knows it: name, MAC address and the signal strength it was found with.
 */
public class DeviceInfo {

    public enum ConnectionState {
        BLE_DEVICE_DISCONNECTED,
        BLE_DEVICE_SEARCHING,
        BLE_DEVICE_CONNECTING,
        BLE_DEVICE_BLE_CONNECTED,
        BLE_DEVICE_CONNECTED
    }

    private final String name;
    private final String address;
    private final int rssi;

    public DeviceInfo(String name, String address) {
        this(name, address, 0);
    }

    public DeviceInfo(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    /** A copy of device, or null for null. */
    public static DeviceInfo copy(DeviceInfo device) {
        return device == null ? null : new DeviceInfo(device.name, device.address, device.rssi);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** The signal strength (dBm) the device was found with. */
    public int getState() {
        return rssi;
    }
}
