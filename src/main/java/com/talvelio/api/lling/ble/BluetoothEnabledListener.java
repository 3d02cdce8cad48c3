/*
 * Callback that runs once the adapter reports it has turned on.
 */
package com.talvelio.api.lling.ble;

public abstract interface BluetoothEnabledListener
{
    public abstract void onBluetoothEnabled();
}
