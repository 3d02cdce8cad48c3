/*
 * Calls sdk.setDeviceTime with only the DeviceTimeSetListener, so this runner supplies no time
 * value itself; the call happens when run() executes.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.DeviceTimeSetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for setting device time
 */
public class TLSetDeviceTimeRunner extends TLBaseCmdRunner {

    private DeviceTimeSetListener callback;

    public TLSetDeviceTimeRunner(BSBandSDKManager sdk, DeviceTimeSetListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.setDeviceTime(callback);
    }
}
