/*
 * On run() calls sdk.clearData with the ClearDataListener stored at construction; the health-data
 * runner uses the same listener type but calls clearStoredData instead.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.ClearDataListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for clearing sports & sleep data
 */
public class TLClearSportsAndSleepDataRunner extends TLBaseCmdRunner {

    private ClearDataListener callback;

    public TLClearSportsAndSleepDataRunner(BSBandSDKManager sdk, ClearDataListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.clearData(callback);
    }
}
