package com.caltevan.bsbandlib.sdk;

/**
 * The app id and key the firmware version server knows this app by, and the app's package name.
 * The presets name the package of their license; they carry no server credentials, so firmware
 * checks made under a preset license need the id and key set.
 */
class AppCredential {

    private String appId;
    private String appKey;
    private final String packageName;

    AppCredential(String packageName) {
        this.packageName = packageName;
    }

    static AppCredential createWalletPreset() {
        return new AppCredential(License.createWalletLicense().getPackageNames().get(0));
    }

    static AppCredential createSdkPreset() {
        return new AppCredential(License.createBhsdkLicense().getPackageNames().get(0));
    }

    String getAppId() {
        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    String getAppKey() {
        return appKey;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    String getPackageName() {
        return packageName;
    }
}
