/*
 * Runnable that defers a user-info read: run() passes the UserInfoListener stored at construction
 * to sdk.getUserInfo when the runner executes.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting user profile
 */
public class TLGetUserInfoRunner extends TLBaseCmdRunner {

    private UserInfoListener request;

    public TLGetUserInfoRunner(BSBandSDKManager sdk, UserInfoListener request) {
        super(sdk);
        this.request = request;
    }

    @Override
    public void run() {
        sdk.getUserInfo(request);
    }

}
