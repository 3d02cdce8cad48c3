/*
 * Callback passing enable with a status; COMMAND_ID 10002 is implicitly public static final as an
 * interface field.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface FlagStateListener {
    void onFlagState(CommandStatus status, boolean enable);

    int COMMAND_ID = 10002;
}
