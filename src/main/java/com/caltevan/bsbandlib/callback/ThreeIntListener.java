/*
 * Callback passing three ints, intA through intC, with a status; tag 10003.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface ThreeIntListener {

    void onThreeInts(CommandStatus status, int intA, int intB, int intC);

    public static final int COMMAND_ID = 10003;
}
