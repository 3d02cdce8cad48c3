/*
 * Runnable that defers fetching sports and sleep data: run() hands the stored
 * SportsAndSleepListener to sdk.getSportsAndSleepData on whatever thread executes the runner.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SportsAndSleepListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting sports & sleep data
 */
public class TLGetSportsAndSleepDataRunner extends TLBaseCmdRunner {

    private SportsAndSleepListener request;

    public TLGetSportsAndSleepDataRunner(BSBandSDKManager sdk, SportsAndSleepListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getSportsAndSleepData(request);
    }

}
