/*
 * Plane geometry helpers: Euclidean distance between two points, and atan2 in degrees with start
 * as the y and end as the x argument.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock.util;

public class GeometryUtils {

    public static double distance(double x0, double y0, double x1, double y1) {
        return Math.sqrt(Math.abs(x0 - x1) * Math.abs(x0 - x1)
                + Math.abs(y0 - y1) * Math.abs(y0 - y1));
    }

    public static double angle(double start, double end) {
        return Math.toDegrees(Math.atan2(start, end));
    }

}
