package com.tl.tlbandlib.module.nfc;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values of the SDK (customer ids, scheme URL listeners, H5 version info).
 */
public class ConfigStore {

    private static final ConfigStore instance = new ConfigStore();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static ConfigStore getInstance() {
        return instance;
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }
}
