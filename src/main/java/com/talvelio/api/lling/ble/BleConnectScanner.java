/*
 * Scans for one of the given devices over BLE, connects to it and checks its reply, retrying a
 * failed connection a limited number of times; results go to an app-level listener. startScan
 * posts a ScanEnableTask to the main looper, which turns Bluetooth on if needed and starts the LE
 * scan. ConnectFoundHandler then receives the match, prepares BleHelper and calls retryConnect,
 * and ConnectAuthCallback reports the outcome or asks for another attempt. retryCount is shared
 * state: every attempt, the first one included, uses one unit of it.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.talvelio.api.lling.scan.ScanDriver;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

import java.util.List;

public class BleConnectScanner extends ScanDriver
{
    /**
     * Set by ConnectFoundHandler to the ConnectAuthCallback for the current device.
     */
    ConnectListener connectionCallback;
    BluetoothDevice device;
    private static BleConnectScanner instance;
    BleHelper bleHelper=null;
    Device descriptor=null;
    /**
     * App-level listener, a different ConnectListener type from the package one used for BLE
     * callbacks; null until startScan.
     */
    private com.talvelio.api.lling.ConnectListener scanListener=null;
    ScanResultListener deviceFoundListener=null;
    private int retryCount=0;
    /**
     * Bound to the main looper, so every posted task runs on the main thread.
     */
    private Handler handler = null;

    private BleConnectScanner(Context context)
    {
        super(context);
        this.bleHelper=null;
        this.descriptor=null;
        this.scanListener=null;
        this.deviceFoundListener=null;
        this.retryCount=0;
        this.handler = null;
        this.bleHelper = new BleHelper(context);
        this.handler = new Handler(context.getMainLooper());
        this.deviceFoundListener = new ConnectFoundHandler(this);
    }

    /**
     * Returns null when called with a null context before the first instance exists; contexts
     * passed after that are ignored.
     */
    public static BleConnectScanner getInstance(Context context)
    {
        if ((context != null) && (instance == null))
        {
            synchronized (BleConnectScanner.class)
            {
                if ((context != null) && (instance == null))
                    instance = new BleConnectScanner(context);
            }
        }
        return instance;
    }

    void notifyFailed(int failState, Device descriptor, String msg)
    {
        if (this.scanListener != null)
        {
            // Both key and sn stay null when descriptor is null, and stopScan runs even without a
            // listener.
            String key = null;
            String sn = null;
            if (descriptor != null)
            {
                key = descriptor.getKey();
                sn = descriptor.getSerialNumber();
            }
            this.scanListener.onOpenFaild(failState, 1, key, sn, msg);
        }
        stopScan();
    }

    /**
     * descriptor must be non-null because its key and serial are read without a check.
     */
    void notifySuccess(Device descriptor)
    {
        if (this.scanListener != null)
            this.scanListener.onOpenSuccess(descriptor.getKey(), descriptor.getSerialNumber(), 1);
        stopScan();
    }

    boolean retryConnect(Device descriptor, BluetoothDevice device, int delayMillis)
    {
        boolean posted;
        // Attempts are counted down before each connect. With the retryCount of 1 that ScanManager
        // passes, ConnectFoundHandler takes it from 1 to 0 for the first connect, and the next
        // failure finds 0 and gets false.
        if (this.retryCount <= 0)
        {
            posted = false;
        }
        else
        {
            this.retryCount = (-1 + this.retryCount);
            Logger.info("重连第" + this.retryCount + "次");
            if (delayMillis > 0)
            {
                // The delay is a blocking sleep on the calling thread, not a delayed post.
                SystemClock.sleep(delayMillis);
                Logger.info("已延时");
            }
            this.handler.post(new ConnectTask(this));
            posted = true;
        }
        return posted;
    }

    final void notifyDeviceFound(Device descriptor)
    {
        if (this.scanListener != null)
            this.scanListener.onFoundDevice(descriptor.getKey(), descriptor.getSerialNumber(), 1);
    }

    final ConnectListener createConnectionCallback(Device descriptor)
    {
        return new ConnectAuthCallback(this, descriptor);
    }

    boolean enableBluetooth(BluetoothEnabledListener listener)
    {
        return this.bleHelper.enableBluetooth(listener);
    }

    public void stopScan()
    {
        Logger.info("蓝牙被cancel");
        this.handler.post(new ConnectScanStopTask(this));
    }

    public void startScan(List<Device> devices, com.talvelio.api.lling.ConnectListener listener, int retryCount)
    {
        this.scanListener = listener;
        this.retryCount = retryCount;
        this.handler.post(new ScanEnableTask(this, devices, listener, retryCount));
    }
}
