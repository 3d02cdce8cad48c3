/*
 * Callback receiving steps, calory and distance as plain ints with a status, tagged 10015.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;

public interface ActualSportListener {
    void onGetActualSportData(CommandStatus status, int steps, int calory, int distance);
    public static final int COMMAND_ID = 10015;
}
