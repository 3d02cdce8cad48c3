/*
 * Drains a FrameBuffer on its own thread into the facial action verifier the SessionManager
 * currently holds. Each frame is optionally queued for saving on a single-thread executor, then
 * fed to the verifier, followed by a getState call. Both calls are timed for TestResultRecorder,
 * and a frame rate and per-frame cost go to the DebugView when one is given. Interruption, a
 * missing verifier or any exception ends the loop, after which references are dropped and the save
 * executor is shut.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.utilities.configs.ApplicationParameters;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.Metric;
import com.zaltevio.face.yitufaceverificationsdk.activities.DebugView;
import com.zaltevio.face.yitufaceverificationsdk.backend.TestResultRecorder;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;
import com.zaltevio.face.yitufaceverificationsdk.datatype.FrameBuffer;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.session_manager.SessionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacialActionVerificationWorker extends Thread {
    private SessionManager sessionManager;
    private FrameBuffer frameBuffer;
    private DebugView debugView;
    private ExecutorService saveExecutor;
    /**
     * Frames counted in the current window of just over one second; fps holds the count from the
     * last finished window.
     */
    private int frameCount = 0;
    private int fps = 0;
    private long frameTime;
    private long preFrameTime = System.currentTimeMillis();

    public FacialActionVerificationWorker(SessionManager sessionManager, FrameBuffer frameBuffer, DebugView debugView) {
        this.sessionManager = sessionManager;
        this.frameBuffer = frameBuffer;
        this.debugView = debugView;
    }

    public void run() {
        // Created on the worker thread, so the executor exists only once the thread has started
        // and is shut at the end of this method.
        saveExecutor = Executors.newFixedThreadPool(1);

        // interrupted() clears the interrupt flag as it reads it; an interrupt arriving while
        // blocked in take surfaces instead as InterruptedException.
        while (frameBuffer != null && sessionManager != null && !interrupted()) {
            try {
                Frame frame = frameBuffer.take();
                // Fetched again for every frame, so a verifier swapped in by the session manager
                // is used from the next frame on.
                FacialActionVerifier facialActionVerifier = sessionManager.getFacialActionVerifier();
                if (facialActionVerifier != null) {
                    frameTime = System.currentTimeMillis();
                    // Example: with frames every 100 ms, frameCount climbs during the window, and
                    // the first frame more than 1000 ms after preFrameTime copies it into fps and
                    // restarts the window; that frame itself is not counted.
                    if (frameTime - preFrameTime > 1000) {
                        fps = frameCount;
                        frameCount = 0;
                        preFrameTime = frameTime;
                    } else {
                        frameCount ++;
                    }

                    long start = System.currentTimeMillis();
                    if (ApplicationParameters.SAVE_IMAGE) {
                        saveExecutor.submit(new SaveFrameWorker(facialActionVerifier, frame, "frames_processed"));
                    }
                    // Only this call is timed as the per-frame cost; the save task above runs on
                    // the executor's thread.
                    facialActionVerifier.feedFrame(frame.data, Frame.model, frame.frameId, frame.timestamp);
                    long frameCost = System.currentTimeMillis() - start;
                    TestResultRecorder.recordAppendFrameTimeCost((int)frameCost);

                    start = System.currentTimeMillis();
                    // The returned state is not used here; the call is made so its cost can be
                    // measured.
                    facialActionVerifier.getState();
                    long getStateCost = System.currentTimeMillis() - start;
                    TestResultRecorder.recordGetResultTimeCost((int)getStateCost);

                    if (debugView != null) {
                        Metric.insert("verify_debug_info", "FPS", fps + "");
                        Metric.insert("verify_debug_info", "Per Frame", frameCost + "ms");
                        debugView.setDebugSpeedText(Metric.getDomainInfo("verify_debug_info"));
                    }
                } else {
                    LogUtil.e("FacialActionVerificationWorker", "facial action verifier is null");
                    break;
                }
            } catch (InterruptedException e1) {
                LogUtil.w("FacialActionVerificationWorker", "FacialActionVerificationWorker interrupted...");
                break;
            } catch (NullPointerException e2) {
                LogUtil.w("FacialActionVerificationWorker", "FacialActionVerificationWorker got a null pointer...");
                // After FrameBuffer.close, take returns null and reading frame.data throws
                // NullPointerException, so this branch also ends the worker.
                break;
            } catch (Exception e3) {
                LogUtil.e("FacialActionVerificationWorker", "FacialActionVerificationWorker exception...", e3);
                break;
            }
        }
        LogUtil.w("FacialActionVerificationWorker", "worker exit..." + Thread.currentThread().getId() + " this: " + this);

        sessionManager = null;
        frameBuffer = null;
        debugView = null;
        // shutdown, unlike shutdownNow, lets save tasks already queued run to completion.
        saveExecutor.shutdown();
        saveExecutor = null;
    }
}
