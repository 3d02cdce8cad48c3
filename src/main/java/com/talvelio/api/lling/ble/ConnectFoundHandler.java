/*
 * Handles BleConnectScanner's scan result. It stops the LE scan, then either reports failure code
 * 5, or stores the device, key and ConnectAuthCallback and makes the first connection attempt.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

class ConnectFoundHandler
    implements ScanResultListener
{
    final BleConnectScanner owner;

    ConnectFoundHandler(BleConnectScanner paramBleConnectScanner)
    {
        this.owner = paramBleConnectScanner;
    }

    @Override
    public void onScanResult(Device paramDevice, BluetoothDevice paramBluetoothDevice)
    {
        this.owner.bleHelper.stopLeScanAsync();
        if ((paramDevice == null) || (paramBluetoothDevice == null))
        {
            Logger.info("null == deviceDesc");
            this.owner.notifyFailed(5, null, "没有搜索到设备!");
        }
        else
        {
            this.owner.descriptor = paramDevice;
            this.owner.device = this.owner.bleHelper.getDevice(paramBluetoothDevice.getAddress());
            this.owner.notifyDeviceFound(paramDevice);
            // The callback is kept on the scanner as well as in BleHelper.
            this.owner.connectionCallback = this.owner.createConnectionCallback(paramDevice);
            this.owner.bleHelper.setConnection(this.owner.device, BleCrypto.deriveKey(paramDevice.getSerialNumber()), this.owner.connectionCallback);
            // The first attempt goes through retryConnect with no delay, so it spends one unit of
            // the retry budget. With a budget of 0, retryConnect returns false, no connection is
            // made and nothing is reported.
            this.owner.retryConnect(this.owner.descriptor, this.owner.device, 0);
        }
    }
}
