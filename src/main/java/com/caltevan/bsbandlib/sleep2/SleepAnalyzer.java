/*
 * Turns raw band samples into a SleepSummary. Each sample becomes a MotionSample with its seconds
 * timestamp converted to milliseconds, then goes through the chosen SleepAlgorithm, and the
 * returned per-sample labels are walked once to build totals and a segment list. Each interval
 * between neighbouring labels is credited by the later label, or for WAKEUP by the earlier one.
 * The algorithm is never reset here, so its labels carry over between analyze calls. A summary is
 * returned only when an onset is followed by a wake time; otherwise, or on any exception, the
 * result is null.
 */
package com.caltevan.bsbandlib.sleep2;

import com.caltevan.bsbandlib.sdk.SleepData;
import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepEventType;
import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.support.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 第一级入口
 */
public class SleepAnalyzer {
    private static final String TAG = "SleepAlgoManager_V2";

    private AlgoVersion algoType = AlgoVersion.VCOMB_NEW_V002;
    private SleepAlgorithm algorithm = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

    /**
     * Only type 0 gets an algorithm; with any other type, analyze on non-empty input fails with a
     * NullPointerException inside the try and returns null.
     */
    public SleepAnalyzer(int type) {
        switch (type) {
            case 0:
                algorithm = DefaultSleepAlgorithm.create();
                break;
            default:
                algorithm = null;
                break;
        }
    }

    public SleepSummary analyze(List<SleepData.SleepSample> values) {
        SleepSummary summary = null;

        if (null != values && !values.isEmpty()) {
            Logger.d(TAG, "getSleepAlgoData--->data ok--111111");
            try {
                Logger.d(TAG, "mAlgoType=" + algoType.name());

                for (SleepData.SleepSample sample : values) {
                    if (sample == null) {
                        continue;
                    }

                    // The seconds value is cast to long before multiplying by 1000, so the product
                    // cannot overflow int; a posture code outside the enum yields null and the
                    // sample is skipped.
                    MotionSample sleepRevItem = MotionSample.create(
                            (long)sample.getTimestamp() * 1000L,
                            sample.getQuantity(),
                            sample.getPosture()
                    );
                    if (sleepRevItem == null) {
                        continue;
                    }

                    // Samples go in list order, and the algorithm's labels and backfills assume
                    // that order is chronological.
                    algorithm.processSample(sleepRevItem);
                }

                // Also closes a still-open night by tagging the last entry as a wake-up.
                final List<SleepEvent> res = algorithm.getResults();
                if ( (null == res) || (res.isEmpty()) ) {
                    return null;
                }

                Logger.d(TAG,
                        "getSleepAlgoData--->res ok--222222"
                                + "--->[res.size]:" + res.size()
                );

                List<SleepSegment> segments = null;
                SleepEvent prev;
                // prev is null only at index 0, where summary is still null, so every branch that
                // reads prev has a predecessor.
                for (int i = 0, len = res.size(); len > i; i++) {
                    SleepEvent out = res.get(i);
                    if (i > 0) {
                        prev = res.get(i - 1);
                    }
                    else {
                        prev = null;
                    }

                    Logger.d(TAG,"out = null? " + (out == null)
                            + " "
                            + dateFormat.format(new Date(out.getTimestamp())) + " ---> " + out.getSleepState());

                    switch (out.getSleepState()) {
                        case GOTO_SLEEP:
                            // Each GOTO_SLEEP starts a fresh summary and segment list, so only the
                            // last onset in the list and what follows it are reported.
                            summary = new SleepSummary();
                            segments = new ArrayList<>();
                            summary.setSleepTime(out.getTimestamp());
                            segments.add(new SleepSegment(out.getTimestamp(), SleepSegment.SleepState.BSSleepStateGotoSleep));
                            break;
                        case WAKEUP:

                            if (summary == null)
                                break;

                            // A later WAKEUP overwrites this, so the last wake-up after the onset
                            // wins.
                            summary.setWakeTime(out.getTimestamp());

                            // The final interval before waking is credited to whichever state
                            // preceded it.
                            if (prev.getSleepState() == SleepEventType.LOW_SLEEP) {
                                summary.setLightSleepDuration(summary.getLightSleepDuration() + out.getTimestamp() - prev.getTimestamp());
                            }
                            else if (prev.getSleepState() == SleepEventType.DEEP_SLEEP) {
                                summary.setDeepSleepDuration(summary.getDeepSleepDuration() + out.getTimestamp() - prev.getTimestamp());
                            }
                            else if (prev.getSleepState() == SleepEventType.NIGHT_MOVE) {
                                summary.setNightMoveDuration(summary.getNightWakeDuration() + out.getTimestamp() - prev.getTimestamp());
                            }

                            segments.add(new SleepSegment(out.getTimestamp(), SleepSegment.SleepState.BSSleepStateGetUp));

                            break;
                        case LOW_SLEEP:
                            // 浅睡时长
                            if (summary == null)
                                break;

                            // With the previous label at 1,000,000 ms and this one at 1,120,000
                            // ms, 120,000 ms are added to light sleep.
                            summary.setLightSleepDuration(summary.getLightSleepDuration() + out.getTimestamp() - prev.getTimestamp());
                            segments.add(new SleepSegment(out.getTimestamp(), SleepSegment.SleepState.BSSleepStateLightSleep));
                            break;
                        case DEEP_SLEEP:
                            //深睡时长
                            if (summary == null)
                                break;

                            summary.setDeepSleepDuration(summary.getDeepSleepDuration() + out.getTimestamp() - prev.getTimestamp());
                            segments.add(new SleepSegment(out.getTimestamp(), SleepSegment.SleepState.BSSleepStateDeepSleep));
                            break;
                        case NIGHT_MOVE:
                            // 起夜时长
                            if (summary == null)
                                break;

                            summary.setNightMoveDuration(summary.getNightWakeDuration() + out.getTimestamp() - prev.getTimestamp());
                            // Night moves are reported as BSSleepStateWakeup segments.
                            segments.add(new SleepSegment(out.getTimestamp(), SleepSegment.SleepState.BSSleepStateWakeup));
                            break;
                        default:
                            break;
                    }
                }

                // The segments are attached only when returning, and the log shows durations in
                // whole minutes by dividing by 1000 and then 60.
                if (summary != null && summary.getWakeTime() > 0) {
                    Logger.info(TAG, String.format(
                            "\n入睡：%s\n起床：%s\n浅睡：%d\n深睡：%d\n起夜：%d\n",
                            dateFormat.format(new Date(summary.getSleepTime())),
                            dateFormat.format(new Date(summary.getWakeTime())),
                            summary.getLightSleepDuration() / 1000 / 60,
                            summary.getDeepSleepDuration() / 1000 / 60,
                            summary.getNightWakeDuration() / 1000 / 60
                            ));
                    summary.setStates(segments);
                    return summary;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after an exception or when no onset with a wake time was found; null or
            // empty input skips straight to returning null.
            Logger.d(TAG, "getSleepAlgoData--->data error--111111");
            summary = null;
        }

        return  summary;
    }
}
