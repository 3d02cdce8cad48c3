/*
 * Calls sdk.getAncsSwitch with the AncsSwitchGetListener from the constructor; the call is made
 * only when run() executes, and no other arguments are passed.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.AncsSwitchGetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for getting ancs switch status
 */
public class TLGetANCSStatusRunner extends TLBaseCmdRunner {

    private AncsSwitchGetListener callback;

    public TLGetANCSStatusRunner(BSBandSDKManager sdk, AncsSwitchGetListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getAncsSwitch(callback);
    }

}
