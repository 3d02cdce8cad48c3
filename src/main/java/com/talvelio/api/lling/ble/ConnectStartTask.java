/*
 * Opens the connection configured in BleHelper for a BleScanner, on the main looper.
 */
package com.talvelio.api.lling.ble;

class ConnectStartTask implements Runnable
{
    final BleScanner owner;

    ConnectStartTask(BleScanner owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        this.owner.bleHelper.connect();
    }
}
