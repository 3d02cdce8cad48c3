/*
 * Captures a mode and a MissedCallListener at construction, and in run() passes both unchanged to
 * sdk.modifyMissedCall; mode is not checked here, so its meaning rests with the sdk.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.MissedCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for modify missed call
 */
public class TLANCSModifyMissedCallRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private MissedCallListener callback;

    public TLANCSModifyMissedCallRunner(BSBandSDKManager sdk, int mode, MissedCallListener callback) {
        super(sdk);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.modifyMissedCall(mode, callback);
    }

}
