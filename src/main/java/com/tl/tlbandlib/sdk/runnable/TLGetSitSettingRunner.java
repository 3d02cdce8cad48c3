/*
 * Defers sdk.getSitAlarm until run(), passing the SitAlarmListener captured by the constructor; no
 * arguments beyond the listener are sent.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SitAlarmListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting sit setting
 */
public class TLGetSitSettingRunner extends TLBaseCmdRunner {

    private SitAlarmListener callback;

    public TLGetSitSettingRunner(BSBandSDKManager sdk, SitAlarmListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getSitAlarm(callback);
    }
}
