// Stand-in for Baidu map SDK's com.baidu.mapapi.map.MapView (not served by any registry reached here).
// A plain view with no tiles: it fills its area with one colour and draws each marker as a red dot and the
// user's position (location layer on) as a blue dot, placed around the map's centre by the zoom level
// (256 * 2^zoom pixels for 360 degrees). A tap on a marker's dot reaches the marker click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius = 8 * getResources().getDisplayMetrics().density;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The plain view has no zoom buttons to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    private PointF toScreen(double latitude, double longitude) {
        double pixelsPerDegree = 256 * Math.pow(2, map.status.zoom) / 360;
        return new PointF((float) (getWidth() / 2f + (longitude - map.status.target.longitude) * pixelsPerDegree),
                (float) (getHeight() / 2f - (latitude - map.status.target.latitude) * pixelsPerDegree));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
        paint.setColor(Color.RED);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).position;
                PointF s = toScreen(p.latitude, p.longitude);
                canvas.drawCircle(s.x, s.y, dotRadius, paint);
            }
        }
        if (map.myLocationEnabled && map.myLocationData != null) {
            PointF s = toScreen(map.myLocationData.latitude, map.myLocationData.longitude);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(s.x, s.y, dotRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).position;
                PointF s = toScreen(p.latitude, p.longitude);
                if (Math.hypot(event.getX() - s.x, event.getY() - s.y) <= dotRadius * 2) {
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick((Marker) overlay);
                    }
                    return true;
                }
            }
        }
        return true;
    }
}
