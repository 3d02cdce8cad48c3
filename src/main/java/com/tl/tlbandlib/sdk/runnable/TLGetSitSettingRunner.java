/*
 * Runnable that defers reading the sit alarm: run() passes the SitAlarmListener stored at
 * construction to sdk.getSitAlarm when the runner executes.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SitAlarmListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting sit setting
 */
public class TLGetSitSettingRunner extends TLBaseCmdRunner {

    private SitAlarmListener request;

    public TLGetSitSettingRunner(BSBandSDKManager sdk, SitAlarmListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getSitAlarm(request);
    }
}
