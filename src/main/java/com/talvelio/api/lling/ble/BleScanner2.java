/*
 * Filters BLE scan callbacks against a list of wanted devices, matched by name, and reports one
 * match to a ScanResultListener. The constructor indexes the devices by name and calls start,
 * which arms a timer that runs ScanTimeoutTask after scanTimeoutMillis. Each onLeScan callback
 * goes to handleScanResult, which remembers a best device. On the first wanted name it reports
 * that device's Device entry and BluetoothDevice once, guarded by finished, and stops the timer. A
 * targetCount of zero or less skips the matching.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;

import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleScanner2 extends BleScanCallback {
    private ScanResultListener       listener        = null;
    /**
     * Only compared with zero: any positive value turns on name matching, and the number of
     * matches is never checked against it.
     */
    private int targetCount                          = 0;
    /**
     * Delay in milliseconds before ScanTimeoutTask runs; the constructor arms it with this default
     * of 1000.
     */
    private int scanTimeoutMillis                    = 1000;
    private HashMap<String, Device> devicesByName    = null;
    private int bestRssi                             = 0;
    private BluetoothDevice bestDevice          = null;
    private List<String> foundNames                  = null;
    private boolean finished                    = false;
    private Timer scanTimer                          = null;
    private TimerTask scanTimeoutTask               = new ScanTimeoutTask(this);

    /**
     * Devices sharing a name collapse into one map entry, and the later one in the list wins.
     */
    public BleScanner2(List<Device> devices, ScanResultListener listener, int foundCount) {
        this.listener = listener;
        this.targetCount = foundCount;
        this.devicesByName = new HashMap<>();
        Iterator<Device> iterator = devices.iterator();

        Device  descriptor;
        while (iterator.hasNext()) {
            descriptor = iterator.next();
            this.devicesByName.put(descriptor.getName(), descriptor);
            Logger.log("查找设备名称为：" + descriptor.getName());
        }

        this.foundNames = new ArrayList<>();
        this.start();

    }

    /**
     * Both the method and the map are locked, so callbacks from several threads update bestDevice,
     * foundNames and finished one at a time.
     */
    private synchronized void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (this.devicesByName) {
            if(this.devicesByName.containsKey(device.getName())) {
                // bestRssi is never changed from 0, so the first wanted device, or any negative
                // RSSI, makes this device the best one.
                if(this.bestDevice == null || this.bestRssi > rssi) {
                    this.bestDevice = device;
                }

                // Added on every matching callback, even after the report, so the list can hold
                // repeats of one name.
                this.foundNames.add(device.getName());
            }

            // Report only once, as soon as a wanted device was seen
            if(this.foundNames.size() > 0 && !this.finished) {
                this.finished = true;
                // The Device entry is looked up by the best device's name, which is always a key
                // here because only matching devices become bestDevice.
                this.notifyResult(this.devicesByName.get(this.bestDevice.getName()), this.bestDevice);
                this.stop();
            }

        }
    }


    @Override
    public void start() {
        Logger.log("启动扫描定时器");
        // Cancels any earlier timer so that a restart does not leave two timeout tasks pending.
        this.stop();
        this.scanTimer = new Timer("TIMER_LE_SCAN_TIMEOUT");
        this.scanTimeoutTask = new ScanTimeoutTask(this);
        this.scanTimer.schedule(this.scanTimeoutTask, this.scanTimeoutMillis);
    }

    public void notifyResult(Device descriptor, BluetoothDevice device) {
        if(this.listener != null) {
            this.listener.onScanResult(descriptor, device);
        }

        this.stop();
    }

    /**
     * Only cancels and drops the timeout timer; calling it again is harmless because the field is
     * nulled.
     */
    @Override
    public void stop() {
        if(this.scanTimer != null) {
            this.scanTimer.purge();
            this.scanTimer.cancel();
            this.scanTimer = null;
        }

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Logger.log("onLeScan:" + device.getName());
        // With no target count, each callback reports null for both the Device entry and the
        // device, and the finished flag is not set on this path.
        if (targetCount <= 0) {
            notifyResult(null, null);
        } else {
            handleScanResult(device, rssi, scanRecord);
        }
    }
}
