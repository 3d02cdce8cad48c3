/*
 * Broadcast receiver for WifiScanManager. Every broadcast it receives, whatever the action, makes
 * the manager handle results and then schedule the next scan, in that order.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvelio.api.lling.util.Logger;

class WifiScanReceiver extends BroadcastReceiver
{
    final WifiScanManager manager;

    WifiScanReceiver(WifiScanManager paramWifiScanManager)
    {
        this.manager = paramWifiScanManager;
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
        Logger.info("WifiScanReceiver");
        this.manager.onScanResults();
        this.manager.rescheduleScan();
    }
}
