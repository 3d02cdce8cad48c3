/*
 * Base for LE scan callbacks that also own their scan lifecycle, adding start and stop to
 * LeScanCallback.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothAdapter;

public abstract class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * 开始扫描
     */
    public abstract void start();

    /**
     * 结束扫描
     */
    public abstract void stop();
}
