/*
 * Returns the tl.finance.url system property if set, otherwise BusinessUrls' environment-chosen
 * address.
 */
package com.minofen.finance.core;

import android.content.Intent;

/**
 * 根据环境获取相关地址
 */

public class UrlProvider {

    public static String getUrl(Intent intent) {
        return System.getProperty("tl.finance.url", BusinessUrls.urlFor(intent));
    }

}
