/*
 * A point on a sleep timeline: an epoch-millisecond timestamp and the state that begins there, set
 * at construction and exposed only through getters.
 */
package com.caltevan.bsbandlib.sleep;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepSegment {
    private long time = 0;       //时间戳
    private SleepState state;


    /**
     * SleepAlgoManager maps the GOTO_SLEEP, LOW_SLEEP, DEEP_SLEEP, NIGHT_MOVE and WAKEUP events to
     * these five states, in this order.
     */
    public enum SleepState {
        BSSleepStateGotoSleep,
        BSSleepStateLightSleep,
        BSSleepStateDeepSleep,
        BSSleepStateWakeup,
        BSSleepStateGetUp;
    }

    public SleepSegment(long time, SleepState state) {
        this.time = time;
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public SleepState getState() {
        return state;
    }

    @Override
    public String toString() {

        // A new formatter on each call, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        return new StringBuffer(getClass().getSimpleName() + "--->")
                .append("[time]:" + sdf.format(new Date(time)))
                .append(" [status]:" + state)
                .toString();
    }
}
