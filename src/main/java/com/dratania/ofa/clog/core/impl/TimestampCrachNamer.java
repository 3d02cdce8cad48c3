package com.dratania.ofa.clog.core.impl;

import com.dratania.ofa.clog.core.CrachInfo;
import com.dratania.ofa.clog.core.JsonTransformer;

/**
 * Namer which generates unique file name by using
 * {@link System#currentTimeMillis() current time}
 * 
 */
public class TimestampCrachNamer implements JsonTransformer {

	/** Returns string containing current time in milliseconds */
	@Override
	public String toJson(CrachInfo info) {
		long currentTime = System.currentTimeMillis();
		info.setTime(currentTime);
		return String.valueOf(currentTime);
	}

	@Override
	public boolean isValid(String value) {
		try {
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
		}
		return false;
	}
}
