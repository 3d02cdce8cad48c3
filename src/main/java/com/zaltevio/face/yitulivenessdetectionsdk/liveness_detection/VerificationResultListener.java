/*
 * Reports the end of a session to the host as success or as a failure reason, along with score,
 * image token, images and record ids.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import java.util.List;

/**
 * The host's callbacks for the end of a liveness session, on the UI thread.
 */
public interface VerificationResultListener {
    /**
     * The nine reasons follow the order of the failure bits 1 to 256. Several names equal the
     * messages SessionManager sets for those statuses.
     */
    enum VerificationFailReason {
        用户未注册,
        检测过程中未出现人脸,
        检测到的人脸不是用户本人,
        检测超时,
        活体检测失败,
        检测过程被用户取消,
        网络出错,
        SDK内部错误,
        服务器出错
    }

    void onVerificationSuccess(float livenessScore, String imageToken, List<byte[]> bestImageBytesList,
                               String userID, String verificationRecordID);

    void onVerificationFail(VerificationFailReason failureReason, float livenessScore, String imageToken,
                            List<byte[]> imageBytesList, String verificationRecordID);
}
