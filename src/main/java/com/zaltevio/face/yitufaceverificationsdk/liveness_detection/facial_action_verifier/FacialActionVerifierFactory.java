package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

/**
 * Hands out the native-level verifier, initialized, and restarts its session.
 */
public interface FacialActionVerifierFactory {
    com.zaltevio.face.nativecode.facial_action.FacialActionVerifier getVerifier();

    void restartSession(int userFailureCount);
}
