/*
 * Callback pairing one boolean with one int value under a CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface BooleanIntListener {
    void onBooleanInt(CommandStatus status, boolean enable, int value);
}
