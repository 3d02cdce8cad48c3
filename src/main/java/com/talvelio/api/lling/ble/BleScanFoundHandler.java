/*
 * Receives the scan result for a BleScanner and ends the LE scan. It then either reports that no
 * device was found or prepares and starts one authenticated connection to the match.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.BleCrypto;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

class BleScanFoundHandler implements ScanResultListener
{
    final BleScanner owner;

    BleScanFoundHandler(BleScanner owner)
    {
        this.owner = owner;
    }

    @Override
    public void onScanResult(Device descriptor, BluetoothDevice device)
    {
        Logger.info("结束扫描：" + System.currentTimeMillis());
        this.owner.bleHelper.stopLeScanAsync();
        // A descriptor of type 2 is treated the same as no match: failure state 5.
        if ((descriptor == null) || (device == null) || (descriptor.getType() == 2))
        {
            Logger.info("null == deviceDesc");
            this.owner.notifyFailed(5, null, "没有搜索到设备!");
        }
        else
        {
            this.owner.descriptor = descriptor;
            this.owner.device = this.owner.bleHelper.getDevice(device.getAddress());
            this.owner.notifyDeviceFound(descriptor);
            // Must run before connectDevice, because BleHelper.connect reads the device, key and
            // callback stored here; the key is derived from the serial number.
            this.owner.bleHelper.setConnection(this.owner.device, BleCrypto.deriveKey(descriptor.getSerialNumber()), this.owner.createConnectionCallback(descriptor));
            this.owner.connectDevice(this.owner.descriptor, this.owner.device, 0);
        }
    }
}
