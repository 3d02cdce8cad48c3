/*
 * Calls sdk.startDfu with the DfuListener given at construction when run() executes; building the
 * runner alone starts nothing.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.DfuListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/**
 * Firmware update api [TL]
 */
public class TLUpdateFirmwareRunner extends TLBaseCmdRunner {

    private DfuListener callback;

    public TLUpdateFirmwareRunner(BSBandSDKManager sdk, DfuListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        this.sdk.startDfu(callback);
    }
}
