/*
 * Handles BleScanner's scan result. It stops the LE scan, then either reports failure code 5, or
 * records the found device, derives a key from its serial, installs an AuthConnectionCallback and
 * starts a single connection attempt.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

class BleScanFoundHandler implements ScanResultListener
{
    final BleScanner owner;

    BleScanFoundHandler(BleScanner paramBleScanner)
    {
        this.owner = paramBleScanner;
    }

    @Override
    public void onScanResult(Device paramDevice, BluetoothDevice paramBluetoothDevice)
    {
        Logger.info("结束扫描：" + System.currentTimeMillis());
        this.owner.bleHelper.stopLeScanAsync();
        // A device of type 2 counts as not found, the same as a null result.
        if ((paramDevice == null) || (paramBluetoothDevice == null) || (paramDevice.getType() == 2))
        {
            Logger.info("null == deviceDesc");
            this.owner.notifyFailed(5, null, "没有搜索到设备!");
        }
        else
        {
            this.owner.descriptor = paramDevice;
            // The device is looked up again by address through the adapter rather than reusing the
            // object from the scan.
            this.owner.device = this.owner.bleHelper.getDevice(paramBluetoothDevice.getAddress());
            this.owner.notifyDeviceFound(paramDevice);
            this.owner.bleHelper.setConnection(this.owner.device, BleCrypto.deriveKey(paramDevice.getSerialNumber()), this.owner.createConnectionCallback(paramDevice));
            this.owner.connectDevice(this.owner.descriptor, this.owner.device, 0);
        }
    }
}
