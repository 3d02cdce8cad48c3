/*
 * Runs on the main looper for BleConnectScanner. It starts the LE scan when Bluetooth is on;
 * otherwise it asks for Bluetooth to be turned on and leaves the scan to BluetoothEnabledTask.
 */
package com.talvelio.api.lling.ble;

import com.talvelio.api.lling.ConnectListener;
import com.ralrelia.device.model.Device;

import java.util.List;

class ScanEnableTask implements Runnable
{
    private final List<Device> devices;
    final BleConnectScanner owner;
    private final ConnectListener listener;
    private final int retryCount;

    ScanEnableTask(BleConnectScanner owner, List<Device> devices, ConnectListener listener, int retryCount)
    {
        this.owner = owner;
        this.devices = devices;
        this.listener = listener;
        this.retryCount = retryCount;
    }

    public void run()
    {
        if (this.owner.bleHelper.isBluetoothEnabled())
        {
            // A scan that cannot start ends with failure state 6.
            if (this.owner.bleHelper.startLeScan(new BleScanner2(this.devices, this.owner.deviceFoundListener, 3)))
                return;
            this.owner.notifyFailed(6, null, "蓝牙启动扫描失败");
            return;
        }
        // When the enable request is accepted, nothing more happens here, and the scan restarts
        // from the state receiver. A refused request fails with state 3.
        if (!this.owner.enableBluetooth(new BluetoothEnabledTask(this, this.devices, this.listener, this.retryCount)))
        {
            this.owner.notifyFailed(3, null, "蓝牙打开失败!");
            return;
        }
    }
}
