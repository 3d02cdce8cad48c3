// Stand-in for megvii's liveness engine per-frame result (com.megvii.livenessdetection, a native AAR
// no registry serves); made by the stand-in Detector.
package com.megvii.livenessdetection;

import android.graphics.RectF;

import com.megvii.livenessdetection.bean.FaceInfo;

public class DetectionFrame {
    private final RectF facePos;
    private final FaceInfo faceInfo;

    DetectionFrame(RectF facePos, FaceInfo faceInfo) {
        this.facePos = facePos;
        this.faceInfo = faceInfo;
    }

    /** The face box as fractions (0..1) of the upright frame; empty when no face was found. */
    public RectF getFacePos() {
        return facePos;
    }

    /** Null when no face was found. */
    public FaceInfo getFaceInfo() {
        return faceInfo;
    }
}
