/*
 * Passes one frame and a tag to the verifier's feedFrameWithTag at minimum thread priority, so
 * saving competes less with live verification.
 */
package com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.datatype.Frame;

public class SaveFrameWorker extends Thread {
    private FacialActionVerifier verifier;
    private String tag;
    private Frame frame;
    public SaveFrameWorker(FacialActionVerifier verifier, Frame frame, String tag) {
        this.frame = frame;
        this.verifier = verifier;
        this.tag = tag;
    }

    /**
     * Submitted to executors as a Runnable, this runs on a pool thread; its priority is lowered
     * there and restored in finally so later tasks keep the old priority.
     */
    public void run() {
        if (verifier != null) {
            Thread current = Thread.currentThread();
            int oldPriority = current.getPriority();
            current.setPriority(Thread.MIN_PRIORITY);
            try {
                verifier.feedFrameWithTag(frame.data, Frame.model, frame.frameId, frame.timestamp, tag);
            } catch (Exception e) {
                LogUtil.e("SaveFrameWorker", "failed to save frame, frame id: " + frame.frameId, e);
            } finally {
                current.setPriority(oldPriority);
            }
        }
    }
}
