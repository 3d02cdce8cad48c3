package com.zaltevio.face.databaseimagesdk.fanpaizhao;

import com.zaltevio.face.utilities.algorithms.DetectedRect;

/**
 * A captured ID card picture (JPEG) with the face found on it, or null when none was.
 */
public interface OnDatabaseImageCapturedEventListener {
    void OnDatabaseImageCaptured(byte[] imageData, DetectedRect faceRect);
}
