/*
 * Adds protected setters to SleepSummary, so SleepAlgoManager, in the same package, can fill in a
 * result while callers elsewhere see only the getters.
 */
package com.caltevan.bsbandlib.sleep.algo;

import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.sleep.SleepSummary;

import java.util.List;

public class SleepAnalysisResult extends SleepSummary {

    private final String tagName = getClass().getSimpleName();

    protected void setSleepTime(long time) {
        this.sleepTime = time;
    }

    protected void setWakeTime(long time) {
        this.wakeTime = time;
    }

    /**
     * Each setter replaces the value. Code that adds up durations must read, add and write back,
     * as SleepAlgoManager does.
     */
    protected void setLightSleepDuration(long mSec) {
        this.lightSleepDuration = mSec;
    }

    protected void setDeepSleepDuration(long mSec) {
        this.deepSleepDuration = mSec;
    }

    protected void setNightWakeDuration(long mSec) {
        this.nightWakeDuration = mSec;
    }

    protected void setSegments(List<SleepSegment> segments) {
        this.segments = segments;
    }
}
