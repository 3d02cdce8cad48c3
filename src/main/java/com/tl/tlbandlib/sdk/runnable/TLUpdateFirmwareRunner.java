/*
 * Runnable that defers a firmware update: run() starts it through sdk.startDfu, passing the
 * DfuListener stored at construction.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.DfuListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/**
 * Firmware update api [TL]
 */
public class TLUpdateFirmwareRunner extends TLBaseCmdRunner {

    private DfuListener request;

    public TLUpdateFirmwareRunner(BSBandSDKManager sdk, DfuListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        this.sdk.startDfu(request);
    }
}
