/*
 * Maps animation progress onto a bouncing curve. The input is scaled by base, then each range
 * returns value times the squared offset plus a constant, and output stays at 1 past the last
 * range.
 */
package com.evvinia.tonglianqianbao.customview;

import android.view.animation.BounceInterpolator;

public class StrongBounceInterpolator extends BounceInterpolator {
	
    private static float base = 1.1226f;


	    private static float cubicScale(float k, float value) {
	        return k * k * value;
	    }
	    

	 
	    @Override
	    public float getInterpolation(float t) {
	        // Example: t = 1 becomes 1.1226, which is past 1.0356661, so the output is 1.0; t = 0
	        // gives 0.
	        t *= base;
	        if (t < 0.3194383f) {
	            return cubicScale(t, 9.8f);
	        } else if (t < 0.7194383f) {
	            return cubicScale(t - 0.5194383f, 4f) + 0.84f;
	        } else if (t < 1.0356661f) {
	            return cubicScale(t - 0.8775522f, 2f) + 0.95f;
	        } else {
	            return 1.0f;
	        }
	    }
	

}
