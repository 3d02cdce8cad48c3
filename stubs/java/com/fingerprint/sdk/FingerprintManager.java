// Stand-in for the device-fingerprint SDK com.fingerprint.sdk (unknown vendor, not served by any
// registry). Derives a stable device fingerprint: the SHA-256 hex of this device's build and
// Android id properties.
package com.fingerprint.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;

public class FingerprintManager {

    public String getDeviceFingerprint(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.FINGERPRINT
                + "|" + Build.HARDWARE + "|" + androidId;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
