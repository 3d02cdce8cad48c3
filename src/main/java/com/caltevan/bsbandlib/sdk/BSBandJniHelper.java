/*
 * Reads configuration strings from the BSBandJniLib native library through a lazily created
 * singleton. The library is loaded when the class is first initialised, initialize and release
 * call the native setup and teardown, and getConfigValue maps each ConfigKey to a numeric id that
 * the native side looks up.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.support.Logger;

/**
 * @Name BSBandJniHelper
 * @Description JNI辅助类，从native库获取配置值
 */

public class BSBandJniHelper {
    /* Loads the 'BSBandJniLib' native library. */
    static {
        System.loadLibrary("BSBandJniLib");
    }

    private final String mPkgName = BSBandJniHelper.class.getName();
    private static final String TAG = "BSBandJniHelper";

    public enum ConfigKey {
        CONFIG_JNI_KEY_RECV_UUID,
        CONFIG_JNI_KEY_SEND_UUID,
        CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID,
        CONFIG_JNI_KEY_DEVICE_UUID,
        CONFIG_JNI_KEY_WECHAT_UUID,
        CONFIG_JNI_KEY_WECHAT_RECV_UUID,
        CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG,
        CONFIG_JNI_KEY_HOST_OTA_SDK,
        CONFIG_JNI_KEY_HOST_OTA_LOCAL,
        CONFIG_JNI_KEY_HOST_OTA_TEST,
        CONFIG_JNI_KEY_HOST_OTA,
        CONFIG_JNI_KEY_AES256_KEY_DOWNLOAD,
        CONFIG_JNI_KEY_AES256_KEY_SDK,
    }

    /**
     * volatile is what makes the double-checked locking in getInstance work, so no thread can see
     * a half-constructed helper through this reference.
     */
    private volatile static BSBandJniHelper instance = null;

    private BSBandJniHelper() {
    }

    static BSBandJniHelper getInstance() {
        if (instance == null) {
            synchronized (BSBandJniHelper.class) {
                // The check is repeated inside the lock so that two threads that both passed the
                // first check still create only one instance.
                if (instance == null) {
                    instance = new BSBandJniHelper();
                }
            }
        }
        return instance;
    }

    boolean initialize() {
        return initJniHelper();
    }

    void release() {
        destroyJniHelper();
        // Clearing the reference makes the next getInstance build a fresh helper instead of
        // returning the released one.
        instance = null;
    }

    String getConfigValue(ConfigKey configKey) {
        Logger.log(TAG, "getConfigValue--->type:" + configKey.name() + " id:" + configKey.ordinal());
        // The id is 1000 plus the constant's position in ConfigKey, e.g. CONFIG_JNI_KEY_RECV_UUID
        // gives 1000 and CONFIG_JNI_KEY_DEVICE_UUID gives 1003; inserting or reordering constants
        // shifts every later id.
        return getAppConfigValue(1000 + configKey.ordinal());
    }

    /**
     * Implemented by the 'BSBandJniLib' native library.
     */
    private native boolean initJniHelper();

    private native void destroyJniHelper();

    private native String getAppConfigValue(int id);

    private void log(String msg) {
    }
}
