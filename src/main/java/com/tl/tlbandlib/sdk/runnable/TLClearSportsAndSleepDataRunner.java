/*
 * Runnable that defers a data clear: run() hands the ClearDataListener kept from construction to
 * sdk.clearData, on whichever thread executes the runner.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for clearing sports & sleep data
 */
public class TLClearSportsAndSleepDataRunner extends TLBaseCmdRunner {

    private ClearDataListener request;

    public TLClearSportsAndSleepDataRunner(BSBandSDKManager sdk, ClearDataListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.clearData(request);
    }
}
