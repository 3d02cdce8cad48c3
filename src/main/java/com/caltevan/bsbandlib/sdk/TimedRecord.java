/*
 * Pairs an integer quantity with a timestamp in milliseconds, plus a validity flag and a label
 * that only code in the package can set. toString gives a short "[time]: quantity" form, and
 * describe gives a labelled, tab-separated one.
 */
package com.caltevan.bsbandlib.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录，包含时间和一个数值
 */
public class TimedRecord {
    private int quantity = 0;
    /**
     * Defaults to false; only package code can read it, through isValid.
     */
    protected boolean valid;
    protected long timestamp;
    protected String label;

    public TimedRecord() {
    }

    public TimedRecord(int quantity) {
        this.quantity = quantity;
    }

    public TimedRecord setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    boolean isValid() {
        return valid;
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TimedRecord setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public String toString() {
        // The timestamp is treated as milliseconds here, whereas SleepSample stores seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = "[" + sdf.format(new Date(timestamp)) + "]: " + quantity;

        StringBuffer info = new StringBuffer();
        info.append(timeStr);
        return info.toString();
    }

    public String describe() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStr = "[time]:" + sdf.format(new Date(timestamp));
        String dataStr = "[quantity]:" + quantity;

        StringBuffer info = new StringBuffer();
        info.append("[" + getClass().getSimpleName() + "]:");
        info.append("\t").append(timeStr);
        info.append("\t").append(dataStr);

        return info.toString();
    }

    /**
     * Only timestamp and quantity are carried over, so the copy has valid false and label null
     * whatever the source held.
     */
    public static TimedRecord copy(TimedRecord record) {
        if (record == null) {
            return null;
        }
        TimedRecord ret = new TimedRecord();
        ret.setTimestamp(record.getTimestamp());
        ret.setQuantity(record.getQuantity());
        return ret;
    }
}
