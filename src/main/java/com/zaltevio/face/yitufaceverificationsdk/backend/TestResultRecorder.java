/*
 * Collects debug-only test statistics in static state and writes them as JSON files on external
 * storage. startTest must come first, because it creates the four lists, the start time and the
 * shared result object, and every method does nothing unless DebugView reports debug mode. The
 * record methods append to the lists. recordActionResult also rewrites a snapshot file after each
 * result, recordFinalResult adds the verdict and statistics to the shared object, and
 * saveTestResult writes that object out and clears it. The lock guards only the shared result
 * object, not the lists.
 */
package com.zaltevio.face.yitufaceverificationsdk.backend;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.activities.DebugView;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class TestResultRecorder {
    private static String logTag = TestResultRecorder.class.getSimpleName();

    /**
     * These lists are created only in startTest, so in debug mode a record call made before it has
     * no list to add to.
     */
    static private ArrayList<Integer> actionSequence;
    static private ArrayList<Boolean> actionResults;
    static private ArrayList<Integer> appendFrameTimeCosts;
    static private ArrayList<Integer> getResultTimeCosts;
    static private long startTime;
    static private JSONObject resultJson;
    /**
     * Monitor held for every read and write of resultJson; the lists above are used without it.
     */
    static private Object lock = new Object();

    static public void startTest() {
        if (DebugView.isDebugMode()) {
            actionSequence = new ArrayList<Integer>();
            actionResults = new ArrayList<Boolean>();
            appendFrameTimeCosts = new ArrayList<Integer>();
            getResultTimeCosts = new ArrayList<Integer>();
            startTime = System.currentTimeMillis();
            try {
                synchronized(lock) {
                    resultJson = new JSONObject();
                    // The start stamp uses a 12-hour clock with an AM/PM marker, in the device's
                    // default locale and time zone.
                    resultJson.put(
                            "test_time",
                            new SimpleDateFormat("MM/dd/yyyy h:mm:ss a")
                                    .format(new Date()).toString()
                    );
                }
            } catch (Exception e) {
                LogUtil.e(logTag, "无法设置test_time", e);
            }
        }
    }

    static public void recordAction(int action) {
        if (DebugView.isDebugMode()) {
            actionSequence.add(action);
        }
    }

    static public void recordAppendFrameTimeCost(int timeCost) {
        if (DebugView.isDebugMode()) {
            appendFrameTimeCosts.add(timeCost);
        }
    }
    static public void recordGetResultTimeCost(int timeCost) {
        if (DebugView.isDebugMode()) {
            getResultTimeCosts.add(timeCost);
        }
    }
    static public void recordActionResult(Boolean result) {
        if (DebugView.isDebugMode()) {
            actionResults.add(result);
            try {
                // This local object shadows the static resultJson, so the snapshot never touches
                // the shared result.
                JSONObject resultJson = new JSONObject();
                resultJson.put("timestamp", System.currentTimeMillis());
                resultJson.put("app_action_sequence", actionSequence);
                resultJson.put("app_action_result", actionResults);
                resultJson.put(
                        "app_action_append_frame_time_cost_milli",
                        appendFrameTimeCosts
                );
                resultJson.put(
                        "app_action_get_result_time_cost_milli",
                        getResultTimeCosts
                );
                try {
                    // The whole file is replaced on each call, so it holds the cumulative lists up
                    // to the latest action result.
                    File file = new File("/sdcard/action_result.json");
                    if (file.exists()) {
                        file.delete();
                    }
                    PrintWriter out = new PrintWriter("/sdcard/action_result.json");
                    out.println(resultJson.toString());
                    out.close();
                } catch (IOException e) {
                    LogUtil.e(logTag, "无法输出比对结果", e);
                }
            } catch (Exception e) {
                LogUtil.e(logTag, "无法输出比对结果", e);
            }
        }
    }

    static public void recordFinalResult(boolean liveness_result,
                                         boolean pair_verify_result,
                                         int pair_verify_score,
                                         boolean final_result) {
        if (DebugView.isDebugMode()) {
            synchronized(lock) {
                // Null means startTest was not called or saveTestResult already consumed the
                // result, so nothing is recorded.
                if (null == resultJson) {
                    return;
                }
            }

            try {
                JSONObject livenessVerificationResult = new JSONObject();
                livenessVerificationResult.put("final_result", final_result);
                livenessVerificationResult.put("pair_verify_result", pair_verify_result);
                livenessVerificationResult.put("pair_verify_score", pair_verify_score);
                livenessVerificationResult.put("liveness_verification_result", liveness_result);
                synchronized(lock) {
                    resultJson.put("app_liveness_verification_result", livenessVerificationResult);
                }
                synchronized(lock) {
                    // The lists are stored again here so the saved result carries their state at
                    // the end of the test.
                    resultJson.put("app_action_sequence", actionSequence);
                    resultJson.put("app_action_result", actionResults);
                    // Elapsed seconds with a millisecond fraction: the millisecond difference is
                    // cast to int and divided by 1000.0, so 12345 ms becomes 12.345.
                    resultJson.put(
                            "test_duration",
                            (int)(System.currentTimeMillis() - startTime) / 1000.0
                    );
                    resultJson.put(
                            "app_action_append_frame_time_cost_milli",
                            appendFrameTimeCosts
                    );
                    resultJson.put(
                            "app_action_get_result_time_cost_milli",
                            getResultTimeCosts
                    );
                }
            } catch (Exception e) {
                LogUtil.e(logTag, "无法设置statistic信息", e);
            }
        }
    }

    static public void saveTestResult() {
        if (DebugView.isDebugMode()) {
            synchronized(lock) {
                // Skips writing when no test is open.
                if (null == resultJson) {
                    return;
                }
            }

            try {
                File file = new File("/sdcard/test_result.json");
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter out = new PrintWriter("/sdcard/test_result.json");
                synchronized(lock) {
                    out.println(resultJson.toString());
                }
                out.close();
            } catch (Exception e) {
                LogUtil.e(logTag, "无法写出比对结果", e);
            }

            // Clearing the result ends the test: later final-result and save calls return early
            // until startTest runs again.
            synchronized(lock) {
                resultJson = null;
            }
        }
    }
}
