/*
 * Holds one sleep event made by the analyzer: a timestamp and its event type. The accessors are
 * protected, so only this package and subclasses can read or change the values.
 */
package com.caltevan.bsbandlib.sleep.algo;

import com.caltevan.bsbandlib.sleep.SleepEventType;

public class SleepEventRecord {
    /**
     * SleepAlgoManager passes this value to Date and subtracts one event's value from another's to
     * get durations, so it holds epoch milliseconds.
     */
    private long time;
    private SleepEventType eventType;

    protected SleepEventRecord() {
    }

    protected SleepEventRecord(long time, SleepEventType eventType) {
        this.time = time;
        this.eventType = eventType;
    }

    protected long getTime() {
        return time;
    }

    protected void setTime(long time) {
        this.time = time;
    }

    protected SleepEventType getEventType() {
        return eventType;
    }

    protected void setEventType(SleepEventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        // Prints null if eventType was never set, for example after the
        // no-argument constructor.
        return new StringBuffer()
                .append("[dateTimeOut]:" + time)
                .append("\t[mSleepState]:" + (eventType == null ? null : eventType.name()))
                .toString();
    }
}
