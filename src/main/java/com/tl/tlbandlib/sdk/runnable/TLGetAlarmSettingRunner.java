/*
 * Stores a mode and a SleepAlarmArrayListener and, when run() executes, calls
 * sdk.getSleepAlarm(mode, callback); mode is forwarded without checks, so the sdk decides which
 * values it accepts.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SleepAlarmArrayListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting sleep alarm setting
 */
public class TLGetAlarmSettingRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private SleepAlarmArrayListener callback;

    public TLGetAlarmSettingRunner(BSBandSDKManager sdk, int mode, SleepAlarmArrayListener callback) {
        super(sdk);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getSleepAlarm(mode, callback);
    }

}
