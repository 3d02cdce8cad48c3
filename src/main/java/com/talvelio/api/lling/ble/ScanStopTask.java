/*
 * Runs BleHelper.stopScan on the main looper for BleScanner, ending the timeout and the
 * connection.
 */
package com.talvelio.api.lling.ble;

class ScanStopTask implements Runnable
{
    final BleScanner owner;

    ScanStopTask(BleScanner owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        this.owner.bleHelper.stopScan();
    }
}
