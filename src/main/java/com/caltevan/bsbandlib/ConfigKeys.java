package com.caltevan.bsbandlib;

/**
 * The keys BSBandSDKManager.loadConfig accepts (joined by '|').
 */
public class ConfigKeys {
    /** Turns the SDK's log on. */
    public static final String LOG_ENABLE = "SHOW_LOG_DEBUG";
    /** Firmware checks go to the debug host. */
    public static final String DEBUG_MODE = "SDK_DEBUG_MODE";
    /** The wallet's preset license. */
    public static final String WALLET_LICENSE = "FORCE_TONGLIAN_LICENSE";
    /** The SDK demo's preset license. */
    public static final String SDK_LICENSE = "FORCE_BHSDK_LICENSE";
}
