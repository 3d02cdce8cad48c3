// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (not served by any registry reached here):
// the platform keys are kept; with no platform clients here nothing uses them.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

    static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[] {appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put("SINA", new String[] {appKey, appSecret, redirectUrl});
    }
}
