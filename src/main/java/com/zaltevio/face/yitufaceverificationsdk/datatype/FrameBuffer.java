/*
 * Sits between a producer calling put and a consumer blocked in take, thinning incoming frames
 * more as the queue fills. put numbers each frame and asks shouldAccept whether that number
 * survives at the current fill level. It asks isInBackoff whether a time gate is closed, then
 * offers the frame to a bounded deque. Each frame not queued is handed to a single-thread executor
 * as a SaveFrameWorker tagged "frames_dropped".
 */
package com.zaltevio.face.yitufaceverificationsdk.datatype;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.FacialActionVerifier;
import com.zaltevio.face.yitufaceverificationsdk.liveness_detection.facial_action_verifier.SaveFrameWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Bounded frame buffer that drops incoming frames as it fills up.
 */
public class FrameBuffer {
    private LinkedBlockingDeque<Frame> frames;
    private Object lock = new Object();
    private int capacity;
    private long startTime = System.currentTimeMillis();
    /**
     * Counts every put call, accepted or not; shouldAccept tests it with modulo, so thinning picks
     * frames by arrival order.
     */
    private Long frameSeq = 0L;
    private Long lastEnqueued = 0L;
    private ExecutorService dropExecutor;
    /**
     * Next sequence number to stamp on a taken frame, starting at 0 and counting only frames that
     * leave through take.
     */
    private int takenCount = 0;

    public FrameBuffer(int capacity) {
        frames = new LinkedBlockingDeque<>(capacity);
        this.capacity = capacity;
        dropExecutor = Executors.newFixedThreadPool(1);
    }

    public boolean put(Frame frame, FacialActionVerifier verifier) throws InterruptedException {
        boolean result = false;
        if (frames != null) {
            try {
                frameSeq++;
                // frameSeq is incremented before this check, so the first frame tested is number
                // 1.
                boolean dropNext = !shouldAccept(frameSeq);
                boolean inBackoff = isInBackoff();
                if (!dropNext && !inBackoff) {
                    // offer does not block; it returns false when the deque is already at
                    // capacity, which sends the frame down the same drop path as a thinned one.
                    result = frames.offer(frame);
                } else {
                    LogUtil.w("FrameBuffer", "put(): drop a frame: " + frameSeq);
                    result = false;
                }
                if (!result) {
                    dropExecutor.submit(new SaveFrameWorker(verifier, frame, "frames_dropped"));
                }
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer put:", e);
            }
        }
        return result;
    }

    public Frame take() throws InterruptedException {
        Frame frame = null;
        if (frames != null) {
            try {
                // Blocks until a frame is available.
                frame = frames.take();
                frame.sequence = takenCount;
                takenCount++;
            } catch (NullPointerException e) {
                LogUtil.e("FrameBuffer", "buffer take: ", e);
            }
        }
        return frame;
    }

    private boolean isInBackoff() {
        long curTime = System.currentTimeMillis();
        // Frames are rejected while the clock reads earlier than startTime.
        if (curTime < startTime) {
            LogUtil.w("FrameBuffer", "reject frame: " + curTime + " < " + startTime + ", remain: " + (startTime - curTime) + "ms");
            return true;
        }
        return false;
    }

    // Keeps only every n-th frame once the buffer is at least half full.
    private boolean shouldAccept(long frameSeq) {
        int level = 100000;
        // Example: capacity 10 with 6 queued gives 0.6, so level 2 and only even sequence numbers
        // pass; with 9 queued, 0.9 gives level 4, keeping one frame in four.
        float bufferRatio = frames.size() / (float) capacity;

        if (bufferRatio < 0.5)
            return true;
        else if (bufferRatio >= 0.5 && bufferRatio < 0.8)
            level = 2;
        else if (bufferRatio >= 0.8 && bufferRatio < 0.9)
            level = 3;
        else if (bufferRatio >= 0.9)
            level = 4;

        return (frameSeq % level == 0);
    }

    /**
     * Nulling frames makes later put calls return false and take calls return null. It does not
     * wake a consumer already blocked in take.
     */
    public void close() {
        // shutdownNow discards queued drop-saves and interrupts one in progress.
        dropExecutor.shutdownNow();
        dropExecutor = null;
        frames = null;
    }
}
