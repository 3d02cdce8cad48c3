/*
 * Runnable that defers saving the user profile: the field request holds the UserProfile payload
 * and settings holds the UserInfoSetListener, and run() passes both, in that order, to
 * sdk.setUserInfo.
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
    private UserInfoSetListener settings;

    public TLSetUserInfoRunner(BSBandSDKManager sdk, UserProfile request, UserInfoSetListener settings) {
        super(sdk);
        this.request = request;
        this.settings = settings;
    }

    @Override
    public void run() {
        sdk.setUserInfo(request, settings);
    }

}
