package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one connection target (device, key, callback) and wraps the adapter, the LE scan and the
 * connect timeout.
 */
public class BleHelper
{
    public static final int CLOSE_OPTION = 7;
    public static final int CONNECT_OPTION = 2;
    public static final int RETRY_OPTION = 3;
    public static final int SCAN_OPTION = 1;
    public static final int SEND_OPTION = 5;
    private final int MAX_RETRY = 3;
    BluetoothAdapter adapter = null;
    Context context = null;
    BleConnector gattConnection = null;
    private BluetoothStateReceiver stateReceiver = null;
    BluetoothDevice device = null;
    private byte[] key = null;
    ConnectListener connectionCallback = null;
    BleScanCallback scanCallback = null;
    BluetoothEnabledListener enableListener = null;
    private Timer timer = null;
    private TimerTask timeoutTask = null;

    public BleHelper(Context paramContext)
    {
        // Only the application context is kept. The receiver registers and unregisters against it.
        this.context = paramContext.getApplicationContext();
        this.adapter = ((BluetoothManager)paramContext.getSystemService("bluetooth")).getAdapter();
        this.stateReceiver = new BluetoothStateReceiver(this);
    }

    private void registerStateReceiver(Context paramContext)
    {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        paramContext.registerReceiver(this.stateReceiver, localIntentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws, so all errors are swallowed.
     */
    final void unregisterStateReceiver(Context paramContext)
    {
        try
        {
            paramContext.unregisterReceiver(this.stateReceiver);
        }
        catch (Exception localException)
        {
        }
        catch (Throwable localThrowable)
        {
        }
    }

    /**
     * Cancels any earlier timer first, so at most one timeout is pending. It fires
     * ConnectTimeoutTask after 6000 ms.
     */
    private void startConnectTimeout()
    {
        cancelConnectTimeout();
        this.timer = new Timer("TIMER_BLE_CONN_TIMEOUT");
        this.timeoutTask = new ConnectTimeoutTask(this);
        this.timer.schedule(this.timeoutTask, 6000L);
    }

    private void cancelConnectTimeout()
    {
        if (this.timer != null)
        {
            // Locks on the current connection callback, so setConnection must have run before a
            // connect or stop.
            synchronized (this.connectionCallback)
            {
                if (this.timer != null)
                {
                    this.timer.purge();
                    this.timer.cancel();
                    this.timer = null;
                    this.timeoutTask.cancel();
                    this.timeoutTask = null;
                }
            }
        }
    }

    public BluetoothDevice getDevice(String paramString)
    {
        return this.adapter.getRemoteDevice(paramString);
    }

    public LeDeviceScanner createLeScanner(ScanListCallback paramScanListCallback)
    {
        return new LeDeviceScanner(paramScanListCallback, 3);
    }

    /**
     * Must be called before connect(), which reads these three fields.
     */
    public void setConnection(BluetoothDevice paramBluetoothDevice, byte[] paramArrayOfByte, ConnectListener paramConnectionCallback)
    {
        this.device = paramBluetoothDevice;
        this.key = paramArrayOfByte;
        this.connectionCallback = paramConnectionCallback;
    }

    public boolean isBluetoothEnabled()
    {
        boolean bool = false;
        if (this.adapter != null)
            bool = this.adapter.isEnabled();
        return bool;
    }

    /**
     * Sets the listener even when it returns false. The receiver is registered only when an enable
     * is actually requested.
     */
    public boolean enableBluetooth(BluetoothEnabledListener paramBluetoothEnabledListener)
    {
        this.enableListener = paramBluetoothEnabledListener;
        boolean bool = false;
        if ((this.adapter != null) && (!this.adapter.isEnabled()))
        {
            registerStateReceiver(this.context);
            bool = this.adapter.enable();
        }
        return bool;
    }

    /**
     * Returns false with no adapter or a null callback. Either check can come after a wait for the
     * adapter to turn on.
     */
    public boolean startLeScan(BleScanCallback paramBleScanCallback)
    {
        boolean bool = false;
        this.scanCallback = paramBleScanCallback;
        if (this.adapter != null)
        {
            // Blocks until the adapter reports it is on, or reports it is off again
            if ((!isBluetoothEnabled()) && (enableBluetooth(null)))
                while (true)
                {
                    if (isBluetoothEnabled())
                        break;
                    SystemClock.sleep(500L);
                    int state = this.adapter.getState();
                    if ((state == BluetoothAdapter.STATE_OFF) || (state == BluetoothAdapter.STATE_TURNING_OFF))
                        break;
                }
            if (paramBleScanCallback != null)
            {
                this.adapter.startLeScan(paramBleScanCallback);
                // Arms the callback's own scan timeout once the adapter scan has begun.
                paramBleScanCallback.start();
                bool = true;
            }
        }
        return bool;
    }

    public boolean openBluetooth()
    {
        boolean bool = false;
        if ((this.adapter != null) && (!this.adapter.isEnabled()))
            bool = this.adapter.enable();
        return bool;
    }

    public void closeBluetooth()
    {
        if ((this.adapter != null) && (this.adapter.isEnabled()))
            this.adapter.disable();
    }

    /**
     * Stops the connection attempt, not the LE scan, which stopLeScanAsync ends.
     */
    public void stopScan()
    {
        cancelConnectTimeout();
        if (this.gattConnection != null)
            this.gattConnection.disconnect();
    }

    public void connect()
    {
        // A new connector is made on every call. The timeout starts after the write is issued.
        this.gattConnection = new BleConnector(this.context, this.device);
        this.gattConnection.connectAndWrite(this.key, this.connectionCallback);
        startConnectTimeout();
    }

    /**
     * Stops the LE scan on a new thread, so callers return before the scan ends.
     */
    public void stopLeScanAsync()
    {
        new Thread(new StopLeScanTask(this)).start();
    }
}
