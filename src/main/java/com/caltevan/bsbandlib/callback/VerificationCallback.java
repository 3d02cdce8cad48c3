/*
 * Extends ConnectionCallback with a step that receives a DevFuncUtil.DevFuncTable and a nested
 * callback, through which the implementer reports success or a failure reason via onVerified.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.DevFuncUtil;

public interface VerificationCallback extends ConnectionCallback {

    public interface VerificationResultCallback{
        void onVerified(boolean success,String failedReason);
    }

    void onVerificationResult( DevFuncUtil.DevFuncTable table, VerificationResultCallback callback );

}
