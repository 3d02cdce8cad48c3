/*
 * Holds an ActualSportListener and calls sdk.getActualSportData with it in run(); the constructor
 * only records references, so no sdk work happens until run.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ActualSportListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting realtime sport data
 */
public class TLGetRealtimeSportsDataRunner extends TLBaseCmdRunner {

    private ActualSportListener callback;

    public TLGetRealtimeSportsDataRunner(BSBandSDKManager sdk, ActualSportListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getActualSportData(callback);
    }
}
