/*
 * Runnable that defers clearing stored data: run() passes the ClearDataListener given at
 * construction to sdk.clearStoredData when the runner is executed.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/**
 * Clear health data api [TL]
 */
public class TLClearHealthDataRunner extends TLBaseCmdRunner {

    private ClearDataListener request;

    public TLClearHealthDataRunner(BSBandSDKManager sdk, ClearDataListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.clearStoredData(request);
    }
}
