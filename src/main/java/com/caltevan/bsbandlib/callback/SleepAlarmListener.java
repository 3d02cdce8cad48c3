/*
 * Callback delivering one AlarmSetting2 with a status; SleepAlarmArrayListener inherits its tag
 * 10009.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.AlarmSetting2;
import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface SleepAlarmListener {
    void onGetSleepAlarm(CommandStatus status, AlarmSetting2 alarmSetting);

    public static final int COMMAND_ID = 10009;
}
