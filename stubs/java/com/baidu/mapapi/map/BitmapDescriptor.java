// Stand-in for Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not served by any registry reached here):
// the resource a marker is drawn with.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
