/*
 * Receives integer status codes and the bytes read back from a BLE connection.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

public interface ConnectListener {
    public void onStatus(BluetoothDevice device, int status);

    public void onData(BluetoothDevice device, byte[] data);
}
