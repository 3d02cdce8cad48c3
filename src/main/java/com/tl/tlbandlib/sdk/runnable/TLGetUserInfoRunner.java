/*
 * Calls sdk.getUserInfo with the UserInfoListener recorded at construction once run() executes,
 * adding nothing of its own.
 */
package com.tl.tlbandlib.sdk.runnable;

import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;

/*
 * TL api for getting user profile
 */
public class TLGetUserInfoRunner extends TLBaseCmdRunner {

    private UserInfoListener callback;

    public TLGetUserInfoRunner(BSBandSDKManager sdk, UserInfoListener callback) {
        super(sdk);
        this.callback = callback;
    }

    @Override
    public void run() {
        sdk.getUserInfo(callback);
    }

}
