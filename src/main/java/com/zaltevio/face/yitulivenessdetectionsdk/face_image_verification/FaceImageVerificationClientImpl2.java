/*
 * Verifies one face image against a backend: the first frame of an action is sent in a signed POST
 * on a background thread, and the pass/fail result and similarity are read once that thread is
 * joined. initClient resets the URLs, session flags and failure counters. startSession only stores
 * the user id. After each initClient, sendImageToVerify accepts only its first call.
 * getVerificationResult waits for the worker before reading the fields it writes. Per-action
 * outcomes collect in mActionResults, which is sorted by actionOrder for callers and for the
 * status upload, and request timestamps feed the RTT getters.
 */
package com.zaltevio.face.yitulivenessdetectionsdk.face_image_verification;

import android.util.Base64;

import com.zaltevio.face.utilities.backend.RequestWithSignatureHelper;
import com.zaltevio.face.utilities.backend.ServiceURLs;
import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.ActionResult;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.datatype.DetectionFrame;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceImageVerificationClientImpl2 implements FaceImageVerificationClientIf,
        FaceImageVerificationNetworkMonitorIf {

    private final static String TAG = "FaceImageVerificationClientImpl2";
    private String mUserId;
    private String mDeviceId;
    private URL mStartSessionURL = null;
    private URL mVerifyServiceURL = null;
    private URL mEndSessionURL = null;
    /**
     * Set to true by the worker after a response with rtn 0, or by waitAllThreads when no worker
     * was started; once true, sendImageToVerify ignores further images.
     */
    private Boolean mIsSessionEnd = false;
    /**
     * 0 means the server passed the pair. It starts at 1, so any path without a successful
     * response reads as failed.
     */
    private int mPairVerificationResult = 1;
    private float mPairVerificationScore = 0.0f;
    private int mNetworkFailure = 0;
    private int mServerFailure = 0;
    private int mSDKFailure = 0;
    /**
     * startSession replaces this with "invalid", and a successful response replaces it with the
     * server's logid when one is present.
     */
    private String mSessionId = "onlyliveness";
    private Boolean mAllThreadStopped = false;
    private List<Thread> mThreadList;
    private AccessInfo mAccessInfo;
    /**
     * Counts accepted verify calls, so at most one image is sent per initClient.
     */
    private Integer mVerifyNum = 0;
    private FaceImageVerificationParameter mPairVerificationConfig;
    private int mTotalTraffic = 0;

    private long mLastRTT = 0;
    /**
     * Index i of the start and end lists describes the same request; an end time is added only
     * after a response arrives.
     */
    private List<Long> mRequestStartTime = new ArrayList<>();
    private List<Long> mRequestEndTime = new ArrayList<>();

    // log ActionResults
    private List<ActionResult> mActionResults = new ArrayList<>();

    /**
     * Sorts the shared list in place by ascending actionOrder and returns the list itself rather
     * than a copy.
     */
    public List<ActionResult> getActionResults() {
        Collections.sort(mActionResults, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ActionResult action1, action2;
                action1 = (ActionResult) o1;
                action2 = (ActionResult) o2;
                return compareActionResults(action1, action2);
            }

            public int compareActionResults(ActionResult object1, ActionResult object2) {
                // Ties return 0, and Collections.sort is stable, so equal orders keep insertion
                // order; orders 3, 1, 2 come out as 1, 2, 3.
                if(object1.actionOrder == object2.actionOrder) {
                    return 0;
                } else {
                    return object1.actionOrder < object2.actionOrder ? -1 : 1;
                }
            }
        });
        return mActionResults;
    }

    /**
     * Joins every started worker, retrying the join after an interrupt until the thread is dead,
     * then marks itself done so later calls return at once until the next initClient.
     */
    private void waitAllThreads() {
        if (mAllThreadStopped == false) {
            for (Thread t : mThreadList) {
                while (t.isAlive()) {
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        LogUtil.w(TAG, "" + e);
                    }
                }
            }
            // No worker means the action failed before sending, so the session is closed here and
            // the getters report the stored defaults.
            if (mThreadList.size() == 0) {
                mIsSessionEnd = true;
            }
            mThreadList.clear();
            mAllThreadStopped = true;
        }
    }

    /**
     * Must run before sendImageToVerify, because it creates mThreadList. A malformed URL is only
     * logged, and the URL assignments after it in the try block are skipped.
     */
    @Override
    public void initClient(String startSessionUrl, String verifyUrl, String endSessionUrl,
                           AccessInfo accessInfo) {
        try {
            mStartSessionURL = new URL(startSessionUrl);
            mVerifyServiceURL = new URL(verifyUrl);
            mEndSessionURL = new URL(endSessionUrl);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "invalid url", e);
        }
        mAccessInfo = accessInfo;
        mIsSessionEnd = false;
        mAllThreadStopped = false;
        mVerifyNum = 0;
        mPairVerificationResult = 1;
        mPairVerificationScore = 0.0f;
        mThreadList = new ArrayList<>();
        mSDKFailure = 0;
        mServerFailure = 0;
        mNetworkFailure = 0;
    }

    /**
     * Makes no network call. The returned "invalid" is non-empty, so it passes the session check
     * in sendImageToVerify.
     */
    @Override
    public String startSession(String userId, FaceImageVerificationParameter config
    ) throws JSONException, IOException, NullPointerException {
        mUserId = userId;
        mSessionId = "invalid";
        return mSessionId;
    }

    /**
     * Uploads one entry per recorded action as four parallel JSON arrays, all in actionOrder
     * order. A non-zero rtn only logs the server message and does not throw.
     */
    public void sendSessionResult() throws JSONException, IOException {
        final String statusUrl = ServiceURLs.getStatusUploadURL();
        JSONObject obj;
        String requestMethod = "POST";

        Collections.sort(mActionResults, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ActionResult action1, action2;
                action1 = (ActionResult) o1;
                action2 = (ActionResult) o2;
                return compareActionResults(action1, action2);
            }

            public int compareActionResults(ActionResult object1, ActionResult object2) {
                if(object1.actionOrder == object2.actionOrder) {
                    return 0;
                } else {
                    return object1.actionOrder < object2.actionOrder ? -1 : 1;
                }
            }
        });
        List<Integer> action_types = new ArrayList<>();
        List<Integer> action_results = new ArrayList<>();
        List<Integer> verify_results = new ArrayList<>();
        List<Double> verify_similarities = new ArrayList<>();
        for (ActionResult actionResult: mActionResults) {
            action_types.add(actionResult.actionType);
            action_results.add(actionResult.actionResult);
            verify_results.add(actionResult.verifyResult);
            verify_similarities.add(Double.valueOf(actionResult.verifyScore));
        }

        JSONObject params = new JSONObject();
        params.put("action_types", new JSONArray(action_types));
        params.put("action_results", new JSONArray(action_results));
        params.put("pair_verify_results", new JSONArray(verify_results));
        params.put("pair_verify_similarities", new JSONArray(verify_similarities));

        // The same 5000 and 15000 timeout values are used for the verify request.
        obj = RequestWithSignatureHelper.requestWithSignature(new URL(statusUrl),
                requestMethod, mAccessInfo, mDeviceId, params, 5000, 15000);
        if (obj.getInt("rtn") != 0) {
            String message = obj.getString("message");
            LogUtil.w(TAG, "upload log err " + message);
        }
    }

    @Override
    public void sendImageToVerify(String userId, final List<DetectionFrame> actionFrames
    ) throws JSONException, IOException, NullPointerException {
        // Returns before the session check, so images arriving after a successful verification are
        // silently dropped.
        if (mIsSessionEnd == true) // ignore images once the session has ended
            return;

        if (mSessionId.isEmpty()) {
            throw new IllegalStateException("session not started");
        }
        // Only the first accepted call after initClient gets past this guard; later calls return
        // without sending anything.
        synchronized(mVerifyNum) {
            if (mVerifyNum > 0) {
                return;
            }
            mVerifyNum ++;
        }

        // Log ActionResults
        if (actionFrames.get(0).actionSucc == false) {
            // A failed action is logged with only its order and type, and no worker is started.
            // waitAllThreads then finds an empty list and ends the session, so the result stays 1
            // (failed) and the similarity stays 0.0.
            ActionResult actionResult = new ActionResult();
            actionResult.actionOrder = actionFrames.get(0).actionOrder;
            actionResult.actionType = actionFrames.get(0).actionType;
            synchronized (mActionResults) {
                mActionResults.add(actionResult);
            }
            LogUtil.e("FaceImageVerificationClientImpl2", "动作检测失败, 不发送身份认证请求");
            return;
        }

        // Only the first frame's image is sent. NO_WRAP Base64 keeps the encoded text free of line
        // breaks inside the JSON string.
        final byte[] image = actionFrames.get(0).image;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                JSONObject obj;
                try {
                    params.put("user_id", mUserId);
                    String binaryImg = Base64.encodeToString(image, Base64.NO_WRAP);
                    params.put("query_image_content", binaryImg);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "fail to makeup request", e);
                    // A request that cannot be built counts as an SDK failure, and no network call
                    // is made.
                    mSDKFailure++;
                    return;
                }

                try {
                    // The start time is recorded before the call, so a request that throws leaves
                    // a start time with no matching end time.
                    long start = System.currentTimeMillis();
                    mRequestStartTime.add(start);

                    obj = RequestWithSignatureHelper.requestWithSignature(
                            mVerifyServiceURL, "POST", mAccessInfo, mDeviceId, params, 5000, 15000);

                    long end = System.currentTimeMillis();
                    mRequestEndTime.add(end);
                    mLastRTT = end - start;
                    Metric.insert("verify_debug_info", "RTT", "" + mLastRTT);

                    // A non-zero rtn counts as a server failure. The session stays open and no
                    // ActionResult is added, so the getters report a failure.
                    if (obj.getInt("rtn") != 0) {
                        String message = obj.getString("message");
                        LogUtil.e(TAG, "request error " + message);
                        mServerFailure ++;
                        return;
                    }

                    // The session is marked ended before the result fields are read, and
                    // getVerificationResult reads them only after joining this thread.
                    mIsSessionEnd = true;
                    mPairVerificationResult = obj.getInt("pair_verify_result");
                    mPairVerificationScore = (float) obj.getDouble("pair_verify_similarity");

                    if (obj.has("logid")) {
                        mSessionId = obj.getString("logid");
                    } else {
                        mSessionId = "invalid";
                    }

                    // Log ActionResults
                    int actionType = actionFrames.get(0).actionType;
                    ActionResult actionResult = new ActionResult();
                    actionResult.actionType = actionType;
                    actionResult.actionOrder = actionFrames.get(0).actionOrder;
                    // actionResult 0 marks the action as performed, since this path runs only when
                    // actionSucc was true.
                    actionResult.actionResult = 0;  // 0: 成功
                    actionResult.verifyResult = mPairVerificationResult;
                    actionResult.verifyScore = mPairVerificationScore;
                    synchronized (mActionResults) {
                        mActionResults.add(actionResult);
                    }
                } catch (JSONException e) {
                    // Unparseable or incomplete responses count as server failures, while
                    // transport errors below count as network failures.
                    LogUtil.e(TAG, "ServerFail: ", e);
                    mServerFailure ++;
                } catch (IOException e) {
                    LogUtil.e(TAG, "NetworkFail:", e);
                    mNetworkFailure ++;
                }
            }
        });
        // The thread is added to the list only after it starts, and waitAllThreads later joins it.
        t.start();
        mThreadList.add(t);
    }

    /**
     * Blocks until the worker has finished, then combines the stored result and similarity.
     */
    @Override
    public FaceImageVerificationResult getVerificationResult() throws IOException, JSONException {
        FaceImageVerificationResult verificationResult = new FaceImageVerificationResult();
        waitAllThreads();
        verificationResult.result = getPairVerificationResult();
        verificationResult.similarity = getPairVerificationSimilarity();

        return verificationResult;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns 0.0 when no successful response ended the session; otherwise it returns the server's
     * similarity.
     */
    private float getPairVerificationSimilarity() {
        waitAllThreads();
        if (mIsSessionEnd == false) {
            LogUtil.e(TAG, "get pair verify similarity before session ended");
            return 0.0f;
        }
        return mPairVerificationScore;
    }

    /**
     * Reports 0 only when a successful response ended the session and the server's pair result was
     * 0; every other case reports 1.
     */
    private int getPairVerificationResult() {
        waitAllThreads();
        if (mIsSessionEnd == true && mPairVerificationResult == 0) {
            return 0; // success
        }
        return 1; // failed
    }

    /**
     * Adds up end minus start over the recorded end times, but only when verification passed;
     * otherwise it returns 0. For example, one request taking 120 ms returns 120.
     */
    @Override
    public long getAverageRTT() {
        long rtt = 0;
        if(mPairVerificationResult == 0) {
            for(int i=0;i<mRequestEndTime.size();i++) {
                rtt += (mRequestEndTime.get(i) - mRequestStartTime.get(i));
            }
        }
        return rtt;
    }

    /**
     * Duration of the most recent request that got a response, or 0 if none has completed.
     */
    @Override
    public long getLastRTT() {
        return mLastRTT;
    }

}
