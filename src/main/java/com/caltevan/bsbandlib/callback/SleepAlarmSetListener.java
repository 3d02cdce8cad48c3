/*
 * Callback with only a status for onSetSleepAlarm; constant tag 10011.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface SleepAlarmSetListener {
    void onSetSleepAlarm(CommandStatus status);

    public static final int COMMAND_ID = 10011;
}
