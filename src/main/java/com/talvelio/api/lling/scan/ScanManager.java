/*
 * Process-wide entry point that picks a scan driver by type code and starts it. Code 1 selects
 * BleConnectScanner, and codes 8 and 9 select BleScanner. Each driver is itself a singleton built
 * from the context kept here.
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

    private ScanManager(Context paramContext)
    {
        this.context = paramContext;
    }

    public static ScanManager getInstance(Context paramContext)
    {
        if ((instance == null) && (paramContext != null))
        {
            synchronized (ScanManager.class)
            {
                if ((instance == null) && (paramContext != null))
                    instance = new ScanManager(paramContext);
            }
        }
        return instance;
    }

    @Override
    public void startScan(List<Device> paramList, int paramInt, ConnectListener paramConnectListener)
    {
        // Any other code leaves driver as it was. An unknown type then reuses the driver from the
        // previous call, or does nothing if no driver has been chosen yet.
        switch (paramInt)
        {
        case 1:
            this.driver = BleConnectScanner.getInstance(this.context);
            break;
        case 8:
        case 9:
            this.driver = BleScanner.getInstance(this.context);
            break;
        default:
            break;
        }
        // The driver is always given 1 as its count. For BleConnectScanner this is the retry
        // budget, so there is one connection attempt in all.
        if (this.driver != null)
            this.driver.startScan(paramList, paramConnectListener, 1);
    }
}
