/*
 * Starts BleScanner's single connection attempt on the main thread, using the settings BleHelper
 * already holds.
 */
package com.talvelio.api.lling.ble;

class ConnectStartTask implements Runnable
{
    final BleScanner owner;

    ConnectStartTask(BleScanner paramBleScanner)
    {
        this.owner = paramBleScanner;
    }

    public void run()
    {
        this.owner.bleHelper.connect();
    }
}
