/*
 * Callback delivering a SitReminder together with its status; constant tag 10008.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.SitReminder;

public interface SitAlarmListener {
    void onGetSitAlarm(CommandStatus status, SitReminder sitReminder);

    public static final int COMMAND_ID = 10008;
}
