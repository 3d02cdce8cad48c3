/*
 * Callback delivering a long timestamp and a java.util.TimeZone together with a status, tagged
 * 10004.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

import java.util.TimeZone;

public interface DeviceTimeListener {

    void onDeviceTime(CommandStatus status, long timeStamp, TimeZone timeZone);

    public static final int COMMAND_ID = 10004;
}
