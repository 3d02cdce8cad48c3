/*
 * Runs a BLE scan-then-connect cycle with retries, as a process-wide singleton that posts its work
 * to a main-thread handler. startScan stores the listener and retry budget and posts a
 * ScanEnableTask. ConnectFoundHandler takes the scan result, sets device, descriptor and
 * connectionCallback, and calls retryConnect. ConnectAuthCallback later calls notifySuccess or
 * notifyFailed, or calls retryConnect again. Every success or failure path ends in stopScan, which
 * posts a task that cancels the connect timer and disconnects.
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
    ConnectListener connectionCallback;
    BluetoothDevice device;
    private static BleConnectScanner instance;
    BleHelper bleHelper=null;
    Device descriptor=null;
    private com.talvelio.api.lling.ConnectListener scanListener=null;
    ScanResultListener deviceFoundListener=null;
    /**
     * Remaining connection attempts. startScan sets it, and each successful retryConnect spends
     * one.
     */
    private int retryCount=0;
    private Handler handler = null;

    private BleConnectScanner(Context paramContext)
    {
        super(paramContext);
        this.bleHelper=null;
        this.descriptor=null;
        this.scanListener=null;
        this.deviceFoundListener=null;
        this.retryCount=0;
        this.handler = null;
        this.bleHelper = new BleHelper(paramContext);
        this.handler = new Handler(paramContext.getMainLooper());
        this.deviceFoundListener = new ConnectFoundHandler(this);
    }

    /**
     * A null context returns whatever instance exists, which may be null. The first context given
     * is the one kept for the life of the instance.
     */
    public static BleConnectScanner getInstance(Context paramContext)
    {
        if ((paramContext != null) && (instance == null))
        {
            synchronized (BleConnectScanner.class)
            {
                if ((paramContext != null) && (instance == null))
                    instance = new BleConnectScanner(paramContext);
            }
        }
        return instance;
    }

    /**
     * Reports transport code 1 with the device's key and serial, or nulls when no device is known.
     * The scan is stopped even when no listener is set.
     */
    void notifyFailed(int paramInt, Device paramDevice, String paramString)
    {
        if (this.scanListener != null)
        {
            String str1 = null;
            String str2 = null;
            if (paramDevice != null)
            {
                str1 = paramDevice.getKey();
                str2 = paramDevice.getSerialNumber();
            }
            this.scanListener.onOpenFaild(paramInt, 1, str1, str2, paramString);
        }
        stopScan();
    }

    void notifySuccess(Device paramDevice)
    {
        if (this.scanListener != null)
            this.scanListener.onOpenSuccess(paramDevice.getKey(), paramDevice.getSerialNumber(), 1);
        stopScan();
    }

    /**
     * Returns false once the budget is used up, and the caller then reports failure. Otherwise it
     * spends one attempt, blocks the calling thread for paramInt ms, and posts a fresh connect.
     * With the count of 1 that ScanManager passes, the first call from ConnectFoundHandler spends
     * the only attempt, so a later status 3 or 7 fails at once. The logged number is the count
     * left after the decrement.
     */
    boolean retryConnect(Device paramDevice, BluetoothDevice paramBluetoothDevice, int paramInt)
    {
        boolean bool;
        if (this.retryCount <= 0)
        {
            bool = false;
        }
        else
        {
            this.retryCount = (-1 + this.retryCount);
            Logger.info("重连第" + this.retryCount + "次");
            if (paramInt > 0)
            {
                SystemClock.sleep(paramInt);
                Logger.info("已延时");
            }
            this.handler.post(new ConnectTask(this));
            bool = true;
        }
        return bool;
    }

    final void notifyDeviceFound(Device paramDevice)
    {
        if (this.scanListener != null)
            this.scanListener.onFoundDevice(paramDevice.getKey(), paramDevice.getSerialNumber(), 1);
    }

    final ConnectListener createConnectionCallback(Device paramDevice)
    {
        return new ConnectAuthCallback(this, paramDevice);
    }

    boolean enableBluetooth(BluetoothEnabledListener paramBluetoothEnabledListener)
    {
        return this.bleHelper.enableBluetooth(paramBluetoothEnabledListener);
    }

    public void stopScan()
    {
        Logger.info("蓝牙被cancel");
        this.handler.post(new ConnectScanStopTask(this));
    }

    /**
     * The retry count is set before the task is posted. The listener and count also travel with
     * the task, so BluetoothEnabledTask can repeat this whole call once the adapter comes on.
     */
    public void startScan(List<Device> paramList, com.talvelio.api.lling.ConnectListener paramConnectListener, int paramInt)
    {
        this.scanListener = paramConnectListener;
        this.retryCount = paramInt;
        this.handler.post(new ScanEnableTask(this, paramList, paramConnectListener, paramInt));
    }
}
