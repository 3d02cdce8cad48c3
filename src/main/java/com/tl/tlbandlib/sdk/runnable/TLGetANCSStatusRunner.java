/*
 * Runnable that defers reading the ANCS switch: run() passes the stored AncsSwitchGetListener to
 * sdk.getAncsSwitch when the runner is executed.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.AncsSwitchGetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for getting ancs switch status
 */
public class TLGetANCSStatusRunner extends TLBaseCmdRunner {

    private AncsSwitchGetListener request;

    public TLGetANCSStatusRunner(BSBandSDKManager sdk, AncsSwitchGetListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getAncsSwitch(request);
    }

}
