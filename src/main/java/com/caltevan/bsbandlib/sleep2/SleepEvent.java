/*
 * Pairs a timestamp in milliseconds with a sleep label. The label can be changed because
 * DefaultSleepAlgorithm relabels entries already in its list when it fixes the onset, wake-up or
 * not-worn stretches, and SleepAnalyzer reads the final labels.
 */
package com.caltevan.bsbandlib.sleep2;

import com.caltevan.bsbandlib.sleep.SleepEventType;

/**
 * 算法过程的时间戳，算法的输出，以及睡眠中的状态信息
 */
public class SleepEvent {

    private long timestamp;
    private SleepEventType sleepState;

    protected SleepEvent() { }
    protected SleepEvent(long timestamp, SleepEventType sleepState) {
        this.timestamp = timestamp;
        this.sleepState = sleepState;
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected SleepEventType getSleepState() {
        return sleepState;
    }

    protected void setSleepState(SleepEventType sleepState) {
        this.sleepState = sleepState;
    }

    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb	.append("[dateTimeOut]:" + timestamp)
                .append("\t[mSleepState]:" + sleepState.name());

        return sb.toString();
    }
}
