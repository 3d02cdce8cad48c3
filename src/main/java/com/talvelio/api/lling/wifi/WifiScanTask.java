/*
 * Timer task for WifiScanManager that starts a scan when it fires. It runs on the timer's thread,
 * not on the main thread.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.util.Logger;

import java.util.TimerTask;

class WifiScanTask extends TimerTask
{
    final WifiScanManager manager;

    WifiScanTask(WifiScanManager paramWifiScanManager)
    {
        this.manager = paramWifiScanManager;
    }

    public void run()
    {
        Logger.info("WifiScanTask.run");
        this.manager.performScan();
    }
}
