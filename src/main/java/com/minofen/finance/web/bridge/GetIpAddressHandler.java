/*
 * Answers the page's request for the device IP address. getIpAddress picks a source by network
 * type: on an active Wi-Fi connection it asks DeviceInfo, otherwise it scans the network
 * interfaces. execute wraps a non-empty result as {"ip": ...} for the success callback. It sends a
 * message object to the fail callback when the address is null or empty.
 */
package com.minofen.finance.web.bridge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

import com.minofen.finance.util.DeviceInfo;

public class GetIpAddressHandler extends BaseJsHandler {
    @Override
    protected void execute() {
        JSONObject jsonObject = new JSONObject();
        JSONObject responseValue = new JSONObject();
        String ipAddress = getIpAddress();
        // isEmpty covers both null, returned when no interface matches, and an empty string.
        if (!TextUtils.isEmpty(ipAddress)) {
            try {
                responseValue.put("ip", ipAddress);
                jsonObject.putOpt("response", responseValue);
                jsonObject.putOpt("callbackId", getSuccessCallbackId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                responseValue.put("message", "无法获取ip");
                jsonObject.putOpt("response", responseValue);
                jsonObject.putOpt("callbackId", getFailCallbackId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sent even when a put above threw, in which case the object holds only the fields added
        // before the failure.
        webHost.sendResponse(jsonObject);
    }

    /**
     * Only the active network counts; when none is active, getActiveNetworkInfo returns null and
     * this returns false.
     */
    private boolean isWifiConnected(final Activity activity) {
        final ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        return (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    if (inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private String getIpAddress(){
        // The cast requires the web host to be a Fragment; any other host type throws
        // ClassCastException here.
        Activity activity = ((Fragment) webHost).getActivity();
        if(isWifiConnected(activity)){
           return DeviceInfo.getInstance().getIpAddress();
        }else{
            return getLocalIpAddress();
        }
    }

}
