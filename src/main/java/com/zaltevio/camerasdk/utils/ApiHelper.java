/*
 * Reports whether the device runs API level 11 or above, where animators and view transforms
 * exist.
 */
package com.zaltevio.camerasdk.utils;

import android.os.Build;

public class ApiHelper {
    public static boolean hasAnimators() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasViewTransforms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
