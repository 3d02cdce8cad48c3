/*
 * Models one gesture-lock grid point: a screen position, a draw state taken from the STATE
 * constants (normal, checked, wrong) that starts as normal, and an int type.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock;

public class GesturePoint {

    public static int STATE_NORMAL = 0;
    public static int STATE_CHECKED = 1;
    public static int STATE_WRONG = 2;

    // 此点在屏幕显示的位置
    public float x;
    public float y;

    // 此点的手势状态
    public int state = STATE_NORMAL;

    public int type = 0;

    public GesturePoint() {

    }

    public GesturePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
