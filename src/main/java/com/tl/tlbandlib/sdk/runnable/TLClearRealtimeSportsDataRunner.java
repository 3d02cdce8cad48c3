/*
 * Holds a ClearSportDataListener and, when run() executes, passes it to sdk.clearActualSportData;
 * construction only records the sdk and the listener.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearSportDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for clearing realtime sports data
 */
public class TLClearRealtimeSportsDataRunner extends TLBaseCmdRunner {

    private ClearSportDataListener callback;

    public TLClearRealtimeSportsDataRunner(BSBandSDKManager sdk, ClearSportDataListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.clearActualSportData(callback);
    }
}
