package com.evvinia.tonglianqianbao.push;

import android.content.Context;

import com.evvinia.tonglianqianbao.util.NetworkUtil;

import java.util.regex.Pattern;

/**
 * 推送辅助: checks a push alias or tag before it is handed to the push service.
 */
public class PushHelper {

    /** Letters, digits, underscore, Chinese characters and @!#$&*+=.| are allowed. */
    private static final Pattern TAG = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    public static boolean isValidTag(String tag) {
        return tag != null && TAG.matcher(tag).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
