/*
 * Runnable that defers reading the actual sport data: run() passes the stored ActualSportListener
 * to sdk.getActualSportData on whatever thread executes it.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ActualSportListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting realtime sport data
 */
public class TLGetRealtimeSportsDataRunner extends TLBaseCmdRunner {

    private ActualSportListener request;

    public TLGetRealtimeSportsDataRunner(BSBandSDKManager sdk, ActualSportListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getActualSportData(request);
    }
}
