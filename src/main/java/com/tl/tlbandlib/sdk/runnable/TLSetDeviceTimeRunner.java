/*
 * Runnable that defers setting the device time: run() passes only the stored DeviceTimeSetListener
 * to sdk.setDeviceTime, because this runner carries no time value.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.DeviceTimeSetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for setting device time
 */
public class TLSetDeviceTimeRunner extends TLBaseCmdRunner {

    private DeviceTimeSetListener request;

    public TLSetDeviceTimeRunner(BSBandSDKManager sdk, DeviceTimeSetListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.setDeviceTime(request);
    }
}
