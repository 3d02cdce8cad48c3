/*
 * Turns a time-ordered stream of motion samples into one sleep label per sample, using a state
 * machine held in currentState (awake, confirming sleep, light, deep, not worn). Each
 * processSample call first smooths the sample's move scale over a sliding window, then runs the
 * not-worn detector and the state switch, and appends to the shared events list. Earlier entries
 * are then rewritten in place: the sleep onset is backfilled once enough quiet samples arrive, the
 * run before a wake-up is relabelled awake, and still stretches become NO_WEAR. sleepStartIndex
 * marks the onset so these corrections know where the night begins. getResults runs finishSession
 * and returns the same list, so samples must arrive in time order and reset is the only way to
 * start over.
 */
package com.caltevan.bsbandlib.sleep2;

import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepEventType;
import com.caltevan.bsbandlib.support.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DefaultSleepAlgorithm extends SleepAlgorithm {

    private final String tag = getClass().getSimpleName();

    /**
     * Sliding window of raw move scales; the newest value always goes into slot TWO_STEP.
     */
    private float[]  recentScores;
    /**
     * Shared run counter whose meaning depends on the state: samples since the sleep search began
     * in WAKE_S and GOTO_SLEEP_ENSURE, or consecutive deep-level samples in LOW_SLEEP.
     */
    private int      streakCount;
    /**
     * Consecutive samples at or below LIGHT_SCORE_MAX while confirming sleep; reaching
     * SLEEP_STREAK_LIMIT confirms the onset.
     */
    private int      lightStreak;
    /**
     * Consecutive samples at or below LIGHT_SCORE_MAX seen by checkNoWear; a higher score clears
     * it in processSample.
     */
    private int      stillCount;
    /**
     * attitudeCount counts consecutive low-score samples in attitude 07 or 08; attitude03Count
     * counts consecutive attitude 03 samples with a score of at most 1.
     */
    private int      attitudeCount;
    private int      attitude03Count;
    private int      pendingCount;
    /**
     * Index in events of the GOTO_SLEEP entry; 0 means no onset is recorded, and every path that
     * sets it stores a value of at least 1.
     */
    private int      sleepStartIndex;
    private boolean  pendingFlag;
    /**
     * Set when WAKEUP is produced; it is acted on and cleared within the same processSample call.
     */
    private boolean  wakeupPending;
    /**
     * Hour of the latest sample that reached processSample; finishSession reads it.
     */
    private int      currentHour;
    /**
     * Once true, the wake-up backfill, checkNoWear and finishSession stop writing WAKEUP labels;
     * only reset clears it.
     */
    private boolean  wakeupEmitted;

    private SleepEventType currentState;
    /**
     * Usually one entry per processed sample; a sample that trips checkNoWear adds an extra
     * NO_WEAR entry before the regular one.
     */
    private List<SleepEvent> events;

    /**
     * Construction goes through create, and the constructor runs reset so the list and counters
     * start empty.
     */
    private DefaultSleepAlgorithm() {
        reset();
    }

    static DefaultSleepAlgorithm create() {
        return new DefaultSleepAlgorithm();
    }

    /**
     * 初始化各类表、变量等
     */
    @Override
    protected void reset() {
        // A new list replaces the old one instead of clearing it, so a list returned earlier by
        // getResults keeps its contents.
        events = new ArrayList<>();

        // 最近3个数据的得分
        recentScores = new float[DefaultSleepAlgorithm.TWO_STEP + DefaultSleepAlgorithm.UNIT_STEP];
        // 当前睡眠状态
        currentState = SleepEventType.WAKE_S;
        // 睡眠状态累积计数
        streakCount = 0;
        // 静止状态累积计数
        stillCount = 0;
        // 姿态计数
        attitudeCount = attitude03Count = 0;
        // 低强度状态累积计数
        lightStreak = 0;
        pendingCount = 0;
        // 入睡点位置
        sleepStartIndex = 0;
        // 当前小时标识
        currentHour = 0;
        // 等待标志
        pendingFlag = wakeupPending = false;
        // 起床标志
        wakeupEmitted = false;
    }

    /**
     * 核心的算法部分
     * 将不同状态的判定分出来
     * @param sample
     */
    @Override
    void processSample(MotionSample sample) {

        // Each switch branch overwrites this; only the confirmed-onset path returns before it is
        // used.
        SleepEventType ret = SleepEventType.WAKE_S;
        // 当前时间
        final GregorianCalendar now = new GregorianCalendar();
        // Hours come from the default time zone, so whether a timestamp falls inside the
        // processing window depends on that setting; samples at hours 13 to 18 are skipped
        // entirely and add no entry.
        now.setTimeInMillis(sample.getTimestamp());
        int weekDay = now.get(Calendar.DAY_OF_WEEK);
        if (weekDay - 1 > 0) {
            weekDay = weekDay - 1;
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // 记录当前小时
        currentHour = hour;

        // 只处理晚上19点到中午12点的数据
        if (hour >=19 || hour <= 12) {
            // 取最近3个值的平均强度
            for (int j = 0; j < (DefaultSleepAlgorithm.TWO_STEP); j++) {
                // Shift the window left by UNIT_STEP so the oldest values drop out before the new
                // raw value is stored.
                recentScores[j] = recentScores[j+DefaultSleepAlgorithm.UNIT_STEP];
            }
            recentScores[DefaultSleepAlgorithm.TWO_STEP] = sample.getMoveScale();

            float score = 0.f;
            // Slots 0 to 2 are summed and divided by three even right after reset, so the
            // zero-filled slots lower the first scores; stored values 0, 30 and 60 give a score of
            // 30.
            for (int j = 0; j < 3; j++) {
                score = score + recentScores[j];
            }
            score = score / 3;
            // The smoothed score replaces the sample's own moveScale, while the window keeps the
            // raw value.
            sample.moveScale = score;

            // Only low scores feed the not-worn detectors; any higher score breaks all three of
            // their runs.
            if (score <= DefaultSleepAlgorithm.LIGHT_SCORE_MAX) {
                checkNoWear(hour, sample, score);
            } else {
                stillCount = 0;
                attitude03Count = attitudeCount = 0;
            }

            // 活动幅度很大时，检查是否需要复位当晚的睡眠数据
            if ((score >= DefaultSleepAlgorithm.HIGH_SCORE_LIMIT)
                    || (score >= DefaultSleepAlgorithm.ATTITUDE_SCORE_LIMIT
                    && ((sample.getAttitude() == MotionSample.AttitudeType.ATTI_01)
                    || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_02)
                    || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_07)
                    || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_08)
            )
            )
            ) {
                // Strong movement, or moderate movement in attitude 01, 02, 07 or 08, may discard
                // the night's labels; onEveningHour acts only within its own hour range and when
                // an onset is recorded.
                onEveningHour(hour);
            }

            switch (currentState) {
                case WAKE_S:
                    // Within the daytime hour range no sleep search starts, and the sample stays
                    // awake.
                    if ( (hour >= DefaultSleepAlgorithm.DAY_HOUR_START)
                            && (hour <= DefaultSleepAlgorithm.DAY_END_HOUR) ) {
                        ret = SleepEventType.WAKE_S;

                    } else {
                        // 当有运动时，开始算法统计
                        streakCount++;

                        // One score below WAKE_SCORE_THRESHOLD is enough to enter
                        // GOTO_SLEEP_ENSURE; the streak begun here later sizes the onset backfill.
                        if (score < DefaultSleepAlgorithm.WAKE_SCORE_THRESHOLD) {
                            ret = SleepEventType.WAKE_S;

                            currentState = SleepEventType.GOTO_SLEEP_ENSURE;

                            // 低强度计数，用于睡着的判断
                            if (score <= DefaultSleepAlgorithm.LIGHT_SCORE_MAX) {
                                lightStreak++;
                            } else {
                                lightStreak = 0;
                            }
                        }
                        // 重新积累
                        else {
                            streakCount = 0;
                            ret = SleepEventType.WAKE_S;
                        }
                    }
                    break;
                // SLEEP_SCORE_HIGH separates arousals from quiet samples; an arousal after
                // WAKE_HOUR_START and before DAY_END_HOUR ends the night, otherwise its strength
                // and attitude decide between NIGHT_MOVE and staying in light sleep.
                case LOW_SLEEP:
                    // 活动幅度变大
                    if (score >= DefaultSleepAlgorithm.SLEEP_SCORE_HIGH) {
                        // 重新统计
                        this.streakCount = 0;
                        // 到早上6点起床
                        if ( (hour > DefaultSleepAlgorithm.WAKE_HOUR_START)
                                && (hour < DefaultSleepAlgorithm.DAY_END_HOUR) ) {
                            ret = SleepEventType.WAKEUP;
                            // 重置为醒状态
                            this.currentState = SleepEventType.WAKE_S;
                        }
                        else if ( (score >= DefaultSleepAlgorithm.NIGHT_SCORE_THRESHOLD)
                                || ( (score >= DefaultSleepAlgorithm.SLEEP_SCORE_LOW)
                                && ((sample.getAttitude() == MotionSample.AttitudeType.ATTI_01)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_02)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_07)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_08))) )
                        {
                            // 起夜
                            ret = SleepEventType.NIGHT_MOVE;
                        }
                        else {
                            // 继续睡觉
                            ret = SleepEventType.LOW_SLEEP;
                        }
                    }
                    // 进入深睡
                    else if (score < DefaultSleepAlgorithm.DEEP_SCORE_MAX) {
                        // The count must exceed DEEP_STREAK_LIMIT, not just reach it; with a limit
                        // of 3, the fourth consecutive quiet sample is the first DEEP_SLEEP.
                        streakCount++;

                        if (streakCount > DefaultSleepAlgorithm.DEEP_STREAK_LIMIT) {
                            // 到达3次以上算深睡
                            ret = SleepEventType.DEEP_SLEEP;
                            // 重置为深睡状态
                            currentState = SleepEventType.DEEP_SLEEP;
                        } else {
                            // 3次前继续为浅睡
                            ret = SleepEventType.LOW_SLEEP;
                        }
                    }
                    // 继续浅睡
                    else {
                        // A score between the deep and arousal bands breaks the deep run, so it
                        // starts again from zero.
                        streakCount = 0;
                        ret = SleepEventType.LOW_SLEEP;
                    }
                    break;
                // Arousals are handled as in LOW_SLEEP, except that a mild one also drops the
                // state back to LOW_SLEEP; any score at or above DEEP_SCORE_MAX leaves deep sleep
                // at once, with no streak needed.
                case DEEP_SLEEP:
                    // 活动幅度变大
                    if ( (score >= DefaultSleepAlgorithm.SLEEP_SCORE_HIGH) ) {
                        // 重新统计
                        this.streakCount = 0;
                        // 到早上6点起床
                        if ( (hour > DefaultSleepAlgorithm.WAKE_HOUR_START)
                                && (hour < DefaultSleepAlgorithm.DAY_END_HOUR) ) {
                            ret = SleepEventType.WAKEUP;
                            // 重置为醒状态
                            currentState = SleepEventType.WAKE_S;
                        }
                        else if ( (score >= DefaultSleepAlgorithm.NIGHT_SCORE_THRESHOLD)
                                || ( (score >= DefaultSleepAlgorithm.SLEEP_SCORE_LOW)
                                && ((sample.getAttitude() == MotionSample.AttitudeType.ATTI_01)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_02)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_07)
                                || (sample.getAttitude() == MotionSample.AttitudeType.ATTI_08))) )
                        {
                            // 起夜
                            ret = SleepEventType.NIGHT_MOVE;
                        }
                        else {
                            // 继续睡觉
                            ret = SleepEventType.LOW_SLEEP;
                            currentState = SleepEventType.LOW_SLEEP;
                        }
                    }
                    // 活动幅度超过深睡上限
                    else if (score >= DefaultSleepAlgorithm.DEEP_SCORE_MAX) {
                        streakCount = 0;

                        // 继续浅睡
                        ret = SleepEventType.LOW_SLEEP;
                        // 重置为浅睡状态
                        currentState = SleepEventType.LOW_SLEEP;
                    }
                    // 在深睡状态
                    else {
                        // Cleared so that a later return to LOW_SLEEP counts its deep run from
                        // zero.
                        streakCount = 0;

                        ret = SleepEventType.DEEP_SLEEP;
                    }
                    break;
                case NO_WEAR:
                    // NO_WEAR holds until the score exceeds WEAR_SCORE_LIMIT; the search for sleep
                    // then restarts from WAKE_S.
                    if (score <= DefaultSleepAlgorithm.WEAR_SCORE_LIMIT) {
                        ret = SleepEventType.NO_WEAR;
                    } else {
                        ret = SleepEventType.WAKE_S;
                        currentState = SleepEventType.WAKE_S;
                    }
                    break;
                case GOTO_SLEEP_ENSURE:
                    // A score of 180 or more, or attitude 01, 02, 07 or 08, cancels the pending
                    // onset and clears both streaks.
                    if ( (score < 180)
                            && (sample.getAttitude() != MotionSample.AttitudeType.ATTI_01)
                            && (sample.getAttitude() != MotionSample.AttitudeType.ATTI_02)
                            && (sample.getAttitude() != MotionSample.AttitudeType.ATTI_07)
                            && (sample.getAttitude() != MotionSample.AttitudeType.ATTI_08)) {
                        // 连续活动数据
                        streakCount++;

                        if (score <= DefaultSleepAlgorithm.LIGHT_SCORE_MAX) {
                            lightStreak++;
                        } else {
                            lightStreak = 0;
                        }

                        // 连续3个浅睡状态,确定为睡着
                        if (lightStreak >= DefaultSleepAlgorithm.SLEEP_STREAK_LIMIT) {

                            // With the onset confirmed, the current sample is appended here and
                            // the method returns early, skipping the common append and the wake-up
                            // handling.
                            SleepEvent item = new SleepEvent(sample.getTimestamp(), SleepEventType.LOW_SLEEP);
                            events.add(item);

                            // 校准入睡数据：头一个为醒，第二个为入睡点，其余为浅睡

                            int destIdx = 0;
                            int iCount = 0;
                            // The range starts at the first of the last streakCount entries and is
                            // then widened back by UNIT_STEP; with 10 entries and streakCount 4,
                            // destIdx becomes 6 - UNIT_STEP, so that entry is WAKE_S, the next is
                            // GOTO_SLEEP and the rest are LOW_SLEEP.
                            if (events.size() >= streakCount) {
                                // 入睡点位置记录
                                iCount = streakCount;
                                destIdx = events.size() - iCount;
                            } else {
                                // 入睡点位置记录
                                iCount = streakCount;
                                destIdx = 0;
                            }

                            // 再增加一个数据量为入睡前的醒点
                            if (destIdx >= DefaultSleepAlgorithm.UNIT_STEP) {
                                destIdx = destIdx - DefaultSleepAlgorithm.UNIT_STEP;
                                iCount = iCount + DefaultSleepAlgorithm.UNIT_STEP;
                            }

                            if (iCount > 0) {
                                for (int j = 0; j < iCount; j++) {
                                    // 浅睡覆盖
                                    if (j == 0) {
                                        events.get(destIdx + j).setSleepState(SleepEventType.WAKE_S);
                                    } else if (j == 1) {
                                        events.get(destIdx + j).setSleepState(SleepEventType.GOTO_SLEEP);

                                        // 记录入睡点,用于后面的覆盖醒和起夜数据
                                        sleepStartIndex = destIdx + j;
                                    } else {
                                        events.get(destIdx + j).setSleepState(SleepEventType.LOW_SLEEP);
                                    }
                                }
                            }

                            // 最近的低强度数据改为深睡
                            destIdx = 0;
                            iCount = 0;
                            // The newest lightStreak - 1 entries, including the one just appended,
                            // become DEEP_SLEEP and overwrite labels set just above; with 10
                            // entries and lightStreak 3, indexes 8 and 9 change.
                            if (events.size() >= (lightStreak)) {
                                destIdx = events.size() - (lightStreak) + 1;
                                iCount = (lightStreak) - 1;
                            } else {
                                iCount = events.size() - 1;
                                destIdx = 1;
                            }

                            if (iCount > 0) {
                                for (int j = 0; j < iCount; j++) {
                                    // 深睡数据用深睡覆盖
                                    events.get(destIdx + j).setSleepState(SleepEventType.DEEP_SLEEP);
                                }
                            }

                            // 重置累计次数
                            streakCount = 0;
                            // 状态跳到深睡
                            currentState = SleepEventType.DEEP_SLEEP;
                            return;
                        }
                        // 状态补报
                        else {
                            // Unconfirmed samples stay awake for now; the onset backfill relabels
                            // them once sleep is confirmed.
                            ret = SleepEventType.WAKE_S;
                        }
                    }
                    // 状态重置为醒
                    else {
                        streakCount = 0;
                        lightStreak = 0;
                        ret = SleepEventType.WAKE_S;
                        currentState = SleepEventType.WAKE_S;
                    }
                    break;
            }

            SleepEvent item = new SleepEvent(sample.getTimestamp(), ret);
            events.add(item);

            // 起床前等待处理
            if (ret == SleepEventType.WAKEUP) {
                // This flag drives the block below in the same call, which clears it again, so it
                // never carries over between samples.
                wakeupPending = true;
            }

            if (true == this.wakeupPending) {
                // 统计起床前连续的起夜数量
                int numberE = 0;
                // Walks back from the entry before the newest and counts consecutive NIGHT_MOVE
                // entries; each increment moves k one step further back, and the first other label
                // stops the walk.
                for ( int k = events.size() - 2 - numberE;
                      k >= 0;
                      k = events.size() - 2 - numberE) {
                    // 记录夜间醒的数量
                    if (events.get(k).getSleepState() == SleepEventType.NIGHT_MOVE) {
                        numberE++;
                    } else {
                        break;
                    }
                }

                // 数组获取起始位置
                int destIdx = 0;
                int iCount = 0;
                // The awake range covers the night moves plus three samples and starts one entry
                // further back; with 20 entries and two night moves, destIdx is 14 and iCount +
                // UNIT_STEP entries from there are relabelled, the first becoming WAKEUP unless
                // one was already written.
                if (events.size() > (numberE + 3)) {
                    // 起床前的数据补正为醒
                    iCount = (numberE + 3);
                    destIdx = events.size() - iCount - 1;
                } else {
                    // 起床前的数据补正为醒
                    iCount = events.size();
                    destIdx = 0;
                }

                // 数据
                if (iCount > 0) {
                    for (int j = 0; j < iCount + DefaultSleepAlgorithm.UNIT_STEP; j++) {
                        SleepEvent it = events.get(destIdx + j);
                        if (j == 0) {
                            if(wakeupEmitted == false) {
                                it.setSleepState(SleepEventType.WAKEUP);
                                wakeupEmitted = true;
                            }
                            else {
                                it.setSleepState(SleepEventType.WAKE_S);
                            }
                        } else {
                            it.setSleepState(SleepEventType.WAKE_S);
                        }
                    }
                }

                // 复位
                wakeupPending = false;

                // 查找入睡点和起床点
                int iWakeIdx = 0;
                int iBegIdx = 0;
                int iIdx = 0;
                int iSleepIdx = 0;
                int size = events.size();
                for (; iBegIdx < size; ) {
                    // iWakeIdx stays 0, so iIdx follows iBegIdx; the scan stops at the first
                    // WAKEUP in the whole list and keeps the latest GOTO_SLEEP seen before it.
                    iIdx = iWakeIdx + iBegIdx;

                    SleepEvent evt = events.get(iIdx);
                    if (evt.getSleepState() == SleepEventType.GOTO_SLEEP) {
                        iSleepIdx = iIdx;
                    }

                    if (evt.getSleepState() == SleepEventType.WAKEUP) {
                        break;
                    }

                    iBegIdx++;
                }
                // 未找到起床点
                if (iBegIdx >= size) {
                    // With no WAKEUP found, iIdx is set to 0 so the trim below cannot run.
                    iIdx = 0;
                }

                if (iIdx > iSleepIdx) {
                    // The span is counted inclusively; with onset 5 and wake-up 12, eight entries
                    // are relabelled awake when 7 is below MAX_SEGMENT_LENGTH.
                    if (iIdx - iSleepIdx < DefaultSleepAlgorithm.MAX_SEGMENT_LENGTH) { // 过短的睡眠自动删除
                        for (int i = 0, len = iIdx - iSleepIdx + 1; i < len; i++) {
                            SleepEvent evt = events.get(iSleepIdx + i);
                            evt.setSleepState(SleepEventType.WAKE_S);
                        }
                    }
                }
            }
        }
    }

    /**
     * finishSession runs on every call, and the returned list is the internal one, so later
     * processSample calls keep changing it.
     */
    @Override
    List<SleepEvent> getResults() {
        // 最后睡眠收尾
        finishSession();
        Logger.d(tag,"getAlgoResult--->_algoOutAry size = " + events.size());
        return events;
    }

    @Override
    String getVersionName(AlgoVersion version) {
        return version.getVersion();
    }

    @Override
    void logChangelog(AlgoVersion version) {
        Logger.verbose(tag,"版本号：" + getVersionName(version));
        Logger.verbose(tag,"修改纪录：");
        Logger.verbose(tag,"1、姿态3取消特殊判定，增加了姿态9，手环需要升级效果更好，不升级也可以兼容");
        Logger.verbose(tag,"2、每个时间戳的时间改为了2分钟");
        Logger.verbose(tag,"3、每个事件戳加入了手环的姿态信息");
    }

    /**
     * 晚上七点以后会复位数据，
     * 算法从是否睡觉开始重新弄
     * @param hour
     */
    @Override
    void onEveningHour(int hour) {
        // 覆盖掉入睡点以后的睡眠数据
        if (sleepStartIndex != 0 && hour >= DefaultSleepAlgorithm.NIGHT_HOUR_START
                && hour <= DefaultSleepAlgorithm.LAST_HOUR) {
            // Everything from the onset to the end becomes WAKE_S and the state machine restarts;
            // setting sleepStartIndex back to 0 makes further calls do nothing until a new onset
            // is found.
            int destIdx = sleepStartIndex;
            int iCount = events.size() - destIdx;
            for (int j = 0; j < iCount; j++) {
                SleepEvent outPutInfoTemp = events.get(destIdx + j);
                outPutInfoTemp.setSleepState(SleepEventType.WAKE_S);
            }

            // 清理状态
            currentState = SleepEventType.WAKE_S;
            streakCount = 0;
            lightStreak = 0;
            pendingCount = 0;
            wakeupPending = false;
            sleepStartIndex = 0;
        }
    }

    /**
     * 未佩戴时回溯入睡点以后的数据
     * @param hour
     */
    @Override
    void markNoWear(int hour) {
        // 把入睡点以后的数据全部填充为未佩戴
        int destIdx = sleepStartIndex;
        // Relabels from the onset to the end; with sleepStartIndex 0 this would cover the whole
        // list, so the caller checks for a recorded onset first.
        int iCount = events.size() - destIdx;
        for (int j = 0; j < iCount; j++) {
            // 数据内容
            SleepEvent evt = events.get(destIdx + j);
            evt.setSleepState(SleepEventType.NO_WEAR);
        }

        // processSample's switch then keeps producing NO_WEAR until the score rises above
        // WEAR_SCORE_LIMIT.
        currentState = SleepEventType.NO_WEAR;

        // 复位数据
        streakCount = 0;
        lightStreak = 0;
        pendingCount = 0;
        wakeupPending = false;
        sleepStartIndex = 0;
    }

    /**
     * 静止过久或姿态异常时认定为未佩戴，并修正之前的数据
     * @param hour
     * @param sample
     * @param score
     */
    @Override
    void checkNoWear(int hour, MotionSample sample, float score) {
        // 未佩戴状态记录
        stillCount++;
        if (sample.getAttitude() == MotionSample.AttitudeType.ATTI_07
                || sample.getAttitude() == MotionSample.AttitudeType.ATTI_08) {
            attitudeCount++;
        } else {
            attitudeCount = 0;
        }

        // The threshold is checked against the smoothed score, so only near-zero averages count
        // toward this run.
        if (sample.getAttitude() == MotionSample.AttitudeType.ATTI_03 && score <= 1) {
            attitude03Count++;
        } else {
            attitude03Count = 0;
        }

        // 达到未佩戴判定条件
        if (stillCount >= DefaultSleepAlgorithm.NO_WEAR_COUNT_LIMIT
                || attitudeCount >= DefaultSleepAlgorithm.ATTITUDE_COUNT_LIMIT
                || attitude03Count >= DefaultSleepAlgorithm.ATTI03_COUNT_LIMIT) {
            // A recorded night becomes NO_WEAR only when the still run covers almost all of it
            // (fewer than MAX_SEGMENT_LENGTH entries before it) or at hours up to EARLY_HOUR or
            // after DAY_HOUR_END; with 50 entries and stillCount 45, five entries precede the run.
            if (sleepStartIndex != 0 && ((events.size() > stillCount
                    && events.size() - stillCount < DefaultSleepAlgorithm.MAX_SEGMENT_LENGTH)
                    || hour <= DefaultSleepAlgorithm.EARLY_HOUR
                    || hour > DefaultSleepAlgorithm.DAY_HOUR_END)) {
                markNoWear(hour);
            }

            // The marker is appended now, and processSample still appends its own entry for the
            // same sample after its switch.
            SleepEvent outPutInfoTemp = new SleepEvent(sample.getTimestamp(), SleepEventType.NO_WEAR);
            events.add(outPutInfoTemp);

            int destIdx = 0;
            int iCount = 0;

            // Selects the last stillCount entries, counting the marker just added, as the start of
            // the still run.
            if (events.size() >= stillCount) {
                // 当前佩戴记录起始点
                // 目前补正的长度
                iCount = stillCount;
                destIdx = events.size() - iCount;
            } else {
                // 目前使用点的长度
                // 目前补正的长度
                iCount = events.size();
                destIdx = 0;
            }

            // 只修正未佩戴前的一个点位
            if (destIdx >= DefaultSleepAlgorithm.UNIT_STEP) {
                // Only the entry just before the still run is corrected; with no entry before it,
                // nothing changes.
                destIdx = destIdx - DefaultSleepAlgorithm.UNIT_STEP;
                iCount = DefaultSleepAlgorithm.UNIT_STEP;
            } else {
                iCount = 0;
                destIdx = 0;
            }

            if (iCount > 0) {
                // In the daytime range, that entry becomes the night's single WAKEUP if an onset
                // is recorded and it was not awake; if markNoWear ran just above, sleepStartIndex
                // is already 0 and the entry is left alone.
                if (hour >= DefaultSleepAlgorithm.DAY_HOUR_START && hour <= DefaultSleepAlgorithm.DAY_HOUR_END) {
                    SleepEvent temp = events.get(destIdx);
                    if (sleepStartIndex != 0
                            && temp.getSleepState() != SleepEventType.WAKE_S
                            && !wakeupEmitted) {
                        temp.setSleepState(SleepEventType.WAKEUP);
                        wakeupEmitted = true;
                    }
                } else {
                    // 未佩戴之前的给到醒
                    for (int j = 0; j < iCount; j++) {
                        SleepEvent temp = events.get(destIdx + j);
                        if (temp.getSleepState() != SleepEventType.NO_WEAR) {
                            temp.setSleepState(SleepEventType.WAKE_S);
                        }
                    }
                }
            }

            // 未佩戴期间
            destIdx = 0;
            iCount = 0;
            // The list has not grown since the first range was computed, so this selects the same
            // still run; with 30 entries and stillCount 10, indexes 20 to 29 become NO_WEAR.
            if (events.size() >= stillCount) {
                // 当前佩戴记录起始点
                // 目前补正的长度
                iCount = stillCount;
                destIdx = events.size() - iCount;
            } else {
                // 目前使用点的长度
                // 目前补正的长度
                iCount = events.size();
                destIdx = 0;
            }

            if (iCount > 0) {
                for (int j = 0; j < iCount; j++) {
                    SleepEvent temp = events.get(destIdx + j);
                    temp.setSleepState(SleepEventType.NO_WEAR);
                }
            }

            currentState = SleepEventType.NO_WEAR;
            // All three runs restart, so detection needs another full run before it fires again.
            stillCount = 0;
            attitudeCount = 0;
            attitude03Count = 0;
        }
    }

    /**
     * 数据结束时仍在睡眠中，则把最后一个点记为起床
     */
    @Override
    void finishSession() {
        // Closes a night still open at the end of the data, only when an onset is recorded and the
        // last sample was at or before hour 12; wakeupEmitted keeps repeated getResults calls from
        // writing WAKEUP again.
        if (sleepStartIndex != 0 && currentHour <= 12) {
            if (currentState != SleepEventType.WAKE_S
                    && currentState != SleepEventType.NO_WEAR
                    && currentState != SleepEventType.WAKEUP) {
                SleepEvent temp = events.get(events.size() - 1);
                if(wakeupEmitted == false) {
                    temp.setSleepState(SleepEventType.WAKEUP);
                    wakeupEmitted = true;
                }
            }
        }

    }
}
