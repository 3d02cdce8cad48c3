/*
 * Passes the BatteryListener given at construction to sdk.getBattery when run() executes; the
 * runner adds no arguments or handling of its own.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.BatteryListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting device battery
 */
public class TLGetDeviceBatteryRunner extends TLBaseCmdRunner {

    private BatteryListener callback;

    public TLGetDeviceBatteryRunner(BSBandSDKManager sdk, BatteryListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getBattery(callback);
    }

}
