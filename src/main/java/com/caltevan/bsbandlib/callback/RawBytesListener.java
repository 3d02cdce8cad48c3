/*
 * Callback delivering a status and an ArrayList of boxed Byte values; tag 10001.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

import java.util.ArrayList;

public interface RawBytesListener {

    void onRawBytes(CommandStatus status, ArrayList<Byte> data);

    public static final int COMMAND_ID = 10001;
}
