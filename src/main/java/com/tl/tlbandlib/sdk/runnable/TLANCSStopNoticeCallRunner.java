/*
 * Runnable that defers stopping a call notice: run() hands the StopCallListener given at
 * construction, unchanged, to sdk.stopNoticeCall on whichever thread executes it.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.StopCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for stopping notice call
 */
public class TLANCSStopNoticeCallRunner extends TLBaseCmdRunner {

    private StopCallListener request;

    public TLANCSStopNoticeCallRunner(BSBandSDKManager sdk, StopCallListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.stopNoticeCall(request);
    }

}
