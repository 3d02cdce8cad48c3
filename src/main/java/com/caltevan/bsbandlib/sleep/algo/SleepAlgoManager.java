/*
 * Turns a list of timed samples into a summary of one sleep session. The constructor maps an
 * algorithm type code to an AlgoVersion and creates a SleepAnalyzer. analyze passes every sample
 * to that analyzer, then gets the resulting event list and walks it in order, adding up light,
 * deep and night-wake time and building a list of SleepSegment states. Only the session opened by
 * the last GOTO_SLEEP event is returned, and only if its wake time is above zero. Null input,
 * empty input, an unknown type code, an empty event list or no such session all give null.
 */
package com.caltevan.bsbandlib.sleep.algo;

import com.caltevan.bsbandlib.sdk.TimedRecord;
import com.caltevan.bsbandlib.sleep.AlgoVersion;
import com.caltevan.bsbandlib.sleep.SleepEventType;
import com.caltevan.bsbandlib.sleep.SleepSegment;
import com.caltevan.bsbandlib.support.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepAlgoManager {


    private static final String TAG = "SleepAlgoManager_V1";
    /**
     * Type codes accepted by the constructor; 2001 and 2003 both select VCOMB_NEW_V001.
     */
    public static final int ALGO_TYPE_2001 = 2001;

    public static final int ALGO_TYPE_2002 = 2002;

    public static final int ALGO_TYPE_2003 = 2003;

    private SleepAnalyzer algorithm = null;
    /**
     * Used only to format timestamps in log output.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss");


    /*算法版本号*/
    private AlgoVersion algoVersion;

    /**
     * Class Constructor
     */
    public SleepAlgoManager(int algorithmType) {
        // Any other code leaves algoVersion null, and then analyze returns null for every input.
        switch (algorithmType) {
            case ALGO_TYPE_2001:
                algoVersion = AlgoVersion.VCOMB_NEW_V001;
                break;
            case ALGO_TYPE_2002:
                algoVersion = AlgoVersion.VCOMB_2_AIX;
                break;
            case ALGO_TYPE_2003:
                algoVersion = AlgoVersion.VCOMB_NEW_V001;
                break;
            default:

                break;
        }
        // The analyzer is created for every type code, including unknown ones, and is kept for the
        // life of this manager.
        algorithm = SleepAnalyzer.newInstance();
    }

    /**
     * 根据采样数据计算睡眠结果，无结果时返回 null
     */
    public SleepAnalysisResult analyze(List<TimedRecord> records) {
        SleepAnalysisResult sleepData = null;
        // Each of these must hold, or no analysis is run and null is returned.
        if (records != null && !records.isEmpty() && algorithm != null && algoVersion != null) {
            Logger.d(TAG, "getSleepAlgoData--->data ok--111111");
            try {

                Logger.d(TAG, "mAlgoType=" + algoVersion.name());


                // Samples are fed one at a time in list order, and events are read only after the
                // last one.
                for (TimedRecord record : records) {
                    algorithm.processSample(TimedRecord.copy(record), algoVersion);
                }  //end for


                List<SleepEventRecord> recordSleepState = algorithm.extractEvents(algoVersion);

                if (recordSleepState != null && !recordSleepState.isEmpty()) {

                    Logger.d(TAG, "getSleepAlgoData--->data ok--222222");


                    //A---------进行数据处理
                    SleepEventRecord event = null;
                    SleepEventRecord lastEvent = null;
                    int size = recordSleepState.size();
                    SleepAnalysisResult hourSleepData = null;
                    List<SleepSegment> segments = null;
                    for (int i = 0; i < size; i++) {
                        event = recordSleepState.get(i);
                        // The previous event is needed because each duration is the gap between it
                        // and the current event.
                        if (i > 0) {
                            lastEvent = recordSleepState.get(i - 1);
                        } else {
                            lastEvent = null;
                        }

                        Logger.d(TAG, dateFormat.format(new Date(event.getTime())) + " ---> " + event.getEventType());

                        switch (event.getEventType()) {
                            case GOTO_SLEEP: {
                                // A new GOTO_SLEEP replaces any session built so far, so earlier
                                // sessions in the same list are dropped.
                                hourSleepData = new SleepAnalysisResult();
                                segments = new ArrayList<>();
                                hourSleepData.setSleepTime(event.getTime());
                                segments.add(new SleepSegment(event.getTime(), SleepSegment.SleepState.BSSleepStateGotoSleep));
                            }
                            break;

                            case WAKEUP:
                                // Events before the first GOTO_SLEEP are skipped. Passing this
                                // check also means i is at least 1, because a session can only
                                // start at an earlier index, so lastEvent is not null here.
                                if (hourSleepData == null) {
                                    break;
                                }
                                hourSleepData.setWakeTime(event.getTime());
                                // The gap up to the wake-up is credited to the state of the
                                // previous event. If that event is GOTO_SLEEP, nothing is added.
                                if (lastEvent.getEventType() == SleepEventType.LOW_SLEEP) {
                                    hourSleepData.setLightSleepDuration(hourSleepData.getLightSleepDuration() + event.getTime() - lastEvent.getTime());
                                } else if (lastEvent.getEventType() == SleepEventType.DEEP_SLEEP) {
                                    hourSleepData.setDeepSleepDuration(hourSleepData.getDeepSleepDuration() + event.getTime() - lastEvent.getTime());
                                } else if (lastEvent.getEventType() == SleepEventType.NIGHT_MOVE) {
                                    hourSleepData.setNightWakeDuration(hourSleepData.getNightWakeDuration() + event.getTime() - lastEvent.getTime());
                                }
                                segments.add(new SleepSegment(event.getTime(), SleepSegment.SleepState.BSSleepStateGetUp));
                                break;

                            case LOW_SLEEP:
                                if (hourSleepData == null) {
                                    break;
                                }
                                // Each stage event is credited with the gap that ends at it. For
                                // example, GOTO_SLEEP at 0 ms, LOW_SLEEP at 600000, DEEP_SLEEP at
                                // 1800000 and WAKEUP at 2400000 give 10 min of light sleep and 20
                                // + 10 = 30 min of deep sleep.
                                hourSleepData.setLightSleepDuration(hourSleepData.getLightSleepDuration() + event.getTime() - lastEvent.getTime());

                                segments.add(new SleepSegment(event.getTime(), SleepSegment.SleepState.BSSleepStateLightSleep));
                                break;

                            case DEEP_SLEEP:
                                if (hourSleepData == null) {
                                    break;
                                }
                                hourSleepData.setDeepSleepDuration(hourSleepData.getDeepSleepDuration() + event.getTime() - lastEvent.getTime());
                                segments.add(new SleepSegment(event.getTime(), SleepSegment.SleepState.BSSleepStateDeepSleep));
                                break;

                            case NIGHT_MOVE:
                                if (hourSleepData == null) {
                                    break;
                                }
                                hourSleepData.setNightWakeDuration(hourSleepData.getNightWakeDuration() + event.getTime() - lastEvent.getTime());
                                segments.add(new SleepSegment(event.getTime(), SleepSegment.SleepState.BSSleepStateWakeup));
                                break;

                            default:
                                break;
                        }

                    }//B--------end for

                    //A------合并后的睡眠数据及其时间段的状态集合
                    if (hourSleepData != null && hourSleepData.getWakeTime() > 0) {

                        //打印睡眠数据
                        Logger.log(TAG, String.format("\n入睡：%s\n起床：%s\n浅睡：%d\n深睡：%d\n起夜：%d\n",
                                dateFormat.format(new Date(hourSleepData.getSleepTime())),
                                dateFormat.format(new Date(hourSleepData.getWakeTime())),
                                hourSleepData.getLightSleepDuration() / 1000 / 60,
                                hourSleepData.getDeepSleepDuration() / 1000 / 60,
                                hourSleepData.getNightWakeDuration() / 1000 / 60));

                        sleepData = hourSleepData;

                        // The segment list holds one entry for each event counted in the session,
                        // in event order, starting with GOTO_SLEEP.
                        sleepData.setSegments(segments);
                        return sleepData;
                    }//B---------end if
                } else {
                    return null;
                }  //end if (recordSleepState != null && !recordSleepState.isEmpty())
            } catch (Exception e) {
                // Any exception is passed on to the caller as an unchecked exception.
                throw new IllegalStateException("Sleep analysis failed", e);
            }

            // Reached when events were found but no session qualified, so sleepData is still null.
            Logger.d(TAG, "getSleepAlgoData--->data error--111111");
        }
        return sleepData;
    }


}
