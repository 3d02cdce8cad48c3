// Stand-in for megvii's liveness engine face quality record (com.megvii.livenessdetection, a native
// AAR no registry serves); filled by the stand-in Detector.
package com.megvii.livenessdetection.bean;

import android.graphics.Rect;

public class FaceInfo {
    public float yaw;
    public float pitch;
    public float integrity;
    public float brightness;
    public Rect faceSize;
    public float motionBlur;
    public float gaussianBlur;
}
