/*
 * Defines what a sleep algorithm must provide to SleepAnalyzer and the thresholds its
 * implementations share. Score limits are compared with the three-sample average movement, and
 * hour limits with the local hour of day. The abstract methods are package-private, so
 * implementations have to live in this package.
 */
package com.caltevan.bsbandlib.sleep2;

import com.caltevan.bsbandlib.sleep.AlgoVersion;

import java.util.List;

/*
    睡眠算法的基类
*/
public abstract class SleepAlgorithm {

    /**
     * At or below this average, the not-worn state is kept.
     */
    protected final static int WEAR_SCORE_LIMIT = 35;
    /**
     * An average of at least this much in attitude 01, 02, 07 or 08 resets the evening's sleep.
     */
    protected final static int ATTITUDE_SCORE_LIMIT = 220;
    /**
     * An average at which the evening's sleep is reset whatever the attitude.
     */
    protected final static int HIGH_SCORE_LIMIT = 360;
    protected final static int ONE_STEP = 1;
    protected final static int TWO_STEP = 2;
    protected final static int NIGHT_HOUR_START = 19;
    protected final static int DAY_HOUR_END = 12;
    protected final static int WAKE_HOUR_START = 5;
    protected final static int DAY_HOUR_START = 6;
    protected final static int LAST_HOUR = 24;
    protected final static int LIGHT_SCORE_MAX = 25;
    protected final static int WAKE_STREAK_LIMIT = 3;
    protected final static int DEEP_STREAK_LIMIT = 3;
    protected final static int SLEEP_STREAK_LIMIT = 3;
    protected final static int DEEP_SCORE_MAX = 25;
    protected final static int SLEEP_SCORE_LOW = 200;
    protected final static int SLEEP_SCORE_HIGH = 200;
    protected final static int NIGHT_SCORE_THRESHOLD = 280;
    /**
     * Consecutive quiet samples, each with an average of at most 25, that mean the band is off.
     */
    protected final static int NO_WEAR_COUNT_LIMIT = 75;
    protected final static int ATTITUDE_COUNT_LIMIT = 5;
    protected final static int ATTI03_COUNT_LIMIT = 15;
    protected final static int TEN_COUNT = 10;
    protected final static int EARLY_HOUR = 2;
    protected final static int WAKE_SCORE_THRESHOLD = 180;
    protected final static int UNIT_STEP = 1;
    protected final static int GOTO_SLEEP_CHECK_COUNT = 3;
    /**
     * Fewer entries than this between onset and wake-up, or before a still run, count as a sleep
     * too short to keep.
     */
    protected final static int MAX_SEGMENT_LENGTH = 30;
    protected final static int DAY_END_HOUR = 19;
    protected final static int MORNING_START_HOUR = 5;

    abstract void processSample(MotionSample sample);
    abstract List<SleepEvent> getResults();
    abstract String getVersionName(AlgoVersion version);
    abstract void logChangelog(AlgoVersion version);
    abstract protected void reset();
    abstract void onEveningHour(int hour);
    abstract void markNoWear(int hour);
    abstract void checkNoWear(int hour, MotionSample sample, float score);
    abstract void finishSession();


}
