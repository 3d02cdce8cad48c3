/*
 * Holds a SitReminder and a SitAlarmSetListener and sends both to sdk.setSitAlarm in run(); the
 * reminder is kept by reference, not copied, so edits made to it before run() executes are what
 * get sent.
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
    private SitAlarmSetListener callback;

    public TLSetSitSettingRunner(BSBandSDKManager sdk, SitReminder request, SitAlarmSetListener callback) {
        super(sdk);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.setSitAlarm(request, callback);
    }
}
