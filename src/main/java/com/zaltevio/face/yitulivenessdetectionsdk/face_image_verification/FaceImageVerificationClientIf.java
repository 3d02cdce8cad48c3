/*
 * SessionManager calls these in order: initClient with the three service URLs, startSession,
 * sendImageToVerify, then getVerificationResult.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.yitufaceverificationsdk.backend.FacePairVerifierClientIf;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

/**
 * Compares the session's face image with the user's registered one on a server.
 */
public interface FaceImageVerificationClientIf extends FacePairVerifierClientIf {
    void initClient(String startSessionUrl, String verifyUrl, String endSessionUrl, AccessInfo accessInfo);

    String startSession(String userId, FaceImageVerificationParameter config)
            throws JSONException, IOException, NullPointerException;

    void sendImageToVerify(String userId, List<DetectionFrame> frames)
            throws JSONException, IOException, NullPointerException;

    /**
     * SessionManager reports IOException from these calls as a network failure (status 64) and any
     * other exception as status 128.
     */
    FaceImageVerificationResult getVerificationResult() throws IOException, JSONException;
}
