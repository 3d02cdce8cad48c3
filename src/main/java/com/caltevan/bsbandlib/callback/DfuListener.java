/*
 * Listener for a DFU run: it is told of DfuStatus changes, given an int progress value, and handed
 * DfuError codes with an accompanying string. In the other direction, getRootActivityClass
 * supplies a Class bounded to Activity subclasses back to the caller.
 */
package com.caltevan.bsbandlib.callback;

import android.app.Activity;

public interface DfuListener {

    void onDfuStatusChanged(DfuStatus status);
    void onDfuSetupProgress(int progress);
    void onDfuOccurError(DfuError error, String obj);

    Class<? extends Activity> getRootActivityClass();

    enum DfuStatus {
        DFU_STATUS_PREPARING ,
        DFU_STATUS_SETUP_START ,
        DFU_STATUS_SETUP_FINISH ;
    }

    /**
     * Nine error codes; each arrives through onDfuOccurError alongside the string argument.
     */
    enum DfuError {
        DFU_ERR_DEVICE_IN_REMOTE_MODE ,
        DFU_ERR_GET_FIRMWARE_FAILED ,
        DFU_ERR_SETUP_ERROR  ,
        DFU_ERR_CHANGED_UPDATE_MODE_FAILED ,
        DFU_ERR_ALREADY_UPDATING,
        DFU_ERR_NOT_CHECKED,
        DFU_ERR_CHECKED_OVERTIME,
        DFU_ERR_CAN_NOT_FIND_DEVICE,
        DFU_ERR_OTHER_ERROR;
    }

}
