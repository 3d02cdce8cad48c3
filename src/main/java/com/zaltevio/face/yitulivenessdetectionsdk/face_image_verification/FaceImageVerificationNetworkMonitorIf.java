/*
 * Reports network round-trip times: an average and the most recent one.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

public interface FaceImageVerificationNetworkMonitorIf {
    long getAverageRTT();

    long getLastRTT();
}
