package com.dratania.ofa.ui;

import android.view.View;

/**
 * A view click listener that ignores repeated clicks within a given time
 * interval.
 * 
 * 此方法能帮你解决定时内的重复点击
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

	public ThrottledClickListener() {
		this(1000);
	}

	public ThrottledClickListener(int intervalMs) {
		setIntervalMs(intervalMs);
	}

	/**
	 * Starts at 0, so the first click always passes.
	 */
	private long lastClickTime = 0l;

	private int intervalMs;

	@Override
	public void onClick(View v) {
		long currentClickTime = System.currentTimeMillis();
		// Strictly greater. With 1000 ms, clicks at t, t+500 and t+1001 run at t and t+1001 only.
		if (currentClickTime - lastClickTime > intervalMs) {
			onSingleClick(v);
			// Updated only for accepted clicks, so dropped clicks do not extend the window.
			lastClickTime = currentClickTime;
		}
	}

	/**
	 * Setter. The minimal interval between clicks.
	 */
	public void setIntervalMs(int intervalMs) {
		// 0 is allowed: any click in a later millisecond then passes.
		if (intervalMs < 0) {
			throw new IllegalArgumentException("The interval time must be more than 0 !");
		}
		this.intervalMs = intervalMs;
	}

	public abstract void onSingleClick(View v);

}
