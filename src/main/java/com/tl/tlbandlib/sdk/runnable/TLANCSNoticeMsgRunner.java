/*
 * Keeps a mode and an IncomingSmsListener from construction and passes them unchanged to
 * sdk.noticeSms when run() executes; what each mode means is left to the sdk.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.IncomingSmsListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for noticing msg
 */
public class TLANCSNoticeMsgRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private IncomingSmsListener callback;

    public TLANCSNoticeMsgRunner(BSBandSDKManager sdk, int mode, IncomingSmsListener callback) {
        super(sdk);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.noticeSms(mode, callback);
    }

}
