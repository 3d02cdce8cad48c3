/*
 * Entry point that selects a scan driver by mode and starts it. Mode 1 uses BleConnectScanner with
 * its retries, and modes 8 and 9 use the single-attempt BleScanner.
 */
package com.talvelio.api.lling.scan;

import android.content.Context;

import com.talvelio.api.lling.ConnectListener;
import com.talvelio.api.lling.DeviceScanner;
import com.talvelio.api.lling.ble.BleConnectScanner;
import com.talvelio.api.lling.ble.BleScanner;
import com.ralrelia.device.model.Device;

import java.util.List;

public class ScanManager implements DeviceScanner
{
    private Context context = null;
    private ScanDriver driver = null;
    private static ScanManager instance = null;

    private ScanManager(Context context)
    {
        this.context = context;
    }

    /**
     * The first non-null context is kept; a call with null before that returns null.
     */
    public static ScanManager getInstance(Context context)
    {
        if ((instance == null) && (context != null))
        {
            synchronized (ScanManager.class)
            {
                if ((instance == null) && (context != null))
                    instance = new ScanManager(context);
            }
        }
        return instance;
    }

    @Override
    public void startScan(List<Device> devices, int mode, ConnectListener listener)
    {
        switch (mode)
        {
        case 1:
            this.driver = BleConnectScanner.getInstance(this.context);
            break;
        case 8:
        case 9:
            this.driver = BleScanner.getInstance(this.context);
            break;
        // Any other mode leaves the driver from an earlier call in place, or does nothing if there
        // was none.
        default:
            break;
        }
        if (this.driver != null)
            this.driver.startScan(devices, listener, 1);
    }
}
