package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.SleepAlarmSetListener;
import com.caltevan.bsbandlib.sdk.AlarmSetting2;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for setting sleep alarm setting
 */
public class TLSetAlarmSettingRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private AlarmSetting2 request;
    private SleepAlarmSetListener callback;

    public TLSetAlarmSettingRunner(BSBandSDKManager sdk, int mode, AlarmSetting2 request, SleepAlarmSetListener callback) {
        super(sdk);
        this.mode = mode;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.setSleepAlarm(mode, request, callback);
    }

}
