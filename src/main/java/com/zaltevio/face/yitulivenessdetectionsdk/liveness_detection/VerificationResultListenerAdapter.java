/*
 * Stores the outcome of a liveness verification and later delivers it, with the captured images,
 * to a VerificationResultListener. Only onPairVerificationImg notifies the listener, and it reads
 * the score, explanation, success flag and failure reason that the success or fail callback
 * stored, so one of those must come first. If onPairVerificationImg arrives first, isSuccess is
 * still false and the listener gets a failure with a null reason. The image byte arrays are
 * gathered into a new list on the calling thread, and the listener is called later on the
 * activity's UI thread.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.liveness_detection;

import android.app.Activity;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;
import com.zaltevio.face.yitufaceverificationsdk.handler.LivenessVerificationHandlerIf;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards LivenessVerificationHandlerIf callbacks to a VerificationResultListener on the UI thread.
 */
public class VerificationResultListenerAdapter implements LivenessVerificationHandlerIf {
    private final static String TAG = "VerificationResultListenerAdapter";
    private Activity mActivity;

    private VerificationResultListener mVerificationResultListener;
    /**
     * Set only by onVerificationFail and stays null until a status matches a case.
     */
    private VerificationResultListener.VerificationFailReason mFailureReason;
    private float mPairVerificationScore;
    private String mScoreExplanation;
    /**
     * Defaults to false, so a delivery with no earlier success callback is reported as a failure.
     */
    private boolean isSuccess;

    public VerificationResultListenerAdapter(final Activity activity,
                                             VerificationResultListener listener){
        mVerificationResultListener = listener;
        mActivity = activity;
    }

    /**
     * A success does not clear a failure reason stored earlier; that reason is simply not passed
     * on when isSuccess is true.
     */
    @Override
    public void onVerificationSuccess(final float pairVerificationScore,
                                      final String scoreExplanation) {
        mPairVerificationScore = pairVerificationScore;
        mScoreExplanation = scoreExplanation;
        isSuccess = true;
    }

    @Override
    public void onVerificationFail(final int status,
                                   final float pairVerificationScore,
                                   final String scoreExplanation) {
        // status is a bit-flag failure code
        switch(status) {
            // Only the exact single values 1 through 256 are mapped. A combined value such as 3,
            // or 0, matches no case and leaves the previous reason in place, which may be null or
            // from an earlier failure.
            case 1:
                mFailureReason = VerificationResultListener.VerificationFailReason.用户未注册;
                break;
            case 2:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测过程中未出现人脸;
                break;
            case 4:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测到的人脸不是用户本人;
                break;
            case 8:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测超时;
                break;
            case 16:
                mFailureReason = VerificationResultListener.VerificationFailReason.活体检测失败;
                break;
            case 32:
                mFailureReason = VerificationResultListener.VerificationFailReason.检测过程被用户取消;
                break;
            case 64:
                mFailureReason = VerificationResultListener.VerificationFailReason.网络出错;
                break;
            case 128:
                mFailureReason = VerificationResultListener.VerificationFailReason.SDK内部错误;
                break;
            case 256:
                mFailureReason = VerificationResultListener.VerificationFailReason.服务器出错;
                break;
        }
        // The score and explanation are stored for every status, including one that matched no
        // case.
        mPairVerificationScore = pairVerificationScore;
        mScoreExplanation = scoreExplanation;
        isSuccess = false;
    }

    @Override
    public void onPairVerificationImg(final List<DetectionFrame> images,
                                      final String videoBase64,
                                      final String bestImage) {
        // A null images list yields an empty list. The fields are read only when the Runnable runs
        // on the UI thread, so a result callback arriving before then changes what is delivered.
        final List<byte[]> data = new ArrayList<>();
        if (mVerificationResultListener != null){
            if (images != null) {
                for (DetectionFrame detectionFrame : images) {
                    data.add(detectionFrame.image);
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess){
                        mVerificationResultListener.onVerificationSuccess(mPairVerificationScore, mScoreExplanation, data, videoBase64, bestImage);
                    } else {
                        mVerificationResultListener.onVerificationFail(mFailureReason, mPairVerificationScore, mScoreExplanation, data, videoBase64);
                    }
                }
            });
        }else {
            LogUtil.e(TAG, "错误: mVerificationResultListener = null");
        }
    }
}
