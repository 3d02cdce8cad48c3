/*
 * Wraps android.util.Log behind a single static switch and formats byte data as hex for log
 * messages. The many method names are aliases: each logging one maps to Log.d, Log.i, Log.v, Log.w
 * or Log.e and does nothing while the switch is off, and each hex one returns what formatBytes
 * returns.
 */
package com.caltevan.bsbandlib.support;

import android.util.Log;

import java.util.List;

/**
 * The SDK's log: android.util.Log behind one switch (loadConfig LOG_ENABLE turns it on), and the
 * hex formatting used in its messages. The pieces of the SDK call the same helpers under several
 * names; each name below is one of them.
 */
public class Logger {

    /**
     * Off by default, so nothing is written until setEnabled(true); callers still build their
     * message strings, such as a formatBytes result, even while it is off.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, String msg) { if (enabled) Log.d(tag, msg); }
    public static void d(String tag, String msg) { if (enabled) Log.d(tag, msg); }
    public static void debug(String tag, String msg) { if (enabled) Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (enabled) Log.i(tag, msg); }
    public static void info(String tag, String msg) { if (enabled) Log.i(tag, msg); }
    public static void trace(String tag, String msg) { if (enabled) Log.v(tag, msg); }
    public static void verbose(String tag, String msg) { if (enabled) Log.v(tag, msg); }
    public static void w(String tag, String msg) { if (enabled) Log.w(tag, msg); }
    public static void e(String tag, String msg) { if (enabled) Log.e(tag, msg); }

    /** "label[n]: 0A 1B ..." for a byte array; "label: null" for none. */
    public static String formatBytes(byte[] data, String label) {
        if (data == null) {
            return label + ": null";
        }
        // The count is the array length, so an empty array gives "data[0]:"; with label data,
        // {0x0A, (byte) 0xFF} gives "data[2]: 0A FF".
        StringBuilder sb = new StringBuilder(label).append('[').append(data.length).append("]:");
        for (byte b : data) {
            // Masking gives the unsigned value 0..255, so each byte prints as exactly two hex
            // digits.
            sb.append(' ').append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String formatBytes(List<Byte> data, String label) {
        if (data == null) {
            return label + ": null";
        }
        // Copies into an array to reuse the array form; a null element would throw
        // NullPointerException on unboxing.
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return formatBytes(bytes, label);
    }

    public static String toHex(byte[] data, String label) { return formatBytes(data, label); }
    public static String toHexString(byte[] data, String label) { return formatBytes(data, label); }
    public static String toHexString(List<Byte> data, String label) { return formatBytes(data, label); }
    public static String bytesToString(byte[] data, String label) { return formatBytes(data, label); }
    public static String bytesToString(List<Byte> data, String label) { return formatBytes(data, label); }
    public static String hexString(byte[] data, String label) { return formatBytes(data, label); }
    public static String formatByteList(List<Byte> data, String label) { return formatBytes(data, label); }
    public static String listToHexString(List<Byte> data, String label) { return formatBytes(data, label); }
    public static String listToHexString(byte[] data, String label) { return formatBytes(data, label); }
}
