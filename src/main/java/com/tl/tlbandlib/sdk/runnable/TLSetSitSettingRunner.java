/*
 * Runnable that defers setting the sit alarm: the field request holds the SitReminder payload and
 * settings holds the SitAlarmSetListener, and run() passes both, in that order, to
 * sdk.setSitAlarm.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SitAlarmSetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.SitReminder;

/*
 * TL api for setting sit reminder
 */
public class TLSetSitSettingRunner extends TLBaseCmdRunner {

    private SitReminder request;
    private SitAlarmSetListener settings;

    public TLSetSitSettingRunner(BSBandSDKManager sdk, SitReminder request, SitAlarmSetListener settings) {
        super(sdk);
        this.request = request;
        this.settings = settings;
    }

    @Override
    public void run() {
        sdk.setSitAlarm(request, settings);
    }
}
