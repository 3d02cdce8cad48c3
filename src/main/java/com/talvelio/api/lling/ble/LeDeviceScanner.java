/*
 * Collects LE scan results into a map of device to signal strength and hands the map to the result
 * listener. Delivery comes after 2000 ms, or once the first named device has been seen enough more
 * times. start arms the timeout, onLeScan records and counts, and stop cancels the timer.
 */
package com.talvelio.api.lling.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.talvelio.api.lling.util.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LeDeviceScanner extends BleScanCallback
{
    /**
     * Keyed by device, so a repeated sighting overwrites the earlier rssi.
     */
    HashMap<BluetoothDevice, Integer> devices = null;
    private String targetName = null;
    private TimerTask timeoutTask = new LeScanTimeoutTask(this);
    private Timer timer = null;
    private int timeoutMillis = 2000;
    ScanListCallback resultListener = null;
    private int scanCount = 0;

    public LeDeviceScanner(ScanListCallback resultListener, int scanCount)
    {
        this.resultListener = resultListener;
        this.scanCount = scanCount;
        this.devices = new HashMap();
    }

    public void start()
    {
        stop();
        this.timer = new Timer("TIMER_LE_SCAN_TIMEOUT");
        this.timeoutTask = new LeScanTimeoutTask(this);
        this.timer.schedule(this.timeoutTask, this.timeoutMillis);
    }

    public void stop()
    {
        if (this.timer != null)
        {
            this.timer.purge();
            this.timer.cancel();
            this.timer = null;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        Logger.info("onLeScan:" +  device.getName() + ",scanCount:" + this.scanCount);
        // Once the count reaches 0, every later callback delivers the current map and stops the
        // timer instead of recording.
        if (this.scanCount <= 0)
        {
        	if(this.resultListener != null)
        	{
	            this.resultListener.onDevicesFound(this.devices);
	            stop();
        	}
            return;
        }
        this.devices.put(device, Integer.valueOf(rssi));
        // The first name seen is counted down each time it shows up again
        if((!TextUtils.isEmpty(this.targetName)) && (this.targetName.equals(device.getName())))
        {
            this.scanCount = (-1 + this.scanCount);
        }
        // An empty or null first name leaves targetName empty, so the next device's name is tried.
        // Example with scanCount 3: device A sets the target, three more A sightings bring the
        // count to 0, and the callback after that delivers the map.
        if (TextUtils.isEmpty(this.targetName))
            this.targetName = device.getName();
    }
}
