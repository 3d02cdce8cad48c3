package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * Session settings handed to FaceImageVerificationClientIf.startSession.
 */
public class FaceImageVerificationParameter {
    public int actionCount;
}
