/*
 * Calls sdk.clearStoredData with the stored ClearDataListener when run() executes; nothing is sent
 * to the sdk during construction.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/**
 * Clear health data api [TL]
 */
public class TLClearHealthDataRunner extends TLBaseCmdRunner {

    private ClearDataListener callback;

    public TLClearHealthDataRunner(BSBandSDKManager sdk, ClearDataListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.clearStoredData(callback);
    }
}
