/*
 * Single-attempt counterpart of BleConnectScanner: it scans for one of the given devices, connects
 * once and reports the authenticated result to an app-level listener. startScan posts a
 * ScanStartTask to the main looper. BleScanFoundHandler handles the match and calls connectDevice,
 * which posts ConnectStartTask. AuthConnectionCallback then reports success or failure, and both
 * reports end in stopScan. This driver keeps no retry count and does not wait for Bluetooth to
 * come on.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.talvelio.api.lling.scan.ScanDriver;
import com.talvelio.api.lling.util.Logger;
import com.ralrelia.device.model.Device;

import java.util.List;

public class BleScanner extends ScanDriver
{
    BluetoothDevice device;
    private static BleScanner instance;
    BleHelper bleHelper=null;
    Device descriptor=null;
    private com.talvelio.api.lling.ConnectListener scanListener=null;
    ScanResultListener deviceFoundListener=null;
    private Handler handler = null;

    private BleScanner(Context context)
    {
        super(context);
        this.bleHelper=null;
        this.descriptor=null;
        this.scanListener=null;
        this.deviceFoundListener=null;
        this.handler = null;
        this.bleHelper = new BleHelper(context);
        this.handler = new Handler(context.getMainLooper());
        this.deviceFoundListener = new BleScanFoundHandler(this);
    }

    public static BleScanner getInstance(Context context)
    {
        if ((context != null) && (instance == null))
        {
            synchronized (BleScanner.class)
            {
                if ((context != null) && (instance == null))
                    instance = new BleScanner(context);
            }
        }
        return instance;
    }

    void notifyFailed(int failState, Device descriptor, String msg)
    {
        if (this.scanListener != null)
        {
            // key and sn stay null when descriptor is null, and stopScan runs even with no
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

    void notifySuccess(Device descriptor)
    {
        if (this.scanListener != null)
            this.scanListener.onOpenSuccess(descriptor.getKey(), descriptor.getSerialNumber(), 1);
        stopScan();
    }

    /**
     * Ignores its arguments, including delayMillis, and always returns true; the connection uses
     * what BleHelper.setConnection stored.
     */
    boolean connectDevice(Device descriptor, BluetoothDevice device, int delayMillis)
    {
        this.handler.post(new ConnectStartTask(this));
        return true;
    }

    final void notifyDeviceFound(Device descriptor)
    {
        if (this.scanListener != null)
            this.scanListener.onFoundDevice(descriptor.getKey(), descriptor.getSerialNumber(), 1);
    }

    final ConnectListener createConnectionCallback(Device descriptor)
    {
        return new AuthConnectionCallback(this, descriptor);
    }

    /**
     * Posts to the main looper, where the timeout is cancelled and the connection closed; the LE
     * scan itself is stopped only by stopLeScanAsync.
     */
    public void stopScan()
    {
        Logger.info("蓝牙被cancel");
        this.handler.post(new ScanStopTask(this));
    }

    /**
     * retryCount is not used by this driver.
     */
    public void startScan(List<Device> devices, com.talvelio.api.lling.ConnectListener listener, int retryCount)
    {
        this.scanListener = listener;
        this.handler.post(new ScanStartTask(this, devices));
    }
}
