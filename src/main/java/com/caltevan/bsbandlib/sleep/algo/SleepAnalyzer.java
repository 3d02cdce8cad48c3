/*
 * Turns a time-ordered stream of activity samples into a list of sleep event records and relabels
 * earlier records as later samples confirm sleep onset, wake-up or removal of the band.
 * processSample runs a state machine with its own thresholds for each of three algorithm versions.
 * On quiet samples it calls processSampleAt, which detects long off-wrist runs and calls
 * onEpochEnd to turn the night since the last sleep onset into off-wrist records. On strong
 * movement it calls onEpochStart, which can cancel a sleep onset that came too early. All methods
 * share the inherited counters, the current state, a three-sample window and sleepEndIndex, the
 * index of the record labelled as sleep onset, where 0 means none. Samples must arrive in time
 * order after resetState, and extractEvents comes last because it closes a sleep still open at the
 * end.
 */
package com.caltevan.bsbandlib.sleep.algo;

import com.caltevan.bsbandlib.sdk.TimedRecord;
import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepEventType;
import com.caltevan.bsbandlib.sleep.TimeUtil;
import com.caltevan.bsbandlib.support.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠分析器
 */
public final class SleepAnalyzer extends SleepAlgorithm {
    private static SleepAnalyzer cachedInstance = null;

    /**
     * Log tag used by finishAnalysis; getSimpleName gives the bare class name without the package.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * Private, so instances come only from newInstance; resetState runs here so the record list
     * exists before the first sample.
     */
    private SleepAnalyzer() {
        super();
        resetState();
    }

    /**
     * 创建一个新的分析器
     */
    static SleepAnalyzer newInstance() {
        // Each call builds a separate analyzer with its own record list and counters, so two
        // streams never share state.
        return new SleepAnalyzer();
    }

    /**
     * Returns the analyzer to awake with no sleep onset, no off-wrist flag, no wake-up placed and
     * all counters at zero. The list is cleared in place rather than replaced, so a list handed
     * out earlier by extractEvents is emptied as well.
     */
    @Override
    protected void resetState() {
        if (this.events == null) {
            this.events = new ArrayList<SleepEventRecord>();
        } else {
            this.events.clear();
        }
        this.currentState = SleepEventType.WAKE_S;
        this.epochIndex = 0;
        this.stillEpochCount = 0;
        this.deepEpochCount = 0;
        this.lightEpochCount = 0;
        this.nightEpochCount = 0;
        this.moveEpochCount = 0;
        // Zero here means no sleep onset is recorded, which makes onEpochStart, onEpochEnd and
        // initAlgorithm return early.
        this.sleepEndIndex = 0;
        this.wakeCount = 0;
        this.inSleep = false;
        this.wakeStreak = 0;
    }

    /**
     * Handles one sample. The branch for the given version derives the hour and skips 13:00 to
     * 18:59. While inSleep is set it only logs off-wrist or awake. Otherwise it runs the off-wrist
     * check, the strong-movement check and the state machine, appends a record and may relabel
     * earlier ones. A version that matches none of the three branches leaves everything untouched.
     */
    @Override
    void processSample(TimedRecord sample, AlgoVersion version) {
        int hour = 0;
        // eventRe collects the type the state machine chooses for this sample; it is appended
        // after the switch.
        SleepEventType eventRe = null;
        SleepEventRecord er = null;

        if (version == AlgoVersion.VCOMB_2_AIX) {
            hour = TimeUtil.getHourOfDay(sample.getTimestamp());
            // wakeCount holds the hour of the latest sample, set even when the sample is skipped
            // below; initAlgorithm reads it to decide whether the stream ended in the morning.
            this.wakeCount = hour;
            // 只处理19点之后到12点之前的数据
            if (hour > 12 && hour < 19) {
                return;
            }

            // inSleep is set by onEpochEnd after an off-wrist run in the small hours. While it
            // holds, samples bypass the window, the counters and the state machine.
            if (inSleep) {
                SleepEventType eventR;
                // Below 1000 the band still counts as off the wrist. At 1000 or more the sample
                // counts as activity: it is logged awake and inSleep ends, so the next sample goes
                // through the state machine again.
                if (sample.getQuantity() < 1000) {
                    eventR = SleepEventType.NO_WEAR;
                } else {
                    eventR = SleepEventType.WAKE_S;
                    this.currentState = SleepEventType.WAKE_S;
                    inSleep = false;
                }

                er = new SleepEventRecord(
                        sample.getTimestamp(), eventR);
                this.events.add(er);
            } else {
                // Shifts the three-sample window left so that index 2 holds the newest quantity.
                for (int i = 0; i < 2; i++) {
                    accelWindow[i] = accelWindow[i + 1];
                }
                accelWindow[2] = sample.getQuantity();
                int qty = sample.getQuantity();
                // Only quantities up to 100 feed the off-wrist counters. Any larger value zeroes
                // both runs, so processSampleAt only ever sees consecutive quiet samples.
                if (qty <= 100) {
                    processSampleAt(hour, sample, version);
                } else {
                    this.stillEpochCount = 0;
                    this.deepEpochCount = 0;
                }
                // A quantity of 1000 or more is strong movement. onEpochStart runs before the
                // switch because it may reset currentState to awake, which changes which case
                // handles this sample.
                if (qty >= 1000) {
                    onEpochStart(hour, version);
                }
                switch (this.currentState) {
                    case WAKE_S:
                        // 白天保持清醒，夜间启用监测。
                        if (hour >= 6 && hour <= 19) {
                            eventRe = SleepEventType.WAKE_S;
                        } else {
                            // The daytime test includes hour 19, so sleep candidates start only
                            // from 20:00 or before 06:00. epochIndex counts samples since the
                            // first candidate. A quantity below 1000 opens the confirmation state,
                            // and lightEpochCount starts counting quantities of 200 or less.
                            this.epochIndex++;
                            if (qty < 1000) {
                                eventRe = SleepEventType.WAKE_S;
                                this.currentState = SleepEventType.GOTO_SLEEP_ENSURE;
                                if (qty <= 200) {
                                    lightEpochCount++;
                                } else {
                                    lightEpochCount = 0;
                                }
                            } else {
                                // A strong sample while awake discards the candidate count so
                                // confirmation starts fresh next time.
                                epochIndex = 0;
                                eventRe = SleepEventType.WAKE_S;
                            }
                        }
                        break;
                    case LOW_SLEEP:
                        // At 1000 or more, a sample between 06:00 and 18:59 is a wake-up. Because
                        // the afternoon is skipped, that window is in practice 06:00 to 12:59. At
                        // night the sample is logged as NIGHT_MOVE and the state stays LOW_SLEEP.
                        if (qty >= 1000) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                eventRe = SleepEventType.NIGHT_MOVE;
                            }
                        } else if (qty >= 200) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                        } else {
                            epochIndex++;
                            if (epochIndex > 3) {
                                eventRe = SleepEventType.DEEP_SLEEP;
                                this.currentState = SleepEventType.DEEP_SLEEP;
                            } else {
                                eventRe = SleepEventType.LOW_SLEEP;
                            }
                        }
                        break;
                    case DEEP_SLEEP:
                        // Deep sleep falls back to LOW_SLEEP on a single sample of 200 to 999. It
                        // ends only on 1000 or more in the morning hours.
                        if (qty >= 1000) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                eventRe = SleepEventType.NIGHT_MOVE;
                            }
                        } else if (qty >= 200) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                            this.currentState = SleepEventType.LOW_SLEEP;
                        } else {
                            epochIndex = 0;
                            eventRe = SleepEventType.DEEP_SLEEP;
                        }
                        break;
                    case NO_WEAR:
                        // The off-wrist state ends on the first sample above 100 and returns
                        // straight to awake, without going through sleep confirmation.
                        if (qty <= 100) {
                            eventRe = SleepEventType.NO_WEAR;
                        } else {
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    case GOTO_SLEEP_ENSURE:
                        // Confirmation phase. Each sample below 1000 extends epochIndex, and
                        // lightEpochCount counts consecutive quantities of 200 or less. One sample
                        // of 1000 or more clears both counters and returns to awake.
                        if (qty < 1000) {
                            epochIndex++;
                            if (qty <= 200) {
                                lightEpochCount++;
                            } else {
                                lightEpochCount = 0;
                            }
                            // Five consecutive quiet samples confirm sleep. This sample's record
                            // is appended here and the method returns early, so no second record
                            // is appended after the switch.
                            if (lightEpochCount >= 5) {
                                er = new SleepEventRecord(
                                        sample.getTimestamp(), SleepEventType.LOW_SLEEP);
                                this.events.add(er);
                                // 回溯确认入睡前的记录
                                int startIndex = 0;
                                int count = 0;
                                // The last epochIndex records run from the first candidate sample
                                // to this one. If the list is shorter than that, the window starts
                                // at 0.
                                if (this.events.size() >= this.epochIndex) {
                                    startIndex = this.events.size() - this.epochIndex;
                                } else {
                                    startIndex = 0;
                                }
                                if (startIndex >= 0) {
                                    count = this.epochIndex;
                                } else {
                                    count = startIndex;
                                    startIndex = 0;
                                }
                                // 设置各个值
                                if (count > 0) {
                                    // Example: 20 records and epochIndex 7 give startIndex 13.
                                    // Records 13 to 15 become WAKE_S, 16 becomes GOTO_SLEEP and is
                                    // stored in sleepEndIndex, and 17 to 19 become LOW_SLEEP.
                                    for (int i = 0, j = startIndex; i < count; i++, j++) {
                                        // 前3条为准备期，第4条标为入睡
                                        if (i == 3) {
                                            this.events.get(j).setEventType(
                                                    SleepEventType.GOTO_SLEEP);
                                            sleepEndIndex = j;
                                        } else if (i < 3) {
                                            this.events.get(j).setEventType(
                                                    SleepEventType.WAKE_S);
                                        } else {
                                            this.events.get(j).setEventType(
                                                    SleepEventType.LOW_SLEEP);

                                        }
                                    }
                                }
                                // 入睡点之后的低活动量记录标为深睡
                                int idx = 0;
                                int number = 0;
                                // The last lightEpochCount records, which are the quiet run
                                // itself, become DEEP_SLEEP. The range is clipped so it starts
                                // after the onset record.
                                if (this.events.size() >= lightEpochCount) {
                                    idx = this.events.size() - lightEpochCount;
                                    number = lightEpochCount;
                                } else {
                                    number = this.events.size();
                                }

                                // Continuing the example with lightEpochCount 5: idx 15 does not
                                // lie past the onset at 16, so number drops from 5 to 3 and idx
                                // moves to 17. Records 17 to 19 become DEEP_SLEEP, and 16 keeps
                                // GOTO_SLEEP.
                                if (idx <= sleepEndIndex) {
                                    number -= (sleepEndIndex - idx + 1);
                                    idx = sleepEndIndex + 1;
                                }

                                if (number > 0) {
                                    for (int i = 0; i < number; i++) {
                                        this.events.get(idx + i).setEventType(
                                                SleepEventType.DEEP_SLEEP);
                                    }
                                }
                                // epochIndex is cleared so that it can serve again as the
                                // quiet-run counter of the sleep states.
                                this.epochIndex = 0;
                                currentState = SleepEventType.DEEP_SLEEP;
                                return;
                            } else {
                                // The quiet run is still too short, so the sample is logged awake
                                // for now; the backtrack above relabels it if sleep is confirmed
                                // later.
                                eventRe = SleepEventType.WAKE_S;
                            }
                        } else {
                            epochIndex = 0;
                            lightEpochCount = 0;
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    default:
                        break;
                }
                // The record for this sample, carrying the type the state machine chose.
                er = new SleepEventRecord(
                        sample.getTimestamp(), eventRe);
                this.events.add(er);
                // 起床时，最近3条记录中第一条标为起床，其余标为清醒
                if (eventRe == SleepEventType.WAKEUP) {
                    // moveEpochCount marks that a wake-up was placed. While it is nonzero,
                    // onEpochEnd does nothing for this version, until onEpochStart or resetState
                    // clears it.
                    this.moveEpochCount = 1;
                    int startIndex = 0;
                    int number = 0;
                    // Example: with 10 records, record 7 becomes WAKEUP and records 8 and 9 become
                    // WAKE_S, which moves the wake-up point two samples back. With fewer than
                    // three records, all of them are used.
                    if (this.events.size() >= 3) {
                        startIndex = this.events.size() - 3;
                        number = 3;
                    } else {
                        startIndex = 0;
                        number = this.events.size();
                    }
                    if (number > 0) {
                        for (int i = 0; i < number; i++) {
                            if (i != 0) {
                                this.events.get(startIndex + i).setEventType(SleepEventType.WAKE_S);
                            } else {
                                this.events.get(startIndex + i).setEventType(SleepEventType.WAKEUP);
                            }
                        }
                    }
                }
            }
        } else if (version == AlgoVersion.VCOMB_3_AIX) {
            // Same flow as the first version with its own thresholds: off-wrist exit and strong
            // movement at 2000, off-wrist candidates up to 128, sleep candidates below 500, and
            // wake-up or night movement at 900. The onset backtrack and the wake-up relabel
            // differ.
            hour = TimeUtil.getHourOfDay(sample.getTimestamp());
            this.wakeCount = hour;
            // 只处理19点之后到12点之前的数据
            if (hour > 12 && hour < 19) {
                return;
            }

            if (inSleep) {
                SleepEventType eventR;
                if (sample.getQuantity() < 2000) {
                    eventR = SleepEventType.NO_WEAR;
                } else {
                    eventR = SleepEventType.WAKE_S;
                    this.currentState = SleepEventType.WAKE_S;
                    inSleep = false;
                }

                er = new SleepEventRecord(
                        sample.getTimestamp(), eventR);
                this.events.add(er);
            } else {
                for (int i = 0; i < 2; i++) {
                    accelWindow[i] = accelWindow[i + 1];
                }
                accelWindow[2] = sample.getQuantity();
                int qty = sample.getQuantity();
                if (qty <= 128) {
                    processSampleAt(hour, sample, version);
                } else {
                    this.stillEpochCount = 0;
                    this.deepEpochCount = 0;
                }

                if (qty >= 2000) {
                    onEpochStart(hour, version);
                }

                switch (this.currentState) {
                    case WAKE_S:
                        // 白天保持清醒，夜间启用监测。
                        if (hour >= 6 && hour <= 19) {
                            eventRe = SleepEventType.WAKE_S;
                        } else {
                            this.epochIndex++;
                            // Night samples below 500 start confirmation; a quiet sample is still
                            // 200 or less in this version.
                            if (qty < 500) {
                                eventRe = SleepEventType.WAKE_S;
                                this.currentState = SleepEventType.GOTO_SLEEP_ENSURE;
                                if (qty <= 200) {
                                    lightEpochCount++;
                                } else {
                                    lightEpochCount = 0;
                                }
                            } else {
                                epochIndex = 0;
                                eventRe = SleepEventType.WAKE_S;
                            }
                        }
                        break;
                    case LOW_SLEEP:
                        if (qty >= 900) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                eventRe = SleepEventType.NIGHT_MOVE;
                            }
                        } else if (qty >= 200) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                        } else {
                            // As in the first version, the fourth quiet sample in a row (below
                            // 200) moves light sleep to deep sleep.
                            epochIndex++;
                            if (epochIndex > 3) {
                                eventRe = SleepEventType.DEEP_SLEEP;
                                this.currentState = SleepEventType.DEEP_SLEEP;
                            } else {
                                eventRe = SleepEventType.LOW_SLEEP;
                            }
                        }
                        break;
                    case DEEP_SLEEP:
                        if (qty >= 900) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                eventRe = SleepEventType.NIGHT_MOVE;
                            }
                        } else if (qty >= 200) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                            this.currentState = SleepEventType.LOW_SLEEP;
                        } else {
                            epochIndex = 0;
                            eventRe = SleepEventType.DEEP_SLEEP;
                        }
                        break;
                    case NO_WEAR:
                        if (qty <= 128) {
                            eventRe = SleepEventType.NO_WEAR;
                        } else {
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    case GOTO_SLEEP_ENSURE:
                        if (qty < 500) {
                            epochIndex++;
                            if (qty <= 200) {
                                lightEpochCount++;
                            } else {
                                lightEpochCount = 0;
                            }
                            // Confirmation still needs five consecutive quiet samples.
                            if (lightEpochCount >= 5) {
                                er = new SleepEventRecord(
                                        sample.getTimestamp(), SleepEventType.LOW_SLEEP);
                                this.events.add(er);
                                // 回溯确认入睡前的记录
                                int startIndex = 0;
                                int count = 0;
                                // This window reaches one record further back than the epochIndex
                                // candidates, and that earlier record becomes the onset. When no
                                // record precedes the candidates (startIndex 0), count is 0 and
                                // nothing is relabelled.
                                if (this.events.size() >= this.epochIndex) {
                                    startIndex = this.events.size() - this.epochIndex;
                                } else {
                                    startIndex = 0;
                                }
                                if (startIndex >= 1) {
                                    count = this.epochIndex + 1;
                                    startIndex = startIndex - 1;
                                } else {
                                    count = startIndex;
                                    startIndex = 0;
                                }
                                // 设置各个值
                                if (count > 0) {
                                    // Example: 20 records and epochIndex 7 give startIndex 13,
                                    // which moves to 12 with count 8. Record 12 becomes GOTO_SLEEP
                                    // (sleepEndIndex 12), and 13 to 19 become LOW_SLEEP.
                                    for (int i = 0, j = startIndex; i < count; i++, j++) {
                                        // 第一条标为入睡，其余标为浅睡
                                        if (i == 0) {
                                            this.events.get(j).setEventType(
                                                    SleepEventType.GOTO_SLEEP);
                                            sleepEndIndex = j;
                                        } else {
                                            this.events.get(j).setEventType(
                                                    SleepEventType.LOW_SLEEP);

                                        }
                                    }
                                }
                                // 最近的低活动量记录标为深睡
                                int idx = 0;
                                int number = 0;
                                // Here the deep range is not clipped at the onset. With
                                // lightEpochCount 5 and 20 records, records 15 to 19 become
                                // DEEP_SLEEP.
                                if (this.events.size() >= lightEpochCount) {
                                    idx = this.events.size() - lightEpochCount;
                                    number = lightEpochCount;
                                } else {
                                    number = this.events.size();
                                }
                                if (number > 0) {
                                    for (int i = 0; i < number; i++) {
                                        this.events.get(idx + i).setEventType(
                                                SleepEventType.DEEP_SLEEP);
                                    }
                                }
                                this.epochIndex = 0;
                                currentState = SleepEventType.DEEP_SLEEP;
                                return;
                            } else {
                                eventRe = SleepEventType.WAKE_S;
                            }
                        } else {
                            epochIndex = 0;
                            lightEpochCount = 0;
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    default:
                        break;
                }

                er = new SleepEventRecord(
                        sample.getTimestamp(), eventRe);
                this.events.add(er);

                // 起床时，最近3条记录中第一条标为起床，其余标为清醒
                if (eventRe == SleepEventType.WAKEUP) {
                    this.moveEpochCount = 1;
                }

                // The flag is set and cleared within this call, so each WAKEUP record triggers
                // exactly one relabel of the last three records, and moveEpochCount is 0 again
                // afterwards.
                if (1 == this.moveEpochCount) {
                    int startIndex = 0;
                    int number = 0;
                    if (this.events.size() >= 3) {
                        startIndex = this.events.size() - 3;
                        number = 3;
                    } else {
                        startIndex = 0;
                        number = this.events.size();
                    }
                    if (number > 0) {
                        for (int i = 0; i < number; i++) {
                            if (i != 0) {
                                this.events.get(startIndex + i).setEventType(SleepEventType.WAKE_S);
                            } else {
                                this.events.get(startIndex + i).setEventType(SleepEventType.WAKEUP);
                            }
                        }
                    }
                    moveEpochCount = 0;
                }
            }
        } else if (version == AlgoVersion.VCOMB_NEW_V001) {
            // This version classifies on a three-sample moving average instead of the raw
            // quantity. Its thresholds apply to that average: off-wrist exit and strong movement
            // at 360, off-wrist candidates up to 25, sleep candidates below 180, wake-up at 200
            // and night movement at 280.
            hour = TimeUtil.getHourOfDay(sample.getTimestamp());
            this.wakeCount = hour;
            // 只处理19点之后到12点之前的数据
            if (hour > 12 && hour < 19) {
                return;
            }
            // The window is updated before the inSleep check, so it stays current even while every
            // sample is being logged as off-wrist.
            for (int i = 0; i < 2; i++) {
                accelWindow[i] = accelWindow[i + 1];
            }
            accelWindow[2] = sample.getQuantity();
            // 取最近3个值的平均值
            int sum = 0;
            for (int i = 0; i < 3; i++) {
                sum += accelWindow[i];
            }
            // Integer division truncates: a window of 30, 60 and 121 sums to 211 and averages to
            // 70.
            sum /= 3;
            // The average is written into the sample, so processSampleAt, which reads getQuantity,
            // works on the averaged value rather than the raw one.
            sample.setQuantity(sum);
            if (inSleep) {
                SleepEventType eventR;
                // Leaving the off-wrist branch needs an average of 360 or more.
                if (sample.getQuantity() < 360) {
                    eventR = SleepEventType.NO_WEAR;
                } else {
                    eventR = SleepEventType.WAKE_S;
                    this.currentState = SleepEventType.WAKE_S;
                    inSleep = false;
                }

                er = new SleepEventRecord(
                        sample.getTimestamp(), eventR);
                this.events.add(er);
            } else {
                int qty = sum;
                if (qty <= 25) {
                    processSampleAt(hour, sample, version);
                } else {
                    this.stillEpochCount = 0;
                    this.deepEpochCount = 0;
                }

                if (qty >= 360) {
                    onEpochStart(hour, version);
                }

                switch (this.currentState) {
                    case WAKE_S:
                        // 白天保持清醒，夜间启用监测。
                        if (hour >= 6 && hour <= 19) {
                            eventRe = SleepEventType.WAKE_S;
                        } else {
                            this.epochIndex++;
                            // Averages below 180 start confirmation, and only averages of 25 or
                            // less count toward the quiet run.
                            if (qty < 180) {
                                eventRe = SleepEventType.WAKE_S;
                                this.currentState = SleepEventType.GOTO_SLEEP_ENSURE;
                                if (qty <= 25) {
                                    lightEpochCount++;
                                } else {
                                    lightEpochCount = 0;
                                }
                            } else {
                                epochIndex = 0;
                                eventRe = SleepEventType.WAKE_S;
                            }
                        }
                        break;
                    case LOW_SLEEP:
                        // From 200 upward, a morning sample is a wake-up. At night only 280 or
                        // more is logged as NIGHT_MOVE; 200 to 279 stays LOW_SLEEP.
                        if (qty >= 200) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                if (qty >= 280) {
                                    eventRe = SleepEventType.NIGHT_MOVE;
                                } else {
                                    eventRe = SleepEventType.LOW_SLEEP;
                                }
                            }
                        } else if (qty >= 25) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                        } else {
                            // Averages below 25 build the deep run; the fourth in a row moves to
                            // DEEP_SLEEP.
                            epochIndex++;
                            if (epochIndex > 3) {
                                eventRe = SleepEventType.DEEP_SLEEP;
                                this.currentState = SleepEventType.DEEP_SLEEP;
                            } else {
                                eventRe = SleepEventType.LOW_SLEEP;
                            }
                        }
                        break;
                    case DEEP_SLEEP:
                        if (qty >= 200) {
                            epochIndex = 0;
                            if (hour > 5 && hour < 19) {
                                eventRe = SleepEventType.WAKEUP;
                                this.currentState = SleepEventType.WAKE_S;
                            } else {
                                // In deep sleep, a night average of 280 or more logs NIGHT_MOVE
                                // and keeps DEEP_SLEEP. An average of 200 to 279 drops the state
                                // to LOW_SLEEP.
                                if (qty >= 280) {
                                    eventRe = SleepEventType.NIGHT_MOVE;
                                } else {
                                    eventRe = SleepEventType.LOW_SLEEP;
                                    this.currentState = SleepEventType.LOW_SLEEP;
                                }
                            }
                        } else if (qty >= 25) {
                            epochIndex = 0;
                            eventRe = SleepEventType.LOW_SLEEP;
                            this.currentState = SleepEventType.LOW_SLEEP;
                        } else {
                            epochIndex = 0;
                            eventRe = SleepEventType.DEEP_SLEEP;
                        }
                        break;
                    case NO_WEAR:
                        // Off-wrist ends only above 35, slightly above the 25 at which off-wrist
                        // counting starts.
                        if (qty <= 35) {
                            eventRe = SleepEventType.NO_WEAR;
                        } else {
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    case GOTO_SLEEP_ENSURE:
                        if (qty < 180) {
                            epochIndex++;
                            if (qty <= 25) {
                                lightEpochCount++;
                            } else {
                                lightEpochCount = 0;
                            }
                            // Three consecutive quiet averages confirm sleep in this version.
                            if (lightEpochCount >= 3) {
                                er = new SleepEventRecord(
                                        sample.getTimestamp(), SleepEventType.LOW_SLEEP);
                                this.events.add(er);
                                // 回溯确认入睡前的记录
                                int startIndex = 0;
                                int count = 0;
                                if (this.events.size() >= this.epochIndex) {
                                    startIndex = this.events.size() - this.epochIndex;
                                } else {
                                    startIndex = 0;
                                }
                                // One record before the candidates is included when one exists. If
                                // none exists, the window starts at 0 with count equal to
                                // epochIndex.
                                if (startIndex >= 1) {
                                    count = this.epochIndex + 1;
                                    startIndex = startIndex - 1;
                                } else {
                                    count = this.epochIndex;
                                    startIndex = 0;
                                }
                                // 设置各个值
                                if (count > 0) {
                                    // Example: 20 records and epochIndex 4 give startIndex 16,
                                    // which moves to 15 with count 5. Record 15 becomes WAKE_S, 16
                                    // becomes GOTO_SLEEP and is stored in sleepEndIndex, and 17 to
                                    // 19 become LOW_SLEEP.
                                    for (int i = 0, j = startIndex; i < count; i++, j++) {
                                        // 第一条为清醒，第二条标为入睡，其余标为浅睡
                                        if (i == 0) {
                                            this.events.get(j).setEventType(SleepEventType.WAKE_S);
                                        } else if (i == 1) {
                                            this.events.get(j).setEventType(SleepEventType.GOTO_SLEEP);
                                            sleepEndIndex = j;
                                        } else {
                                            this.events.get(j).setEventType(SleepEventType.LOW_SLEEP);

                                        }
                                    }
                                }
                                // 最近的低活动量记录标为深睡
                                int idx = 0;
                                int number = 0;
                                // The newest lightEpochCount minus one records become DEEP_SLEEP,
                                // so the oldest sample of the quiet run keeps its label. Example:
                                // 20 records and lightEpochCount 3 give idx 18 and number 2, which
                                // relabels 18 and 19.
                                if (this.events.size() >= lightEpochCount) {
                                    idx = this.events.size() - lightEpochCount + 1;
                                    number = lightEpochCount - 1;
                                } else {
                                    idx = 1;
                                    number = this.events.size() - 1;
                                }
                                if (number > 0) {
                                    for (int i = 0; i < number; i++) {
                                        this.events.get(idx + i).setEventType(
                                                SleepEventType.DEEP_SLEEP);
                                    }
                                }
                                this.epochIndex = 0;
                                currentState = SleepEventType.DEEP_SLEEP;
                                return;
                            } else {
                                eventRe = SleepEventType.WAKE_S;
                            }
                        } else {
                            epochIndex = 0;
                            lightEpochCount = 0;
                            eventRe = SleepEventType.WAKE_S;
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        break;
                    default:
                        break;
                }

                er = new SleepEventRecord(
                        sample.getTimestamp(), eventRe);
                this.events.add(er);

                if (eventRe == SleepEventType.WAKEUP) {
                    this.moveEpochCount = 1;
                }

                // Places the wake-up point before any run of NIGHT_MOVE records that directly
                // precedes the newest record, then relabels everything from there to the end.
                if (1 == this.moveEpochCount) {
                    // 跳过起床前连续的夜间活动记录
                    int index = 0;
                    int pos = 0;
                    while (((index = this.events.size() - 2 - pos) >= 0) &&
                            (this.events.get(index).getEventType() ==
                                    SleepEventType.NIGHT_MOVE)) {
                        pos++;
                    }
                    int startIndex = 0;
                    int number = 0;
                    // Example: 20 records with NIGHT_MOVE at 17 and 18 give pos 2, startIndex 14
                    // and number 5. The loop runs number plus one times over 14 to 19, so 14
                    // becomes the wake-up and 15 to 19 become WAKE_S, including the newest record.
                    if (this.events.size() > pos + 3) {
                        startIndex = this.events.size() - (pos + 3) - 1;
                        number = pos + 3;
                    } else {
                        startIndex = 0;
                        number = this.events.size();
                    }
                    if (number > 0) {
                        for (int i = 0; i < number + 1; i++) {
                            if (i != 0) {
                                this.events.get(startIndex + i).setEventType(SleepEventType.WAKE_S);
                            } else {
                                // wakeStreak limits the WAKEUP label to the first wake-up since
                                // resetState; later ones are labelled WAKE_S. processSampleAt and
                                // initAlgorithm check the same flag for this version.
                                if (this.wakeStreak == 0) {
                                    this.events.get(startIndex + i).setEventType(SleepEventType.WAKEUP);
                                    this.wakeStreak = 1;
                                } else {
                                    this.events.get(startIndex + i).setEventType(SleepEventType.WAKE_S);
                                }
                            }
                        }
                    }
                    moveEpochCount = 0;

                    // 入睡标记与起床标记相距不超过12条记录时，整段改为清醒
                    int tempCount = 0;
                    int sizeT = this.events.size();
                    int indexStart = 0;
                    int indexEnd = 0;
                    // The scan keeps the last GOTO_SLEEP before the first WAKEUP. indexStart stays
                    // 0 when no onset precedes the wake-up, and indexEnd stays 0 when no WAKEUP
                    // exists, which skips the check below.
                    for (int i = 0; i < sizeT; i++) {
                        if (this.events.get(i).getEventType() == SleepEventType.GOTO_SLEEP) {
                            indexStart = i;
                        } else if (this.events.get(i).getEventType() == SleepEventType.WAKEUP) {
                            indexEnd = i;
                            break;
                        }
                    }

                    if (indexEnd > indexStart) {
                        tempCount = indexEnd - indexStart;
                        // Example: an onset at 30 and a wake-up at 40 give tempCount 10, so the 11
                        // records from 30 to 40 become WAKE_S. wakeStreak stays 1, so no later
                        // wake-up receives the WAKEUP label.
                        if (tempCount <= 12) {
                            tempCount++;
                            for (int i = 0; i < tempCount; i++) {
                                this.events.get(indexStart + i).setEventType(SleepEventType.WAKE_S);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes an open sleep through initAlgorithm, then returns the analyzer's own list rather than
     * a copy. Later calls to processSample or resetState therefore change what the caller holds,
     * and calling this twice runs initAlgorithm twice.
     */
    @Override
    List<SleepEventRecord> extractEvents(AlgoVersion version) {
        initAlgorithm(version);
        return this.events;
    }

    /**
     * Reports only the version string; the analyzer's state is not read.
     */
    @Override
    String describeState(AlgoVersion version) {
        return version.getVersion();
    }

    /**
     * Writes the version and fixed descriptive lines to the log under tag; nothing in the analyzer
     * changes.
     */
    @Override
    void finishAnalysis(AlgoVersion version) {
        Logger.log(tag, "版本号：" + describeState(version));
        Logger.log(tag, "修改纪录：");
        Logger.log(tag, "1、增加未佩戴手环的判断规则， 引入更严格的判断机制， 与之前的判断机制并列使用；");
        Logger.log(tag, "2、增加检测到进入睡眠， 检测不到起床的处理机制；");
        Logger.log(tag, "3、早起判断如果有未带手环， 之前未带手环起始点判定为起床");
    }

    /**
     * Runs on strong movement, before the state machine handles the sample. If an onset is
     * recorded, strong movement in the evening relabels everything from the onset onward as awake
     * and clears sleep tracking. Just after midnight this happens only when the onset is recent,
     * and at other hours the onset stands.
     */
    @Override
    protected void onEpochStart(int timeHour, AlgoVersion version) {
        if (version == AlgoVersion.VCOMB_2_AIX) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            // From 19:00 on, every record from the onset to the end becomes WAKE_S, however long
            // the sleep has lasted.
            if (timeHour >= 19 && timeHour <= 24) {
                int count = this.events.size() - this.sleepEndIndex;
                for (int i = 0; i < count; i++) {
                    this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                }
                this.currentState = SleepEventType.WAKE_S;
                this.epochIndex = 0;
                this.lightEpochCount = 0;
                this.nightEpochCount = 0;
                this.moveEpochCount = 0;
                this.sleepEndIndex = 0;
            } else if (timeHour >= 0 && timeHour <= 1) {
                // Example: an onset at index 100 and 130 records at hour 0 give count 30, which is
                // at most 36, so records 100 to 129 become WAKE_S. With 140 records (count 40),
                // the sleep stands.
                int count = this.events.size() - this.sleepEndIndex;
                if (count <= 36) {
                    for (int i = 0; i < count; i++) {
                        this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                    }
                    this.currentState = SleepEventType.WAKE_S;
                    this.epochIndex = 0;
                    this.lightEpochCount = 0;
                    this.nightEpochCount = 0;
                    this.moveEpochCount = 0;
                    this.sleepEndIndex = 0;
                }
            }
        } else if (version == AlgoVersion.VCOMB_3_AIX) {
            // Same rules and limits as the first version.
            if (this.sleepEndIndex == 0) {
                return;
            }

            if (timeHour >= 19 && timeHour <= 24) {
                int count = this.events.size() - this.sleepEndIndex;
                for (int i = 0; i < count; i++) {
                    this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                }
                this.currentState = SleepEventType.WAKE_S;
                this.epochIndex = 0;
                this.lightEpochCount = 0;
                this.nightEpochCount = 0;
                this.moveEpochCount = 0;
                this.sleepEndIndex = 0;
            } else if (timeHour >= 0 && timeHour <= 1) {
                int count = this.events.size() - this.sleepEndIndex;
                if (count <= 36) {
                    for (int i = 0; i < count; i++) {
                        this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                    }
                    this.currentState = SleepEventType.WAKE_S;
                    this.epochIndex = 0;
                    this.lightEpochCount = 0;
                    this.nightEpochCount = 0;
                    this.moveEpochCount = 0;
                    this.sleepEndIndex = 0;
                }
            }
        } else if (version == AlgoVersion.VCOMB_NEW_V001) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            if (timeHour >= 19 && timeHour <= 24) {
                int count = this.events.size() - this.sleepEndIndex;
                for (int i = 0; i < count; i++) {
                    this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                }
                this.currentState = SleepEventType.WAKE_S;
                this.epochIndex = 0;
                this.lightEpochCount = 0;
                this.nightEpochCount = 0;
                this.moveEpochCount = 0;
                this.sleepEndIndex = 0;
            } else if (timeHour >= 0 && timeHour <= 0) {
                int count = this.events.size() - this.sleepEndIndex;
                if (count <= 54) {
                    for (int i = 0; i < count; i++) {
                        this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.WAKE_S);
                    }
                    this.currentState = SleepEventType.WAKE_S;
                    this.epochIndex = 0;
                    this.lightEpochCount = 0;
                    this.nightEpochCount = 0;
                    this.moveEpochCount = 0;
                    this.sleepEndIndex = 0;
                }
            }
        }
    }

    /**
     * Called by processSampleAt when the band seems to be off the wrist, before the off-wrist
     * record is appended. If an onset is recorded, every record from the onset onward becomes
     * NO_WEAR and sleep tracking is cleared. In the small hours inSleep is also set, so later
     * samples skip the state machine until strong activity returns.
     */
    @Override
    public void onEpochEnd(int timeHour, AlgoVersion version) {
        if (version == AlgoVersion.VCOMB_2_AIX) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            // After a wake-up has set moveEpochCount, this version leaves the records alone.
            if (this.moveEpochCount != 0) {
                return;
            }

            int count = this.events.size() - this.sleepEndIndex;
            for (int i = 0; i < count; i++) {
                this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.NO_WEAR);
            }
            this.currentState = SleepEventType.NO_WEAR;
            this.epochIndex = 0;
            this.lightEpochCount = 0;
            this.nightEpochCount = 0;
            this.moveEpochCount = 0;
            this.sleepEndIndex = 0;
            // Before 06:00, inSleep is set, which routes later samples to the off-wrist branch of
            // processSample.
            if (timeHour <= 5) {
                inSleep = true;
            }
        } else if (version == AlgoVersion.VCOMB_3_AIX) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            // This version has no moveEpochCount check, since processSample clears that flag
            // within each call.
            int count = this.events.size() - this.sleepEndIndex;
            for (int i = 0; i < count; i++) {
                this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.NO_WEAR);
            }
            this.currentState = SleepEventType.NO_WEAR;
            this.epochIndex = 0;
            this.lightEpochCount = 0;
            this.nightEpochCount = 0;
            this.moveEpochCount = 0;
            this.sleepEndIndex = 0;
            if (timeHour <= 5) {
                inSleep = true;
            }
        } else if (version == AlgoVersion.VCOMB_NEW_V001) {
            if (timeHour >= 6 && timeHour <= 12) {// 6点到12点之间不处理
                return;
            }

            // This check comes after the morning-hours return, so between 06:00 and 12:59 the
            // onset survives and processSampleAt can still use it to place a wake-up.
            if (this.sleepEndIndex == 0) {
                return;
            }

            int count = this.events.size() - this.sleepEndIndex;
            for (int i = 0; i < count; i++) {
                this.events.get(this.sleepEndIndex + i).setEventType(SleepEventType.NO_WEAR);
            }
            this.currentState = SleepEventType.NO_WEAR;
            this.epochIndex = 0;
            this.lightEpochCount = 0;
            this.nightEpochCount = 0;
            this.moveEpochCount = 0;
            this.sleepEndIndex = 0;
            // Only between 02:00 and 05:59 does this version set inSleep. An off-wrist run in the
            // evening or at hour 0 or 1 clears the sleep without setting it.
            if (timeHour >= 2 && timeHour <= 5) {
                inSleep = true;
            }
        }
    }

    /**
     * Off-wrist detector, called only for samples at or below the version's off-wrist threshold.
     * stillEpochCount counts such samples in a row, since processSample zeroes it on any higher
     * sample. deepEpochCount counts the nearly motionless ones. When either reaches its limit, the
     * run is relabelled NO_WEAR and the state switches to NO_WEAR.
     */
    @Override
    protected void processSampleAt(int timeHour, TimedRecord sample, AlgoVersion version) {
        if (version == AlgoVersion.VCOMB_2_AIX) {
            // 连续低活动量达到阈值时判定为未佩戴
            int startEntIndex;
            int countTemp;
            if (sample.getQuantity() <= 10) {
                this.deepEpochCount++;
            } else {
                this.deepEpochCount = 0;
            }

            this.stillEpochCount++;
            // Limits for this version: 27 quiet samples or 12 nearly motionless ones (10 or less)
            // in a row.
            if (this.stillEpochCount >= 27 || this.deepEpochCount >= 12) {
                // onEpochEnd runs first, so a sleep onset before the run is turned into NO_WEAR
                // from the onset onward.
                onEpochEnd(timeHour, version);
                SleepEventRecord er = new SleepEventRecord(
                        sample.getTimestamp(), SleepEventType.NO_WEAR);
                this.events.add(er);
                // The last stillEpochCount records, including the one just appended, form the
                // off-wrist run. Example: stillEpochCount 27 and 50 records give startEntIndex 23,
                // so records 23 to 49 become NO_WEAR.
                if (this.events.size() >= this.stillEpochCount) {
                    startEntIndex = this.events.size() - this.stillEpochCount;
                    countTemp = this.stillEpochCount;
                } else {
                    startEntIndex = 0;
                    countTemp = this.events.size();
                }
                int checkStart;
                int checkCount;
                if (startEntIndex >= 0) {
                    checkCount = 0;
                    checkStart = startEntIndex;
                } else {
                    checkCount = startEntIndex;
                    checkStart = 0;
                }
                SleepEventRecord type = null;
                if (checkCount > 0) {
                    for (int i = 0, j = checkStart; i < checkCount; i++, j++) {
                        type = this.events.get(j);
                        if (type.getEventType() != SleepEventType.NO_WEAR) {
                            type.setEventType(SleepEventType.WAKE_S);
                        }
                    }
                }
                for (int i = 0, j = startEntIndex; i < countTemp; i++, j++) {
                    this.events.get(j).setEventType(SleepEventType.NO_WEAR);
                }
                // The state machine then sees NO_WEAR later in the same call and logs off-wrist
                // until a sample rises above the off-wrist threshold.
                this.currentState = SleepEventType.NO_WEAR;
                this.stillEpochCount = 0;
                this.deepEpochCount = 0;
            }
        } else if (version == AlgoVersion.VCOMB_3_AIX) {
            int startEntIndex;
            int countTemp;
            if (sample.getQuantity() <= 10) {
                this.deepEpochCount++;
            } else {
                this.deepEpochCount = 0;
            }

            this.stillEpochCount++;
            // This version trips at 27 quiet samples or 5 nearly motionless samples in a row.
            if (this.stillEpochCount >= 27 || this.deepEpochCount >= 5) {
                onEpochEnd(timeHour, version);
                SleepEventRecord er = new SleepEventRecord(
                        sample.getTimestamp(), SleepEventType.NO_WEAR);
                this.events.add(er);
                if (this.events.size() >= this.stillEpochCount) {
                    startEntIndex = this.events.size() - this.stillEpochCount;
                    countTemp = this.stillEpochCount;
                } else {
                    startEntIndex = 0;
                    countTemp = this.events.size();
                }
                // 未佩戴区间前的一条记录改为清醒
                int checkStart;
                int checkCount;
                // Example: startEntIndex 23 turns record 22 into WAKE_S unless it is already
                // NO_WEAR. With startEntIndex 0 nothing precedes the run, and no record is
                // touched.
                if (startEntIndex >= 1) {
                    checkCount = 1;
                    checkStart = startEntIndex - 1;
                } else {
                    checkCount = startEntIndex;
                    checkStart = 0;
                }
                SleepEventRecord type = null;
                if (checkCount > 0) {
                    for (int i = 0, j = checkStart; i < checkCount; i++, j++) {
                        type = this.events.get(j);
                        if (type.getEventType() != SleepEventType.NO_WEAR) {
                            type.setEventType(SleepEventType.WAKE_S);
                        }
                    }
                }
                for (int i = 0, j = startEntIndex; i < countTemp; i++, j++) {
                    this.events.get(j).setEventType(SleepEventType.NO_WEAR);
                }
                this.currentState = SleepEventType.NO_WEAR;
                this.stillEpochCount = 0;
                this.deepEpochCount = 0;
            }
        } else if (version == AlgoVersion.VCOMB_NEW_V001) {
            int startEntIndex;
            int countTemp;
            if (sample.getQuantity() <= 32) {
                this.deepEpochCount++;
            } else {
                this.deepEpochCount = 0;
            }

            this.stillEpochCount++;
            // Limits here are 45 quiet averages or 100 averages of 32 or less in a row.
            if (this.stillEpochCount >= 45 || this.deepEpochCount >= 100) {
                onEpochEnd(timeHour, version);
                SleepEventRecord er = new SleepEventRecord(
                        sample.getTimestamp(), SleepEventType.NO_WEAR);
                this.events.add(er);
                if (this.events.size() >= this.stillEpochCount) {
                    startEntIndex = this.events.size() - this.stillEpochCount;
                    countTemp = this.stillEpochCount;
                } else {
                    startEntIndex = 0;
                    countTemp = this.events.size();
                }
                int checkStart;
                int checkCount;
                if (startEntIndex >= 1) {
                    checkCount = 1;
                    checkStart = startEntIndex - 1;
                } else {
                    checkCount = startEntIndex;
                    checkStart = 0;
                }
                SleepEventRecord type = null;
                if (checkCount > 0) {
                    if (timeHour >= 6 && timeHour <= 12) {// 6点到12点之间，未佩戴前一条记录标为起床
                        type = this.events.get(checkStart);
                        // The record just before the run becomes WAKEUP only if an onset is still
                        // recorded, the record is not already WAKE_S, and no wake-up has been
                        // placed yet. The onset can still be recorded here because onEpochEnd
                        // skips these hours in this version.
                        if ((this.sleepEndIndex != 0) && (type.getEventType() != SleepEventType.WAKE_S) && (this.wakeStreak == 0)) {
                            type.setEventType(SleepEventType.WAKEUP);
                            this.wakeStreak = 1;
                        }
                    } else {
                        // Outside the morning hours, the record before the run becomes WAKE_S
                        // unless it is already NO_WEAR.
                        for (int i = 0, j = checkStart; i < checkCount; i++, j++) {
                            type = this.events.get(j);
                            if (type.getEventType() != SleepEventType.NO_WEAR) {
                                type.setEventType(SleepEventType.WAKE_S);
                            }
                        }
                    }
                }
                for (int i = 0, j = startEntIndex; i < countTemp; i++, j++) {
                    this.events.get(j).setEventType(SleepEventType.NO_WEAR);
                }
                this.currentState = SleepEventType.NO_WEAR;
                this.stillEpochCount = 0;
                this.deepEpochCount = 0;
            }
        }
    }

    // 结束时仍处于睡眠中，则将最后一条记录标为起床
    @Override
    protected void initAlgorithm(AlgoVersion version) {
        // Finalizing runs only if an onset is recorded, the latest sample's hour (wakeCount) is 12
        // or earlier, and the state is still a sleep state. A stream that ends in the afternoon or
        // evening is left as it is.
        if (version == AlgoVersion.VCOMB_2_AIX) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            if (this.wakeCount > 12) {
                return;
            }

            if (this.currentState == SleepEventType.WAKE_S ||
                    this.currentState == SleepEventType.NO_WEAR ||
                    this.currentState == SleepEventType.WAKEUP) {
                return;
            }

            // Only the last record is relabelled, so the wake-up lands on the final sample.
            this.events.get(this.events.size() - 1).setEventType(SleepEventType.WAKEUP);
        } else if (version == AlgoVersion.VCOMB_3_AIX) {
            if (this.sleepEndIndex == 0) {
                return;
            }

            if (this.wakeCount > 12) {
                return;
            }

            if (this.currentState == SleepEventType.WAKE_S ||
                    this.currentState == SleepEventType.NO_WEAR ||
                    this.currentState == SleepEventType.WAKEUP) {
                return;
            }

            this.events.get(this.events.size() - 1).setEventType(SleepEventType.WAKEUP);
        } else if (version == AlgoVersion.VCOMB_NEW_V001) {
            // Same conditions as the first version, plus wakeStreak.
            if (this.sleepEndIndex == 0) {
                return;
            }

            if (this.wakeCount > 12) {
                return;
            }

            if (this.currentState == SleepEventType.WAKE_S ||
                    this.currentState == SleepEventType.NO_WEAR ||
                    this.currentState == SleepEventType.WAKEUP) {
                return;
            }

            SleepEventRecord type = this.events.get(this.events.size() - 1);
            // If a wake-up was already placed earlier, the last record keeps its label.
            if (this.wakeStreak == 0) {
                type.setEventType(SleepEventType.WAKEUP);
                this.wakeStreak = 1;
            }
        }
    }
}
