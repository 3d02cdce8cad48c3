/*
 * Callback pairing a SleepSummary with a list of SleepData.SleepSample items under one
 * CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.SleepData;

import java.util.List;

public interface SportsRecordListener {
    void onSportsRecords(CommandStatus status, SleepSummary summary, List<SleepData.SleepSample> records);
}
