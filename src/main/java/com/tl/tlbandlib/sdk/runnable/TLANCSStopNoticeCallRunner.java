/*
 * Takes only a StopCallListener; run() calls sdk.stopNoticeCall with it, so the sdk call happens
 * at run time, not when the runner is built.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for stopping notice call
 */
public class TLANCSStopNoticeCallRunner extends TLBaseCmdRunner {

    private StopCallListener callback;

    public TLANCSStopNoticeCallRunner(BSBandSDKManager sdk, StopCallListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.stopNoticeCall(callback);
    }

}
