/*
 * Holds one Bluetooth device and its context, and drives a connect-and-write exchange.
 * connectAndWrite stores the listener and data, creates a fresh GattTransfer, and posts a
 * ConnectRunnable to a Handler on the main looper, so the connection starts on the main thread. A
 * 10-second connect timer, when started, fires ConnectorTimeoutTask. That task reaches back into
 * the package-private fields transfer, listener, handler and device. disconnect tears down the
 * gatt field under a class-wide lock.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import com.talvelio.api.lling.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class BleConnector {
    /**
     * Fields without private are read directly by ConnectorTimeoutTask and ConnectTimeoutRunnable
     * in the same package.
     */
    BluetoothDevice          device            = null;
    BluetoothGatt gatt              = null;
    GattTransfer transfer            = null;
    Context                               context           = null;
    private byte[]                                writeData         = null;
    ConnectListener                           listener          = null;
    Handler                                   handler           = null;
    private Timer                         connectTimer      = null;
    private TimerTask connectTimeoutTask                        = null;

    /**
     * With a null context or device nothing is set and handler stays null, so connectAndWrite
     * would fail on its first line; both arguments must be non-null.
     */
    public BleConnector(Context context, BluetoothDevice device) {
        if(context != null && device != null) {
            this.device = device;
            this.context = context;
            this.handler = new Handler(context.getMainLooper());
        }

    }

    /**
     * Restarts the 10 000 ms timer: any earlier one is cancelled first, so at most one timeout
     * task is pending per connector.
     */
    private void startConnectTimeout() {
        cancelConnectTimeout();
        connectTimer = new Timer("TIMER_BLE_CONN_TIMEOUT");
        connectTimeoutTask = new ConnectorTimeoutTask(this);
        connectTimer.schedule(connectTimeoutTask, 10000L);
    }

    private void cancelConnectTimeout() {
        if(connectTimer != null) {
            connectTimer.purge();
            connectTimer.cancel();
            connectTimer = null;
            connectTimeoutTask.cancel();
            connectTimeoutTask = null;
        }

    }

    public void disconnect() {
        if(gatt != null) {
            // The lock is on the class, so it is shared by every connector; the second null check
            // stops two threads from closing the same gatt twice.
            synchronized(BleConnector.class) {
                if(gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            }
        }

    }

    public void connectAndWrite(byte[] data, ConnectListener listener) {
        Logger.log("doWrite:" + this.device.getName());
        this.listener = listener;
        this.writeData = data;
        this.transfer = new GattTransfer();
        // Connect on the main thread
        this.handler.post(new ConnectRunnable(this, data, listener));
        // Posting does not wait, so this status can reach the listener before the connect has
        // started.
        if(listener != null) {
            listener.onStatus(this.device, 2);
        }

    }

    public String getDeviceName() {
        return this.device != null?this.device.getName():null;
    }

    public String getDeviceAddress() {
        return this.device != null?this.device.getAddress():null;
    }
}
