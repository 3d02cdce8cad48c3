/*
 * Callback delivering a DisplaySelection object with the CommandStatus of the request.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.DisplaySelection;

public interface SleepSettingsListener {
    void onSleepSettings(CommandStatus status, DisplaySelection selection);
}
