package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * Result of the latest frame for the current action, in the codes of FacialActionVerificationResult.
 */
public class MotionVerifyResult {
    public final int code;

    public MotionVerifyResult(int code) {
        this.code = code;
    }
}
