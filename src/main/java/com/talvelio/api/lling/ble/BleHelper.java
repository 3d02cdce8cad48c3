/*
 * Wraps the Bluetooth adapter for the scanners: it turns the adapter on, starts and stops LE
 * scans, and runs one connection with a timeout. The caller stores a device, key and callback with
 * setConnection. connect then opens a BleConnector that writes the key and starts a 6-second
 * timer; if the timer fires first, ConnectTimeoutTask disconnects and reports status 3 to the
 * callback. stopScan cancels that timer and disconnects. enableListener is read by
 * BluetoothStateReceiver, which calls it once the adapter reports it is on.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

public class BleHelper
{
    /**
     * CLOSE_OPTION and RETRY_OPTION share the values 7 and 3 that the connection callbacks compare
     * as literals.
     */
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

    public BleHelper(Context context)
    {
        this.context = context.getApplicationContext();
        // Later methods check adapter for null before using it to enable, query or scan.
        this.adapter = ((BluetoothManager)context.getSystemService("bluetooth")).getAdapter();
        this.stateReceiver = new BluetoothStateReceiver(this);
    }

    private void registerStateReceiver(Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(this.stateReceiver, filter);
    }

    final void unregisterStateReceiver(Context context)
    {
        try
        {
            // Swallows the error Android throws when the receiver is not registered, so this can
            // be called more than once.
            context.unregisterReceiver(this.stateReceiver);
        }
        catch (Exception ignored)
        {
        }
        catch (Throwable ignored)
        {
        }
    }

    private void startConnectTimeout()
    {
        // Cancelling first leaves at most one pending timeout per connect.
        cancelConnectTimeout();
        this.timer = new Timer("TIMER_BLE_CONN_TIMEOUT");
        this.timeoutTask = new ConnectTimeoutTask(this);
        this.timer.schedule(this.timeoutTask, 6000L);
    }

    private void cancelConnectTimeout()
    {
        if (this.timer != null)
        {
            // Locks on the current connection callback and checks timer again inside, so the timer
            // is cancelled only once even if two threads get here.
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

    public BluetoothDevice getDevice(String address)
    {
        return this.adapter.getRemoteDevice(address);
    }

    public LeDeviceScanner createLeScanner(ScanListCallback listener)
    {
        return new LeDeviceScanner(listener, 3);
    }

    public void setConnection(BluetoothDevice device, byte[] key, ConnectListener connectionCallback)
    {
        this.device = device;
        this.key = key;
        this.connectionCallback = connectionCallback;
    }

    public boolean isBluetoothEnabled()
    {
        boolean enabled = false;
        if (this.adapter != null)
            enabled = this.adapter.isEnabled();
        return enabled;
    }

    public boolean enableBluetooth(BluetoothEnabledListener listener)
    {
        this.enableListener = listener;
        boolean requested = false;
        // The state receiver is registered only when an enable request is actually made. The
        // result is false when the adapter is missing or already on, and then no receiver is
        // listening to call the listener.
        if ((this.adapter != null) && (!this.adapter.isEnabled()))
        {
            registerStateReceiver(this.context);
            requested = this.adapter.enable();
        }
        return requested;
    }

    public boolean startLeScan(BleScanCallback callback)
    {
        boolean started = false;
        this.scanCallback = callback;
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
            if (callback != null)
            {
                // Also reached when the wait above ended because the adapter went off.
                this.adapter.startLeScan(callback);
                callback.start();
                // True only with an adapter and a non-null callback.
                started = true;
            }
        }
        return started;
    }

    public boolean openBluetooth()
    {
        boolean requested = false;
        if ((this.adapter != null) && (!this.adapter.isEnabled()))
            requested = this.adapter.enable();
        return requested;
    }

    public void closeBluetooth()
    {
        if ((this.adapter != null) && (this.adapter.isEnabled()))
            this.adapter.disable();
    }

    public void stopScan()
    {
        cancelConnectTimeout();
        if (this.gattConnection != null)
            this.gattConnection.disconnect();
    }

    public void connect()
    {
        // Reads the device, key and callback set by setConnection, so that call must come first.
        // Each call makes a new BleConnector and replaces the one that stopScan disconnects.
        this.gattConnection = new BleConnector(this.context, this.device);
        this.gattConnection.connectAndWrite(this.key, this.connectionCallback);
        startConnectTimeout();
    }

    public void stopLeScanAsync()
    {
        // Stops the LE scan on a new thread instead of the caller's.
        new Thread(new StopLeScanTask(this)).start();
    }
}
