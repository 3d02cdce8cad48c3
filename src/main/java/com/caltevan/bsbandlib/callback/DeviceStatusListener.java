/*
 * Callback passing a TimeRange along with the CommandStatus of the request.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.TimeRange;

public interface DeviceStatusListener  {
    void  onDeviceStatus(CommandStatus status, TimeRange range);
}
