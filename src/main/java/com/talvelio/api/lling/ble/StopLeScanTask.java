/*
 * Runs on its own thread to stop the LE scan for the stored callback and then clear that callback.
 */
package com.talvelio.api.lling.ble;

class StopLeScanTask
        implements Runnable
{
    final BleHelper helper;

    StopLeScanTask(BleHelper helper)
    {
        this.helper = helper;
    }

    public void run()
    {
        this.helper.adapter.stopLeScan(this.helper.scanCallback);
        this.helper.scanCallback = null;
    }
}
