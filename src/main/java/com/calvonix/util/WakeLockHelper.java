/*
 * Keeps the screen on at full brightness through one wake lock held by a singleton. acquire
 * creates and takes the lock only when none is held, and release lets it go.
 */
package com.calvonix.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
	PowerManager.WakeLock wakeLock;
	private static WakeLockHelper instance;

	private WakeLockHelper() {
		
	}

	public static WakeLockHelper getInstance() {
		if (instance == null) {
			instance = new WakeLockHelper();
		}
		return instance;
	}

	public void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
			wakeLock.acquire();
		}
	}

	public void release() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
