/*
 * Tests whether (pointX, pointY) lies strictly inside the circle of the given radius centred at
 * (x, y).
 */
package com.evvinia.tonglianqianbao.activity.gesturelock.util;

public class CircleUtils {

    public static boolean isPointInCircle(float x, float y, float radius,
                                          float pointX, float pointY) {
        return Math.sqrt((x - pointX) * (x - pointX) + (y - pointY)
                * (y - pointY)) < radius;
    }
}
