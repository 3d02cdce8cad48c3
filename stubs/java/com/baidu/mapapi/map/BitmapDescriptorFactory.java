// Stand-in for Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (not served by any registry reached here).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
