/*
 * Wraps the pixel rectangle of a face found in an image.
 */
package com.zaltevio.face.utilities.algorithms;

import android.graphics.Rect;

public class DetectedRect {
    public final Rect rect;

    public DetectedRect(Rect rect) {
        this.rect = rect;
    }
}
