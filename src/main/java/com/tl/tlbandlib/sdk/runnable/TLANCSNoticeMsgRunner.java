/*
 * Runnable wrapping an incoming-SMS notice: run() passes the stored mode and IncomingSmsListener
 * to sdk.noticeSms, so the call waits until the runner is executed.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for noticing msg
 */
public class TLANCSNoticeMsgRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private IncomingSmsListener settings;

    public TLANCSNoticeMsgRunner(BSBandSDKManager sdk, int mode, IncomingSmsListener settings) {
        super(sdk);
        this.mode = mode;
        this.settings = settings;
    }

    @Override
    public void run() {
        sdk.noticeSms(mode, settings);
    }

}
