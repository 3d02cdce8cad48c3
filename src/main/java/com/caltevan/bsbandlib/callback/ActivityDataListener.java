/*
 * Callback delivering a SleepSummary and a list of TimedRecord items together in one call, under
 * one CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sleep.SleepSummary;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.TimedRecord;

import java.util.List;

public interface ActivityDataListener{

    void onActivityData(CommandStatus status, SleepSummary sleepSummary, List<TimedRecord> actualSportsData);
}
