/*
 * Callback reporting a CommandStatus together with a RemoteControlTypes.RemoteMode value.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.RemoteControlTypes;

public interface ActivityListener {
    void onActivity(CommandStatus status, RemoteControlTypes.RemoteMode mode);
}
