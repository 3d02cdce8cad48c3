// Stand-in for Baidu location SDK's com.baidu.location.LocationClient (not served by any registry reached here).
// No positioning engine: a started client reports the location given by the setting
//   tl.location = "lat,lng[,province/city/district[/cityCode]]"
// (default: 31.219996,121.541170,上海市/上海市/浦东新区/310100). A setting that does not parse is reported as a
// failed fix (null). Fixes reach the listeners on the main thread: one after start(), one for each
// requestLocation() while started and no fix is pending. The setting does not move, so a scan span brings
// no repeated fixes.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final String DEFAULT_LOCATION = "31.219996,121.541170,上海市/上海市/浦东新区/310100";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private boolean pending;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
    }

    /** Returns 0 when a fix was asked for, 6 when the client is not started (as the SDK's codes). */
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        if (!pending) {
            pending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending = false;
                    if (started) {
                        BDLocation location = readSetting();
                        for (BDLocationListener l : new ArrayList<>(listeners)) {
                            l.onReceiveLocation(location);
                        }
                    }
                }
            });
        }
        return 0;
    }

    static BDLocation readSetting() {
        String value = System.getProperty("tl.location", DEFAULT_LOCATION);
        String[] parts = value.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            String[] addr = (parts.length > 2 ? parts[2].trim() : "").split("/", -1);
            return new BDLocation(lat, lng, part(addr, 0), part(addr, 1), part(addr, 2), part(addr, 3));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String part(String[] parts, int i) {
        return i < parts.length ? parts[i].trim() : "";
    }
}
