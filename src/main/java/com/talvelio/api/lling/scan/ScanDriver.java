/*
 * Common base for the scan drivers that ScanManager picks between. It holds the caller's context
 * and declares the start and stop entry points each driver implements.
 */
package com.talvelio.api.lling.scan;

import android.content.Context;

import com.talvelio.api.lling.ConnectListener;
import com.ralrelia.device.model.Device;

import java.util.List;

public abstract class ScanDriver
{
    protected Context context;

    public ScanDriver(Context context)
    {
        this.context = null;
        this.context = context;
    }

    public abstract void startScan(List<Device> devices, ConnectListener listener, int retryCount);

    public abstract void stopScan();
}
