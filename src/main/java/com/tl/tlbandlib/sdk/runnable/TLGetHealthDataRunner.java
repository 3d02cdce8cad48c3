/*
 * Calls sdk.getHealthData with the HealthDataListener stored by the constructor once run()
 * executes; it holds no state besides that listener and the inherited sdk.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.HealthDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting health data
 */
public class TLGetHealthDataRunner extends TLBaseCmdRunner {

    private HealthDataListener callback;

    public TLGetHealthDataRunner(BSBandSDKManager sdk, HealthDataListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getHealthData(callback);
    }
}
