/*
 * Callback for a firmware version check with two outcomes: onCheckFirmwareVersion hands over an
 * UpdateInfo, while onCheckFirmwareError passes one of eight FirmwareCheckError constants plus a
 * string.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.UpdateInfo;

public interface FirmwareCheckListener {

    void onCheckFirmwareVersion(UpdateInfo updateInfo);
    void onCheckFirmwareError(FirmwareCheckError error, String obj);

    enum FirmwareCheckError {
        ERR_CHECK_DFU_NETWORK_ERR ,
        ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
        ERR_CHECK_DFU_UNSUPPORT_DEVICE,
        ERR_CHECK_DFU_SERVER_ERROR,
        ERR_CHECK_DFU_DEVICE_NOT_CONNECTED,
        ERR_CHECK_DFU_INVALID_APP_ID_KEY,
        /**
         * A firmware that is already new is reported on the error path, not through
         * onCheckFirmwareVersion.
         */
        ERR_CHECK_DFU_FIRMWARE_IS_NEW,
        ERR_CHECK_DFU_IS_DOING_DFU;
    }
}
