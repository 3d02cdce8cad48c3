package com.zaltevio.face.yitufaceverificationsdk.handler;

import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.util.List;

/**
 * Outcome of a session: success or failure first (failure status is a bit flag: 1 not
 * registered, 2 no face, 4 not the user, 8 timeout, 16 liveness failed, 32 cancelled, 64 network,
 * 128 SDK, 256 server), then always the action images.
 */
public interface LivenessVerificationHandlerIf {
    void onVerificationSuccess(float pairVerificationScore, String scoreExplanation);

    void onVerificationFail(int status, float pairVerificationScore, String scoreExplanation);

    void onPairVerificationImg(List<DetectionFrame> images, String videoBase64, String bestImage);
}
