/*
 * Wraps one private SharedPreferences file, "band_preferences", in a lazily created singleton with
 * typed getters and setters. Each put uses apply, so it returns before the value reaches disk,
 * though later reads through the same object already see it.
 */
package com.evvinia.tonglianqianbao.band.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The native band screens' settings: the bound band, the user's profile and the last synced
 * sleep.
 */
public class BandPreferences {

	private static BandPreferences instance;
	private final SharedPreferences prefs;

	private BandPreferences(Context context) {
		// The application context is used so the singleton does not hold the activity that first
		// asked for it.
		prefs = context.getApplicationContext().getSharedPreferences("band_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized BandPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new BandPreferences(context);
		}
		return instance;
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
