/*
 * Holds a mode and an UnreadSmsListener from the constructor and forwards them as they are to
 * sdk.modifyUnreadSms when run() executes; no range check on mode is made here.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.UnreadSmsListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for modify unread msg reminder
 */
public class TLANCSModifyUnreadMsgRunner extends TLBaseCmdRunner {

    private int mode = 0;
    private UnreadSmsListener callback;

    public TLANCSModifyUnreadMsgRunner(BSBandSDKManager sdk, int mode, UnreadSmsListener callback) {
        super(sdk);
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.modifyUnreadSms(mode, callback);
    }

}
