/*
 * Turns a GATT characteristic's property bit mask into a readable, bar-separated list of the read,
 * write, notify and indicate bits it has set.
 */
package com.caltevan.bsbandlib.util;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Names of a GATT characteristic's property bits.
 */
public class BleUtils {

    /** For example "READ|WRITE_NO_RESPONSE|NOTIFY". */
    public static String getPropertiesString(int properties) {
        StringBuilder sb = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) sb.append("READ|");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) sb.append("WRITE_NO_RESPONSE|");
        // PROPERTY_WRITE is printed as WRITE_WITH_RESPONSE.
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) sb.append("WRITE_WITH_RESPONSE|");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) sb.append("NOTIFY|");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) sb.append("INDICATE|");
        // Drops the trailing bar; a mask with none of the five bits gives "".
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }
}
