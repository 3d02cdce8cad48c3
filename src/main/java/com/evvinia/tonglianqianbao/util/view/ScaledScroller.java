/*
 * A Scroller that multiplies each duration passed to startScroll by scaleFactor, so a larger
 * factor makes the scroll slower. The default of 1.0 leaves durations unchanged.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 *    可调速滚轮类。
 */
public class ScaledScroller extends Scroller {
	// 滚动时长的倍数，这个数字越大，滚动越慢
	private double scaleFactor = 1.0;

	public ScaledScroller(Context context) {
		super(context);
	}

	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated to int. For example, 250 ms × 2.5 gives 625, and 250 × 0.001
		// gives 0.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
	}
}
