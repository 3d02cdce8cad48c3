/*
 * Timer task that disconnects the given GATT handle when it fires; GattTransfer schedules one
 * after each write or read request and cancels it when the next callback arrives.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothGatt;

import com.talvelio.api.lling.util.Logger;

import java.util.TimerTask;

class GattTimeoutTask extends TimerTask {
    final GattTransfer    owner;
    BluetoothGatt gatt = null;

    GattTimeoutTask(GattTransfer owner, BluetoothGatt gatt) {
        this.owner = owner;
        this.gatt = gatt;
    }

    @Override
    public void run() {
        if (gatt != null) {
            Logger.log("主动断开");
            gatt.disconnect();
        }
    }
}
