package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.AncsSwitchListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for setting ancs switch status
 * mode 1 turns both switches on, 2 only the first, 3 only the second, anything else neither
 */
public class TLSetANCSStatusRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private AncsSwitchListener callback;


    public TLSetANCSStatusRunner(BSBandSDKManager sdk, int mode, AncsSwitchListener callback) {
        super(sdk);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean vibrate = (mode == 1 || mode == 2);
        boolean light = (mode == 1 || mode == 3);

        sdk.setAncsSwitch(vibrate, light, callback);
    }

}
