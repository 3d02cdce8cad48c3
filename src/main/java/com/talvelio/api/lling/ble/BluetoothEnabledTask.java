/*
 * Continuation handed to BleHelper.enableBluetooth by ScanEnableTask. Once the adapter reports it
 * is on, it calls BleConnectScanner.startScan again with the original devices, listener and retry
 * count.
 */
package com.talvelio.api.lling.ble;

import com.talvelio.api.lling.ConnectListener;
import com.ralrelia.device.model.Device;

import java.util.List;

class BluetoothEnabledTask
    implements BluetoothEnabledListener
{
    private final List<Device> devices;
    private final ConnectListener listener;
    final ScanEnableTask owner;
    private final int retryCount;

    BluetoothEnabledTask(ScanEnableTask owner, List<Device> devices, ConnectListener listener, int retryCount)
    {
        this.owner = owner;
        this.devices = devices;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    @Override
    public void onBluetoothEnabled()
    {
        // Posts a fresh ScanEnableTask, which now finds Bluetooth on and starts the scan.
        this.owner.owner.startScan(this.devices, this.listener, this.retryCount);
    }
}
