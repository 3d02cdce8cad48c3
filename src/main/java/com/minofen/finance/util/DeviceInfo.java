/*
 * Supplies identifiers for the current device through a lazily created singleton. The device id
 * and fingerprint are each looked up first in a field, then in a private preferences file. Only
 * when both are empty is a value generated and written back for later runs. The id comes from the
 * first non-empty source among the Android ID, the wlan0 MAC and the IMEI, or a timestamp
 * fallback, and is then passed through StringEncoder.
 */
package com.minofen.finance.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fingerprint.sdk.FingerprintManager;
import com.minofen.finance.core.AppHelper;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 用于获取设备唯一标识码
 */

public class DeviceInfo {
    private static DeviceInfo instance;
    private final String prefsName = "SP_DeviceManager";
    private final String keyDeviceId = "deviceId";
    private final String keyFingerprint = "fingerprint";
    private Context context;
    private String deviceIdCache;
    private String fingerprintCache;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Builds the single instance on the first call using the context from AppHelper; later calls
     * return that same object.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo(AppHelper.getContext());
        }
        return instance;
    }

    private void saveDeviceId(String deviceId) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(keyDeviceId, deviceId).commit();
    }

    private String loadDeviceId() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(
                keyDeviceId, null);
    }

    /**
     * Stops at the first non-empty source, so a device that reports an Android ID never reaches
     * the MAC or IMEI lookups.
     */
    private String generateDeviceId() {
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID); // ANDROID_ID
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = null;
        }
        if (TextUtils.isEmpty(deviceId)) { // MAC
            deviceId = readMacAddress();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readImei();
        }
        if (TextUtils.isEmpty(deviceId)) {
            // Used when every hardware source is empty: the current milliseconds followed by a
            // random 0 to 9999 as text, so 12345 and 678 give "12345678"; it stays stable only
            // because getDeviceId stores it.
            deviceId = System.currentTimeMillis()
                    + String.valueOf((int) (Math.random() * 10000));
        }
        // If encoding throws, the unencoded id is returned and stored.
        try {
            deviceId = StringEncoder.encode(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns null when the telephony service is missing, reports nothing, or throws.
     */
    private String readImei() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String imei = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String readMacAddress() {
        String result = null;
        // From Android M on, the MAC is read from the wlan0 interface, and any exception leaves
        // result null; older versions ask WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0"))
                        continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // An empty string here counts as missing in generateDeviceId, which then
                        // tries the IMEI.
                        return "";
                    }

                    StringBuilder macText = new StringBuilder();
                    // Bytes are masked to 0 to 255 and written as unpadded hex, so 0x0A and 0xFF
                    // become "a:ff:", and cutting the last colon gives "a:ff".
                    for (byte b : macBytes) {
                        macText.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    result = macText.toString();
                    break;
                }
            } catch (Exception ex) {
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null) {
                    result = info.getMacAddress();
                }
            }
        }
        return result;
    }

    /**
     * Same memory, preferences, then generate order as getDeviceId, with the value taken from
     * FingerprintManager.
     */
    public String getFingerprint() {
        if (!TextUtils.isEmpty(fingerprintCache)) {
            return fingerprintCache;
        }

        fingerprintCache = context.getSharedPreferences(prefsName, Context
                .MODE_PRIVATE).getString(
                keyFingerprint, null);

        if (TextUtils.isEmpty(fingerprintCache)) {
            fingerprintCache = new FingerprintManager().getDeviceFingerprint(context);
            context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                    .putString(keyFingerprint, fingerprintCache).commit();
        }
        return fingerprintCache;
    }

    /**
     * Reading the stored id first keeps it the same across launches until the preferences are
     * cleared.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceIdCache)) {
            return deviceIdCache;
        }

        deviceIdCache = loadDeviceId();
        if (TextUtils.isEmpty(deviceIdCache)) {
            deviceIdCache = generateDeviceId();
            saveDeviceId(deviceIdCache);
        }
        return deviceIdCache;
    }

    public String getIpAddress() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The first octet is in the lowest byte, so 0x0101A8C0 prints as 192.168.1.1.
        int i = wifiInfo.getIpAddress();
        return String.format("%d.%d.%d.%d", (i & 0xFF), (i >> 8 & 0xFF), (i >> 16 & 0xFF), (i >> 24 & 0xFF));
    }

}
