/*
 * Static holder for the text, image and compare-image strings that ZALivenessSDK.startDetect sets
 * before launching detection, along with fixed directory names, a log tag and a request code. The
 * values live for the whole process and each startDetect call overwrites them.
 */
package com.minofen.liveness.util;

import android.os.Environment;

public class LivenessConfig {


    public static final String tag = "ZALivenessDetectionSDK";  //tag 值
    public static String textDir = "livenessdetection_text";
    public static String imageDir = "livenessdetection_image";
    public static String compareImageDir = "livenessdetection_campareimage";
    /**
     * Built once when the class loads, from the external storage root plus /faceapp.
     */
    public static String faceAppDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/faceapp";
    public static final int requestCode = 161122; //请求值

    private static String text = "";
    private static String image = "";
    private static String compareImage = "";

    public static String getText() {
        return text;
    }

    public static void setText(String text) {
        LivenessConfig.text = text;
    }

    public static String getImage() {
        return image;
    }

    public static void setImage(String image) {
        LivenessConfig.image = image;
    }

    public static String getCompareImage() {
        return compareImage;
    }

    public static void setCompareImage(String compareImage) {
        LivenessConfig.compareImage = compareImage;
    }
}
