/*
 * Reports whether a URL answers an HTTP request with a success or redirect status, and accepts
 * file URLs without connecting.
 */
package com.minofen.finance.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {

    public static boolean isUrlReachable(String urlString) {
        if (urlString.startsWith("file:")) {
            return true;
        }

        boolean flag = false;
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(urlString);
            urlConn = (HttpURLConnection) url.openConnection();
            // Each timeout is 300000 ms, five minutes, so the call can block that long.
            urlConn.setConnectTimeout(300000);
            urlConn.setReadTimeout(300000);
            urlConn.connect();
            String status = String.valueOf(urlConn.getResponseCode());
            String message = urlConn.getResponseMessage();
            System.out.println("getResponseCode code =" + status);
            System.out.println("getResponseMessage message =" + message);
            // A 2xx or 3xx status such as 200 or 302 counts as reachable; other codes and any
            // exception give false.
            if (status.startsWith("2") || status.startsWith("3")) {
                flag = true;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return flag;
    }

}
