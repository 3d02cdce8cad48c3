/*
 * Runnable that defers clearing the actual sport data: run() passes the stored
 * ClearSportDataListener to sdk.clearActualSportData on whatever thread executes it.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearSportDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for clearing realtime sports data
 */
public class TLClearRealtimeSportsDataRunner extends TLBaseCmdRunner {

    private ClearSportDataListener request;

    public TLClearRealtimeSportsDataRunner(BSBandSDKManager sdk, ClearSportDataListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.clearActualSportData(request);
    }
}
