/*
 * Validates one detection frame against pose, integrity, brightness, size, blur and centring
 * thresholds, returning null when the face is acceptable or a list of ErrorType values otherwise.
 * A clean frame passes only after more than three clean frames in a row, which frameCount tracks
 * across calls. The returned list is the checker's own field and is cleared on the next checkFrame
 * call, so callers must copy it to keep it.
 */
package com.minofen.liveness.util;

import android.graphics.RectF;

import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 单帧校验器
 */
public class FaceInfoChecker {

    public float pitchThreshold = 0.17f;
    public float yawThreshold = 0.17f;
    public float integrityThreshold = 0.99f;
    public float minBrightness = 60f;
    public float maxBrightness = 230f;
    public float minFaceWidth = 150f;
    public float motionBlurThreshold = 0.2f;
    public float gaussianBlurThreshold = 0.15f;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    private float diagonal;

    private List<ErrorType> errors = new ArrayList<>();

    private int frameCount = 0;

    public FaceInfoChecker(float centerX,float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        // sqrt(2) is about 1.414, and the int cast truncates it to 1, so diagonal is 1.0.
        diagonal = (int) Math.sqrt(Math.pow(1, 2) + Math.pow(1, 2));
    }

    /**
     * 校验人脸
     * @param detectionFrame 检测帧
     * @return NULL - 人脸有效，Else - 校验错误类型列表
     */
    public List<FaceInfoChecker.ErrorType> checkFrame(DetectionFrame detectionFrame) {
        errors.clear();

        FaceInfo faceInfo = detectionFrame.getFaceInfo();
        if (faceInfo == null) {
            errors.add(ErrorType.FACE_NOT_FOUND);
        } else {
            RectF rect = detectionFrame.getFacePos();
            float centerX = rect.centerX();
            float centerY = rect.centerY();
            float centerOffset = (float) Math.sqrt(Math
                    .abs(Math.pow(centerX - this.centerX, 2)) + Math.abs(Math.pow(centerY - this.centerY, 2)));
            // difference is 1 / offset, so the check further down flags an offset above 0.1: a
            // face centred at (0.65, 0.5) against (0.5, 0.5) gives offset 0.15 and difference
            // about 6.7, while an offset of 0 gives Infinity, which passes.
            float difference = diagonal / centerOffset;

            if (Math.abs(faceInfo.yaw) > yawThreshold || Math.abs(faceInfo.pitch) > pitchThreshold) {
                errors.add(ErrorType.FACE_POS_DEVIATED);
            }

            if (faceInfo.integrity < integrityThreshold) {
                errors.add(ErrorType.FACE_NOINTEGRITY);
            }

            if (faceInfo.brightness < minBrightness) {
                errors.add(ErrorType.FACE_TOO_DARK);
            }

            if (faceInfo.brightness > maxBrightness) {
                errors.add(ErrorType.FACE_TOO_BRIGHT);
            }

            // This uses faceInfo.faceSize, while the too-large check below uses the width from
            // getFacePos with a limit of 0.4.
            if (faceInfo.faceSize.width() < minFaceWidth) {
                errors.add(ErrorType.FACE_TOO_SMALL);
            }

            if (rect != null) {
                float faceWidth = rect.width();
                if (faceWidth > 0.4) {
                    errors.add(ErrorType.FACE_TOO_LARGE);
                }

            }

            if (faceInfo.motionBlur > motionBlurThreshold
                    || faceInfo.gaussianBlur > gaussianBlurThreshold) {
                errors.add(ErrorType.FACE_TOO_BLURRY);
            }

            if (difference < 10) {
                errors.add(ErrorType.FACE_NONINTEGRITY);
            }
        }
        // Worked sequence: clean frames 1 to 3 get FRAME_HOD_LESS, clean frame 4 resets frameCount
        // to 0 and returns null, and frame 5 starts the count again; any failing frame also resets
        // it.
        if (errors.size() == 0) {
            frameCount++;
            if (frameCount > 3) {
                frameCount = 0;
            } else {
                errors.add(ErrorType.FRAME_HOD_LESS);
            }
        } else {
            frameCount = 0;
        }

        return errors.size() == 0 ? null : errors;
    }

    public enum ErrorType {
        FRAME_HOD_LESS, FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NOINTEGRITY, FACE_TOO_DARK,
        FACE_TOO_BRIGHT, FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_NONINTEGRITY,
    }

}
