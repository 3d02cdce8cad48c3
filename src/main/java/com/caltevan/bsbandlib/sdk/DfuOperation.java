/*
 * Defines the base for a firmware update run against a band: the constructor stores the Android
 * context and the firmware file, then immediately calls the subclass's init(). A caller then
 * starts the update with startDfu(listener) and frees resources with release(). Progress, status
 * steps and failures go back through DfuListener, whose error values each carry a readable
 * message.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;

import java.io.File;

public abstract class DfuOperation {


    protected final String tag = this.getClass().getSimpleName();
    protected BandCommander device;
    protected Context context;
    protected File firmwareFile;
    protected DfuListener listener;

    /**
     * Delegates with a null firmware file, so init() runs while firmwareFile is still null.
     */
    protected DfuOperation(Context context) {
        this(context, null);
    }

    protected DfuOperation(Context context, File firmwareFile) {
        this.context = context;
        this.firmwareFile = firmwareFile;
        // init() runs inside the base constructor, before any subclass field initializers or
        // constructor body, so subclass fields set there are not yet assigned when init() sees
        // them.
        init();
    }
    protected abstract void init();

    protected abstract boolean startDfu(DfuListener listener);

    protected abstract void release();

    public static interface DfuListener {
        void onProgress(int percent);

        void onError(DfuError error);

        void onStatus(DfuStatus status);

        enum DfuStatus {
            DFU_STATUS_PREPARING,
            DFU_STATUS_START_SETUP,
            DFU_STATUS_SETUP_FINISH
        }

        enum DfuError {
            DFU_ERR_SDK_IS_DESTROIED("SDK is destroied !"),
            DFU_ERR_CAN_NOT_FIND_DEVICE("Can't find device !"),
            DFU_ERR_FILE_IS_WRONG("Firmware file is wrong !"),
            DFU_ERR_DFU_ERROR("Occur ERROR during installing !"),
            DFU_ERR_DFU_PROTOCOL_ERROR("get DFU protocol error !"),
            DFU_ERR_DFU_TRANSMIT_TIMEOUT("transmit timeout!"),
            DFU_ERR_NO_MORE_SPACE("device has no more space !");
            private String message;

            DfuError(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }

            /**
             * Enum constants are single shared instances, so changing a message here changes it
             * for every user of that error value.
             */
            public void setMessage(String message) {
                this.message = message;
            }

        }
    }

}
