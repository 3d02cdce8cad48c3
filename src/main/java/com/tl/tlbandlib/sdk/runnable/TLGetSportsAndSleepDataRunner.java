/*
 * Stores a SportsAndSleepListener and, when run() executes, passes it to
 * sdk.getSportsAndSleepData; the runner holds no state beyond that listener and the inherited sdk.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting sports & sleep data
 */
public class TLGetSportsAndSleepDataRunner extends TLBaseCmdRunner {

    private SportsAndSleepListener callback;

    public TLGetSportsAndSleepDataRunner(BSBandSDKManager sdk, SportsAndSleepListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getSportsAndSleepData(callback);
    }

}
