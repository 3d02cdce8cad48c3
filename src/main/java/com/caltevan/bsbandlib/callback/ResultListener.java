/*
 * Callback that receives only a CommandStatus through onResult.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface ResultListener {
    void onResult(CommandStatus status);
}
