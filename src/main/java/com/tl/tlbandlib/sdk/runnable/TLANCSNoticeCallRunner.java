/*
 * Stores the phone number and IncomingCallListener given to the constructor and hands both to
 * sdk.noticeCall in run(); the field's "" initial value is always replaced by the constructor
 * argument.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.IncomingCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL ancs api for noticing call
 */
public class TLANCSNoticeCallRunner extends TLBaseCmdRunner {

    private String phoneNumber = "";
    private IncomingCallListener callback;

    public TLANCSNoticeCallRunner(BSBandSDKManager sdk, String phoneNumber, IncomingCallListener callback) {
        super(sdk);
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.noticeCall(phoneNumber, callback);
    }

}
