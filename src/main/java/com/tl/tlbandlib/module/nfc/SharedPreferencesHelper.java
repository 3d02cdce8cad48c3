package com.tl.tlbandlib.module.nfc;

/**
 * Key-value store the SDK keeps its switches and the page's storage in; the band service gives
 * the implementation.
 */
public abstract class SharedPreferencesHelper {

    public abstract void init();

    public abstract void clearData();

    public abstract boolean saveString(String key, String data);

    public abstract boolean saveInteger(String key, int data);

    public abstract boolean saveLong(String key, long data);

    public abstract boolean saveFloat(String key, float data);

    public abstract boolean saveBoolean(String key, boolean data);

    public abstract String getString(String key, String def);

    public abstract int getInteger(String key, int def);

    public abstract long getLong(String key, long def);

    public abstract float getFloat(String key, float def);

    public abstract boolean getBoolean(String key, boolean def);

    public abstract boolean contains(String key);
}
