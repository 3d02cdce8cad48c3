/*
 * A read-only view of one sleep session: start and wake times in epoch milliseconds, light, deep
 * and night-wake durations in milliseconds, and the timeline segments. The fields are protected so
 * that a subclass fills them in, and toString prints the durations in minutes.
 */
package com.caltevan.bsbandlib.sleep;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SleepSummary {

    private final String tagName = getClass().getSimpleName();

    protected long sleepTime = 0;             //入睡时间
    protected long wakeTime = 0;             //起床时间
    protected long lightSleepDuration = 0;    //浅睡持续时间
    protected long deepSleepDuration = 0;     //深睡持续时间
    protected long nightWakeDuration = 0;     //夜间唤醒持续时间

    /**
     * Stays null until it is set; getSegments returns this same list, not a copy.
     */
    protected List<SleepSegment> segments;

    public long getSleepTime() {
        return sleepTime;
    }

    public long getWakeTime() {
        return wakeTime;
    }

    public long getLightSleepDuration() {
        return lightSleepDuration;
    }

    public long getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public long getNightWakeDuration() {
        return nightWakeDuration;
    }

    public List<SleepSegment> getSegments() {
        return segments;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer("==========================\r\n");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        // Durations are cut to whole minutes by integer division, so 150000 ms prints as 2.
        sb.append(String.format("入睡：%s\n起床：%s\n浅睡：%d分钟\n深睡：%d分钟\n起夜：%d分钟\r\n",
                sdf.format(new Date(sleepTime)),
                sdf.format(new Date(wakeTime)),
                lightSleepDuration / 1000 / 60,
                deepSleepDuration / 1000 / 60,
                nightWakeDuration / 1000 / 60));
        sb.append("==========================\r\n");
        return sb.toString();
    }
}
