/*
 * Contract for a per-session action check: frames enter through feedFrame, progress is read
 * through getState and getRemainingTime, and feedFrameWithTag hands frames to the native side for
 * saving.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.nativecode.facial_action.ImageForVerifyConf;

public interface FacialActionVerifier {
    /**
     * PASS, FAIL and NOT_SURE carry the native result codes that DefaultFacialActionVerifier maps
     * onto them.
     */
    enum ActionState {
        START(0),
        PASS(1000),
        FAIL(1001),
        NOT_SURE(1002),
        TIME_OUT(1003);
        private int code;
        ActionState(int code) {
            this.code = code;
        }
    }

    int getActionId();

    void feedFrame(byte[] frameBuffer, ImageForVerifyConf model, int frameId, long systemTime);

    void feedFrameWithTag(byte[] frameBuffer, ImageForVerifyConf model, int frameId, long systemTime, String tag);

    byte[] getActionImage(int rectAngle, boolean returnRectified);

    long getRemainingTime();

    void resetTimer();

    ActionState getState();

    boolean isHeadAction();

    boolean isExpressionAction();

    String getActionName();
}
