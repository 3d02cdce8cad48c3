/*
 * Receives one scan match: the wanted Device entry and its BluetoothDevice, both possibly null.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.ralrelia.device.model.Device;

public interface ScanResultListener {
    public void onScanResult(Device descriptor, BluetoothDevice device);
}
