/*
 * Generic callback whose data argument is typed to whichever PacketParser subtype the implementer
 * chooses.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.PacketParser;

public interface GenericDataListener<T extends PacketParser> {

    void onGenericData(CommandStatus status, T data);
}
