package com.talvelio.api.lling;

import com.ralrelia.device.model.Device;

import java.util.List;

/** Scans for the given devices with the driver the mode names and reports to the listener. */
public interface DeviceScanner {
    void startScan(List<Device> devices, int mode, ConnectListener listener);
}
