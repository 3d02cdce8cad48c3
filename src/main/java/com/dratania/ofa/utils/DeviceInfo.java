package com.dratania.ofa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.dratania.ofa.utils.json.JsonObject;

import java.io.File;
import java.util.UUID;

/** Device facts the requests carry (ids, OS, app version, screen, root state). */
public class DeviceInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    /** ANDROID_ID, or an id made once and kept when the system has none. */
    public static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!ObjectUtils.isEmpty(id)) return id;
        android.content.SharedPreferences sp = ctx.getSharedPreferences("ofa_device", Context.MODE_PRIVATE);
        id = sp.getString("deviceId", null);
        if (id == null) sp.edit().putString("deviceId", id = UUID.randomUUID().toString().replace("-", "")).apply();
        return id;
    }

    public static String getImei(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            if (!ObjectUtils.isEmpty(imei)) return imei;
        } catch (RuntimeException e) {
            // no permission on this system: fall back to the device id
        }
        return getDeviceId(ctx);
    }

    public static String getImsi(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMacAddress(Context ctx) {
        try {
            WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppVersion(Context ctx) {
        return getVersionName(ctx);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getScreenWidth(Context ctx) {
        return getScreenSize(ctx)[0];
    }

    public static String getDeviceInfo(Context ctx) {
        JsonObject info = new JsonObject();
        info.put("deviceId", getDeviceId(ctx));
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", getOsVersion());
        info.put("appVersion", getVersionName(ctx));
        return info.toString();
    }

    /** 1 when a su binary is found, else 0. */
    public static int getRootStatus() {
        for (String p : SU_PATHS) if (new File(p).exists()) return 1;
        return 0;
    }

    public static int getRootFlag() {
        return getRootStatus();
    }

    public static boolean isRooted() {
        return getRootStatus() == 1;
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
