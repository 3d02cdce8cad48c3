package com.zaltevio.face.utilities.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named groups (domains) of the latest value of each measure, e.g. for the debug view.
 */
public class Metric {
    private static final Map<String, Map<String, String>> domains = new LinkedHashMap<>();

    public static synchronized void insert(String domain, String key, String value) {
        Map<String, String> d = domains.get(domain);
        if (d == null) {
            d = new LinkedHashMap<>();
            domains.put(domain, d);
        }
        d.put(key, value);
    }

    /** "key: value" lines of the domain, in first-insert order. */
    public static synchronized String getDomainInfo(String domain) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> d = domains.get(domain);
        if (d != null) {
            for (Map.Entry<String, String> e : d.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }
}
