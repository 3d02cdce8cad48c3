/*
 * Callback delivering a CommandStatus plus a single boolean named set.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface BooleanSetListener {
    void onBooleanSet(CommandStatus status, boolean set);
}
