/*
 * Drives a firmware update of a band over Bluetooth LE as a process-wide single instance. startDfu
 * stores the listener, resets the per-run flags and starts a scan through the BandCommander held
 * in device, while a ScanTimeoutTask thread watches the deviceFound flag. When an advertisement
 * matches both the configured name and address, scanning stops and the single-thread executor
 * waits three seconds before handing the firmware zip to the Nordic DFU service. A
 * DfuProgressListener, registered at most once, turns the library's callbacks into status,
 * progress and error events on the stored listener. release deletes the firmware file, unregisters
 * that listener, shuts the executor down and clears the singleton.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.caltevan.bsbandlib.sdk.DfuOperation.DfuListener.DfuError;
import com.caltevan.bsbandlib.sdk.DfuOperation.DfuListener.DfuStatus;
import com.caltevan.bsbandlib.support.Logger;
import com.caltevan.bsbandlib.util.FileUtils;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/** @hide */
public final class DfuUpdater extends DfuOperation {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; release
     * sets it back to null so the next getInstance call builds a new updater.
     */
    private static volatile DfuUpdater instance = null;

    /**
     * 在检测到设备时，执行连接任务
     */
    private Runnable delayedConnectTask;

    /**
     * 扫描回调
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        // Runs for each advertisement while scanning; null records, records shorter than 18 bytes
        // and everything after the first match are ignored.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scanRecord == null
                    || scanRecord.length < 18
                    || deviceFound) {
                return;
            }
            // Both name and address must match exactly; a device that reports no name never
            // matches.
            if (deviceName.equals(device.getName())
                    && deviceAddress.equals(device.getAddress())) {
                // Setting the flag first makes later callbacks return at once and lets
                // ScanTimeoutTask leave its polling loop without reporting a timeout.
                deviceFound = true;
                Logger.log(tag, "Dfu device--->" + device.getName() + " " + device.getAddress());
                DfuUpdater.this.device.stopScanning();
                // startDfu resets this field to null, so at most one connect task is queued per
                // scan run.
                if (delayedConnectTask == null) {
                    delayedConnectTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the wait is interrupted the update is not started and no
                                // error reaches the listener.
                                Thread.sleep(3000);
                                startFirmwareUpdate();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The wait and the update start run on the executor thread, so the scan
                    // callback returns quickly.
                    executor.execute(delayedConnectTask);
                }
            }
        }
    };

    /**
     * Written on the scan callback thread and read by the timeout thread, hence volatile.
     */
    private volatile boolean deviceFound = false;

    /**
     * 要进行固件升级的设备名
     */
    private String deviceName;
    /**
     * 要进行固件升级的设备地址
     */
    private String deviceAddress;

    private ExecutorService executor;

    private DfuUpdater(Context context, File firmware, String deviceName, String deviceAddress) {
        super(context, firmware);
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;

        // Created once per instance; after release shuts it down the instance cannot schedule work
        // again, which is why release also drops the singleton.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns null when the file is missing or the name or address is empty; once an instance
     * exists, later calls return it unchanged even with different arguments, until release clears
     * it.
     */
    static DfuUpdater getInstance(Context context, File file, String deviceName, String deviceAddress) {
        if(file == null || !file.exists()
                || TextUtils.isEmpty(deviceName)
                || TextUtils.isEmpty(deviceAddress))
            return null;

        // double-check locked
        if (instance == null) {
            synchronized (DfuUpdater.class){
                if (instance == null) {
                    instance = new DfuUpdater(context, file, deviceName, deviceAddress);
                }
            }
        }

        return instance;
    }

    @Override
    protected void init() {
        // Fetches the shared BandCommander; startDfu reports DFU_ERR_SDK_IS_DESTROIED when this is
        // still null.
        device = BandCommander.getInstance(context);
    }

    /**
     * 开始固件升级
     */
    private void startFirmwareUpdate() {
        // The listener used here was stored by startDfu before scanning began.
        if (firmwareFile == null) {
            listener.onError(DfuError.DFU_ERR_FILE_IS_WRONG);
            return;
        }
        Logger.log(tag, "startSetupFirmware--->");
        // The flag keeps repeated updates from registering the same progress listener twice;
        // release resets it.
        if (!listenerRegistered) {
            DfuServiceListenerHelper.registerProgressListener(context, progressListener);
            listenerRegistered = true;
        }
        // The bond is not kept, and the zip is given to the library both as a file Uri and as its
        // path before the BSDfuService is started.
        DfuServiceInitiator initiator = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false);
        initiator.setZip(Uri.fromFile(firmwareFile), firmwareFile.getPath());
        initiator.start(context, BSDfuService.class);
    }

    /**
     * 进行固件的设置升级
     */
    @Override
    protected synchronized boolean startDfu(DfuListener listener) {
        // A null listener makes the call fail without any error callback, since there is nothing
        // to report to.
        if(listener == null){
            return false;
        }
        this.listener = listener;
        // Clearing these lets a new scan match again and queue a fresh connect task after an
        // earlier run.
        delayedConnectTask = null;
        deviceFound = false;
        if(device == null){
            this.listener.onError(DfuError.DFU_ERR_SDK_IS_DESTROIED);
            return false;
        }
        // Returns false when scanning cannot start; that failure is also reported through
        // onError.
        if(device.startScanning(scanCallback)){
            // A new polling thread is started for each successful scan start.
            new Thread(new ScanTimeoutTask()).start();
        } else {
            this.listener.onError(DfuListener.DfuError.DFU_ERR_CAN_NOT_FIND_DEVICE);
            return false;
        }
        return true;
    }

    @Override
    protected void release() {
        // The firmware file is deleted here, so a later update needs a new file.
        if(firmwareFile != null && firmwareFile.exists()){
            FileUtils.delete(firmwareFile);
        }

        if (listenerRegistered) {
            DfuServiceListenerHelper.unregisterProgressListener(context, progressListener);
            listenerRegistered = false;
        }
        executor.shutdown();
        instance = null;
    }

    /**
     * Dfu升级进度监控
     */
    boolean listenerRegistered = false;
    /**
     * Only process starting, progress, completion and errors reach the caller's listener; the
     * other callbacks, including an abort, are only logged.
     */
    private DfuProgressListener progressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            Logger.log("Dialog", "onDeviceConnecting--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            Logger.log("Dialog", "onDeviceConnected--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            Logger.log("Dialog", "onDfuProcessStarting--->deviceAddress=" + deviceAddress);
            listener.onStatus(DfuStatus.DFU_STATUS_START_SETUP);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            Logger.log("Dialog", "onDfuProcessStarted--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            Logger.log("Dialog", "onEnablingDfuMode--->");
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Logger.log("Dialog", "onProgressChanged--->"
                    + "deviceAddress=" + deviceAddress + " "
                    + "percent=" + percent + " "
                    + "speed=" + speed + " "
                    + "avgSpeed=" + avgSpeed + " "
                    + "currentPart=" + currentPart + " "
                    + "partsTotal=" + partsTotal
            );
            listener.onProgress(percent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Logger.log("Dialog", "onFirmwareValidating--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Logger.log("Dialog", "onDeviceDisconnecting--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Logger.log("Dialog", "onDeviceDisconnected--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            Logger.log("Dialog", "onDfuCompleted--->deviceAddress=" + deviceAddress);
            listener.onStatus(DfuStatus.DFU_STATUS_SETUP_FINISH);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            Logger.log("Dialog", "onDfuAborted--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Logger.log("Dialog", "onError--->error=" + error + " errorType=" + errorType + " message=" + message);
            // The same enum constant is reused with its message replaced; for example error 4 with
            // message "timeout" becomes "errCode:4\nmsg: timeout".
            DfuError err = DfuError.DFU_ERR_DFU_ERROR;
            err.setMessage("errCode:" + error + "\nmsg: " + message);
            listener.onError(err);
        }
    };

    /**
     * Polls deviceFound once a second; with the default 20000 ms it checks about twenty times, and
     * a match ends the loop within about a second.
     */
    private class ScanTimeoutTask implements Runnable {

        private int timeoutMs = 20000;

        ScanTimeoutTask(){}

        ScanTimeoutTask(int timeout){
            this.timeoutMs = timeout;
        }

        @Override
        public void run() {
            long start = SystemClock.elapsedRealtime();

            while (!deviceFound
                    && SystemClock.elapsedRealtime() - start < this.timeoutMs) {
                SystemClock.sleep(1000);
            }

            // Runs only after the full timeout passes without a match: scanning is stopped and
            // DFU_ERR_CAN_NOT_FIND_DEVICE is reported.
            if (!deviceFound) {
                device.stopScanning();
                listener.onError(DfuError.DFU_ERR_CAN_NOT_FIND_DEVICE);
            }
        }
    }
}
