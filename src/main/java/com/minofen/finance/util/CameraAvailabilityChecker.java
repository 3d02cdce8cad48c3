/*
 * Reports whether the camera can be opened. It tests for real only on devices whose brand contains
 * "meizu", in any case; on other devices it answers true without touching the camera.
 */
package com.minofen.finance.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.minofen.finance.core.AppHelper;

/**
 * Camera可用性检查helper，仅在魅族手机上尝试打开Camera检查是否可用。
 */

public class CameraAvailabilityChecker {

    private static Context context = AppHelper.getContext();

    private static int openedCount = 0;
    private static int failedCount = 0;

    public static boolean isCameraAvailable() {
        boolean available = true;
        Camera camera = null;
        if (isMeizu()) {
            try {
                // Opening the camera and applying its current parameters is the probe; any
                // exception marks it unavailable.
                camera = Camera.open();
                camera.setParameters(camera.getParameters());
            } catch (Exception e) {
                available = false;
            }
        }
        // Release sits outside the probe's try, so a camera that opened but then failed
        // setParameters is still freed.
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return available;
    }

    private static boolean isMeizu() {
        String brand = Build.BRAND;
        return !TextUtils.isEmpty(brand) && brand.toLowerCase().contains("meizu");
    }

}
