/*
 * Adds package-visible setters to the shared summary type so SleepAnalyzer can fill in the onset
 * and wake times in milliseconds, the light, deep and night-move totals, and the segment list.
 * Each setter stores its argument unchanged.
 */
package com.caltevan.bsbandlib.sleep2;

import com.caltevan.bsbandlib.sleep.SleepSegment;

import java.util.List;

/**
 * 睡眠概括
 */
public class SleepSummary extends com.caltevan.bsbandlib.sleep.SleepSummary {

    private final String tag = getClass().getSimpleName();

    protected void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    protected void setWakeTime(long sleepTime) {
        this.wakeTime = sleepTime;
    }

    protected void setLightSleepDuration(long sleepTime) {
        this.lightSleepDuration = sleepTime;
    }

    protected void setDeepSleepDuration(long sleepTime) {
        this.deepSleepDuration = sleepTime;
    }

    /**
     * Writes nightWakeDuration, the field read back through getNightWakeDuration.
     */
    protected void setNightMoveDuration(long sleepTime) { this.nightWakeDuration = sleepTime; }

    protected void setStates(List<SleepSegment> states) { this.segments = states; }
}
