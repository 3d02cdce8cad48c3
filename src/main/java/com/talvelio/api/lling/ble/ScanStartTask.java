/*
 * Runs on the main looper for BleScanner. It starts the LE scan if Bluetooth is on, and otherwise
 * reports failure state 3 at once.
 */
package com.talvelio.api.lling.ble;

import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

import java.util.List;

class ScanStartTask implements Runnable
{
    private final List<Device> devices;
    final BleScanner owner;

    ScanStartTask(BleScanner owner, List<Device> devices)
    {
        this.owner = owner;
        this.devices = devices;
    }

    public void run()
    {
        Logger.info("开始扫描：" + System.currentTimeMillis());
        if (this.owner.bleHelper.isBluetoothEnabled())
        {
            if (!this.owner.bleHelper.startLeScan(new BleScanner2(this.devices, this.owner.deviceFoundListener, 3)))
                this.owner.notifyFailed(6, null, "蓝牙启动扫描失败");
        }
        else
        {
            this.owner.notifyFailed(3, null, "蓝牙打开失败!");
            // The adapter is asked to turn on only after the failure is reported, and no scan
            // follows, so the caller has to start again.
            this.owner.bleHelper.openBluetooth();
        }
    }
}
