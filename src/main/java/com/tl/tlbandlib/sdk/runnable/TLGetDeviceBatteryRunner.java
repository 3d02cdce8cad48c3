/*
 * Runnable that defers a battery read: run() passes the BatteryListener stored at construction to
 * sdk.getBattery on whatever thread executes it.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting device battery
 */
public class TLGetDeviceBatteryRunner extends TLBaseCmdRunner {

    private BatteryListener request;

    public TLGetDeviceBatteryRunner(BSBandSDKManager sdk, BatteryListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getBattery(request);
    }

}
