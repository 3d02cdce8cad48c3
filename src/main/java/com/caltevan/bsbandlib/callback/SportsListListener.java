/*
 * Callback delivering a list of SportsRecord objects with one CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.SportsRecord;

import java.util.List;

public interface SportsListListener {
    void onSportsList(CommandStatus status, List<SportsRecord> records);
}
