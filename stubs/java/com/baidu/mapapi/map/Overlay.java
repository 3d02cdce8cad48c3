// Stand-in for Baidu map SDK's com.baidu.mapapi.map.Overlay (not served by any registry reached here):
// something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
