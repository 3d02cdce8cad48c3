/*
 * Holds a UserProfile reference and a UserInfoSetListener and sends both to sdk.setUserInfo in
 * run(); because the profile is not copied, edits made to it before run() executes are what get
 * sent.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.UserProfile;

/*
 * TL api for setting user profile
 */
public class TLSetUserInfoRunner extends TLBaseCmdRunner {

    private UserProfile request;
    private UserInfoSetListener callback;

    public TLSetUserInfoRunner(BSBandSDKManager sdk, UserProfile request, UserInfoSetListener callback) {
        super(sdk);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.setUserInfo(request, callback);
    }

}
