/*
 * Callback handing over a list of SportsRecord and a SleepSummary together, both reported under
 * one CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.SportsRecord;

import java.util.List;

public interface SportsAndSleepListener {
    void onGetSportsAndSleepData(CommandStatus status, List<SportsRecord> sportData, SleepSummary sleepData);
}
