package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

/**
 * result 0 means the face matched the user's; similarity is the server's score.
 */
public class FaceImageVerificationResult {
    public int result = 1;
    public float similarity;
}
