/*
 * Callback passing a HealthDataSplitter instance with the request's CommandStatus.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.HealthDataSplitter;

public interface HealthDataListener {
    void onGetHealthData(CommandStatus status, HealthDataSplitter data);
}
