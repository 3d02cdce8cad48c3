/*
 * Creates one file-backed ClogManager on the first call and returns that same instance afterwards;
 * the method is synchronized, and the context passed on later calls is ignored.
 */
package com.dratania.ofa.clog.core;

import android.content.Context;

import com.dratania.ofa.clog.core.impl.BClogManagerFileImpl;

public class ClogManagerHolder {
	private static ClogManager instance;

	public synchronized static ClogManager getInstance(Context context) {
		if (instance == null) {
			instance = new BClogManagerFileImpl(context);
		}
		return instance;
	}
}
