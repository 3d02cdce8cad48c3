/*
 * Receives a map of found devices, each mapped to an integer.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public interface ScanListCallback {

    void onDevicesFound(HashMap<BluetoothDevice, Integer> devicesMap);

}
