/*
 * Callback passing the same two call and sms flags through onSetAncsSwitch; tag 10023.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface AncsSwitchListener {
    void onSetAncsSwitch(CommandStatus status, boolean call, boolean sms);

    public static final int COMMAND_ID = 10023;
}
