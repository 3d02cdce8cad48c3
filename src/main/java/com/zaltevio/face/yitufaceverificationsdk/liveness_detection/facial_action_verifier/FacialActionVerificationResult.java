package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * The native verifier's verdict on the current action: 1000 pass, 1001 fail, 1002 not sure yet.
 */
public class FacialActionVerificationResult {
    public final int code;

    public FacialActionVerificationResult(int code) {
        this.code = code;
    }
}
