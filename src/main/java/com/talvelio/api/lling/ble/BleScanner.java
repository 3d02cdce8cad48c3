/*
 * Single-attempt counterpart of BleConnectScanner: a process-wide singleton that scans, connects
 * once and reports to one listener, with no retry budget. startScan posts a ScanStartTask on the
 * main-thread handler. BleScanFoundHandler handles the result and calls connectDevice.
 * AuthConnectionCallback then reports success or failure, and both outcomes post a ScanStopTask.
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

    private BleScanner(Context paramContext)
    {
        super(paramContext);
        this.bleHelper=null;
        this.descriptor=null;
        this.scanListener=null;
        this.deviceFoundListener=null;
        this.handler = null;
        this.bleHelper = new BleHelper(paramContext);
        this.handler = new Handler(paramContext.getMainLooper());
        this.deviceFoundListener = new BleScanFoundHandler(this);
    }

    public static BleScanner getInstance(Context paramContext)
    {
        if ((paramContext != null) && (instance == null))
        {
            synchronized (BleScanner.class)
            {
                if ((paramContext != null) && (instance == null))
                    instance = new BleScanner(paramContext);
            }
        }
        return instance;
    }

    /**
     * Failures carry transport code 1, with a null key and serial when no device is known. The
     * scan is stopped even when no listener is set.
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
     * The connection uses whatever BleHelper.setConnection stored, and it is posted to the main
     * thread. The method always returns true.
     */
    boolean connectDevice(Device paramDevice, BluetoothDevice paramBluetoothDevice, int paramInt)
    {
        this.handler.post(new ConnectStartTask(this));
        return true;
    }

    final void notifyDeviceFound(Device paramDevice)
    {
        if (this.scanListener != null)
            this.scanListener.onFoundDevice(paramDevice.getKey(), paramDevice.getSerialNumber(), 1);
    }

    final ConnectListener createConnectionCallback(Device paramDevice)
    {
        return new AuthConnectionCallback(this, paramDevice);
    }

    public void stopScan()
    {
        Logger.info("蓝牙被cancel");
        this.handler.post(new ScanStopTask(this));
    }

    /**
     * The listener is stored before the task is posted, so failures raised by the task reach it.
     */
    public void startScan(List<Device> paramList, com.talvelio.api.lling.ConnectListener paramConnectListener, int paramInt)
    {
        this.scanListener = paramConnectListener;
        this.handler.post(new ScanStartTask(this, paramList));
    }
}
