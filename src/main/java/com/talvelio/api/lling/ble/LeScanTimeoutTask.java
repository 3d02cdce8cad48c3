/*
 * Runs on the scanner's Timer thread when the 2000 ms window ends. It delivers the map as it
 * stands, possibly empty, and then stops the timer.
 */
package com.talvelio.api.lling.ble;

import java.util.TimerTask;

class LeScanTimeoutTask extends TimerTask
{
    final LeDeviceScanner scanner;

    LeScanTimeoutTask(LeDeviceScanner scanner)
    {
        this.scanner = scanner;
    }

    public void run()
    {
    	if(this.scanner.resultListener != null)
    	{
    		this.scanner.resultListener.onDevicesFound(this.scanner.devices);
    	}
        this.scanner.stop();
    }
}
