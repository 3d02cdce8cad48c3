/*
 * Network helpers: a connectivity check run before MQTT connects, a lookup of the device's IPv4
 * address, and a parser that picks a segment keyed in AppConstants.bankLogoResMap out of
 * comma-separated text.
 */
package com.evvinia.tonglianqianbao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvinia.tonglianqianbao.constant.AppConstants;

/**
 * 网络相关操作工具类
 */
public class NetworkUtil {

    /**
     * 判断网络状态
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network the ConnectivityManager lists is CONNECTED; a
        // missing manager or a null list gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /** The first non-loopback IPv4 address of this device, or "" without one. */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the platform reports them, so with
            // several IPv4 interfaces the first one reached wins.
            for (java.net.NetworkInterface ni : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
                for (java.net.InetAddress addr : java.util.Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof java.net.Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    /**
     * 拆分字串
     *
     * @param input
     * @return
     */
    public static String findKnownSegment(String input) {
        // Counts the commas first; with none, the input is returned unchanged.
        int count = 0;
        String temp;
        String str = "";
        temp = input;
        boolean isKnown = false;
        while (temp.indexOf(",") != -1) {
            count++;
            // Steps past the comma: "1".length() is 1, the width of the separator.
            temp = temp.substring(temp.indexOf(",") + "1".length());
        }
        if (count > 0) {

            // Cuts segments off the front and stops at the first one whose map value is non-null.
            // Text after the last comma is never looked up, because the loop breaks once no comma
            // remains. For "A,B,C" the result is "B" when only B is mapped, and "C" when neither A
            // nor B is.
            for (int i = 0; i <= count; i++) {
                if (input != null && input.contains(",")) {
                    String temp2 = input.substring(0, input.indexOf(","));
                    input = input.substring(input.indexOf(",") + "1".length());
                    if (AppConstants.bankLogoResMap.get(temp2) != null) {
                        str = temp2;
                        isKnown = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (isKnown) {
                return str;
            }
        }
        return input;

    }
}
