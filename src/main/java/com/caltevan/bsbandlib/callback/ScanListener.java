/*
 * Callback invoked with one DeviceInfo per onScanDevice call, without a status.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.util.DeviceInfo;

public interface ScanListener {
    public void onScanDevice(DeviceInfo device);
}
