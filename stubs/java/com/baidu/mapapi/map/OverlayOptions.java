// Stand-in for Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (not served by any registry reached here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
