// Stand-in for Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (not served by any registry reached here):
// a new centre, with a new zoom level or none (null keeps the current one).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(target, zoom != null ? zoom : current.zoom);
    }
}
