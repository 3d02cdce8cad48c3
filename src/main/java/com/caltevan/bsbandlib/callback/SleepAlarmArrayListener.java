/*
 * Extends SleepAlarmListener, so implementers must also handle onGetSleepAlarm, and adds array and
 * indexed forms of AlarmSetting2.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.AlarmSetting2;
import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface SleepAlarmArrayListener extends SleepAlarmListener {
    void onGetSleepAlarmArray(CommandStatus status, AlarmSetting2[] alarms);
    void onGetSleepAlarmByIndex(CommandStatus status,int index, AlarmSetting2 alarm);
}
