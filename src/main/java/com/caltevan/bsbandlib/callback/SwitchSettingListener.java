/*
 * Callback with the same arguments as SwitchResultListener: enable, DisconnectAlarmMode and
 * status.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.DisconnectAlarmMode;

public interface SwitchSettingListener {
    void onSwitchSetting(CommandStatus status, boolean enable, DisconnectAlarmMode mode);
}
