// Stand-in for Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by any registry reached here).
// There is no map engine to load: the stand-in MapView is a plain view.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
