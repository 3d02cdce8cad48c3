/*
 * Runnable that defers fetching health data: run() passes the HealthDataListener stored at
 * construction to sdk.getHealthData when the runner is executed.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting health data
 */
public class TLGetHealthDataRunner extends TLBaseCmdRunner {

    private HealthDataListener request;

    public TLGetHealthDataRunner(BSBandSDKManager sdk, HealthDataListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getHealthData(request);
    }
}
