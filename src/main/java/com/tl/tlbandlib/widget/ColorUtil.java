/*
 * Converts packed ARGB colour ints to HSV and back, so that one hue, saturation or value component
 * can be read or replaced. It also mixes two colours channel by channel. Extending Color lets the
 * static helpers call red, argb and the HSV conversions without qualifying them.
 */
package com.tl.tlbandlib.widget;

import android.graphics.Color;

class ColorUtil extends Color {
    private static float[] toHsv(int color) {
        final float[] hsv = new float[3];
        RGBToHSV(red(color), Color.green(color), blue(color), hsv);
        return hsv;
    }
    /**
     * Each with-method converts to HSV, swaps one component and rebuilds the colour with the
     * original alpha, because the HSV array carries no alpha.
     */
    public static int withHue(int color, float hue) {
        float[] hsv = toHsv(color);
        hsv[0] = hue;
        return HSVToColor(alpha(color), hsv);
    }
    public static int withSaturation(int color, float saturation) {
        float[] hsv = toHsv(color);
        hsv[1] = saturation;
        return HSVToColor(alpha(color), hsv);
    }
    public static int withValue(int color, float value) {
        float[] hsv = toHsv(color);
        hsv[2] = value;
        return HSVToColor(alpha(color), hsv);
    }
    public static float getHue(int color) {
        return toHsv(color)[0];
    }
    public static float getSaturation(int color) {
        return toHsv(color)[1];
    }
    public static float getValue(int color) {
        return toHsv(color)[2];
    }
    public static int withAlpha(int color, int alpha) {
        return argb(alpha, red(color), green(color), blue(color));
    }
    /**
     * Linear mix per channel, truncated toward zero: t = 0.25 between red channels 200 and 0 gives
     * (int)(0.75·200) = 150. Channels stay within 0..255 only while t lies in 0..1.
     */
    public static int blend(int color1, float t, int color2) {
        return argb(
                (int) ((1 - t) * alpha(color1) + alpha(color2) * t),
                (int) ((1 - t) * red(color1) + red(color2) * t),
                (int) ((1 - t) * green(color1) + green(color2) * t),
                (int) ((1 - t) * blue(color1) + blue(color2) * t));
    }
    public static int lighten(int color, float ratio) {
        // White and black get the input's own alpha, so lighten and darken move only the colour;
        // alpha stays put apart from float truncation.
        return blend(color, ratio, withAlpha(Color.WHITE, alpha(color)));
    }
    public static int darken(int color, float ratio) {
        return blend(color, ratio, withAlpha(Color.BLACK, alpha(color)));
    }
}
