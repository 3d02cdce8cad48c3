/*
 * Callback taking a RemoteControlTypes.RemoteEvent, with no CommandStatus argument.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.RemoteControlTypes;

public interface ConfigListener {
    void onConfig(RemoteControlTypes.RemoteEvent event);
}
