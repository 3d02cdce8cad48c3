/*
 * Posted by BleConnectScanner.retryConnect to start each connection attempt on the main thread
 * from BleHelper's stored settings.
 */
package com.talvelio.api.lling.ble;

class ConnectTask implements Runnable
{
    final BleConnectScanner owner;

    ConnectTask(BleConnectScanner paramBleConnectScanner)
    {
        this.owner = paramBleConnectScanner;
    }

    public void run()
    {
        this.owner.bleHelper.connect();
    }
}
