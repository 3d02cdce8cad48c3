/*
 * Receives the scan result for a BleConnectScanner and ends the LE scan. It then either reports
 * failure state 5 or prepares BleHelper and makes the first connection attempt.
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

    ConnectFoundHandler(BleConnectScanner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onScanResult(Device descriptor, BluetoothDevice device)
    {
        this.owner.bleHelper.stopLeScanAsync();
        if ((descriptor == null) || (device == null))
        {
            Logger.info("null == deviceDesc");
            this.owner.notifyFailed(5, null, "没有搜索到设备!");
        }
        else
        {
            this.owner.descriptor = descriptor;
            this.owner.device = this.owner.bleHelper.getDevice(device.getAddress());
            this.owner.notifyDeviceFound(descriptor);
            // Kept on the owner and also passed to BleHelper, so the timeout and later retries
            // share this callback.
            this.owner.connectionCallback = this.owner.createConnectionCallback(descriptor);
            this.owner.bleHelper.setConnection(this.owner.device, BleCrypto.deriveKey(descriptor.getSerialNumber()), this.owner.connectionCallback);
            // The first attempt goes through retryConnect with no delay, so it uses one unit of
            // retryCount; with a count of 0 nothing is posted.
            this.owner.retryConnect(this.owner.descriptor, this.owner.device, 0);
        }
    }
}
