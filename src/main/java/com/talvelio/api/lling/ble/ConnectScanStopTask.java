/*
 * Runs BleHelper.stopScan on the main looper for BleConnectScanner, cancelling the connect timeout
 * and disconnecting.
 */
package com.talvelio.api.lling.ble;

class ConnectScanStopTask implements Runnable
{
    final BleConnectScanner owner;

    ConnectScanStopTask(BleConnectScanner owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        this.owner.bleHelper.stopScan();
    }
}
