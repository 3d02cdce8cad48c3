// Stand-in for megvii's native liveness detection engine (com.megvii.livenessdetection, a native AAR
// no registry serves). A plain stand-in, not a face model: the "face" is the region of an NV21
// frame that stands out from the frame's border; an action counts as done when that region moves
// between frames, and fails when no movement comes within the action's timeout.
package com.megvii.livenessdetection;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.megvii.livenessdetection.bean.FaceInfo;

public class Detector {
    public enum DetectionType { NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE }

    public enum DetectionFailedType { TIMEOUT, FACELOSTNOTCONTINUOUS, NOTVIDEO }

    public interface DetectionListener {
        /** Returns the next action to check, or DONE. */
        DetectionType onDetectionSuccess(DetectionFrame frame);

        void onDetectionFailed(DetectionFailedType type);

        void onFrameDetected(long timeout, DetectionFrame frame);
    }

    private static final int STEP = 4;
    private static final float MOTION = 12f;
    private final long timeoutMillis;
    private DetectionListener listener;
    private DetectionType type = DetectionType.NONE;
    private long actionStart;
    private int movingFrames;
    private int lostFrames;
    private byte[] previous;

    public Detector(Context context, long actionTimeoutMillis) {
        this.timeoutMillis = actionTimeoutMillis;
    }

    public boolean init(Context context, byte[] model, String license) {
        return true;
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void changeDetectionType(DetectionType type) {
        this.type = type;
        actionStart = SystemClock.uptimeMillis();
        movingFrames = 0;
        lostFrames = 0;
    }

    public void reset() {
        changeDetectionType(DetectionType.NONE);
        previous = null;
    }

    public void release() {
        listener = null;
        previous = null;
    }

    /** rotation is the clockwise turn (0, 90, 180, 270) that makes the frame upright. */
    public boolean doDetection(byte[] yuv, int width, int height, int rotation) {
        if (listener == null || yuv == null || yuv.length < width * height) {
            return false;
        }
        Rect box = findSubject(yuv, width, height);
        FaceInfo info = null;
        RectF pos = new RectF();
        float motion = 0;
        if (box != null) {
            info = new FaceInfo();
            info.integrity = box.left > 0 && box.top > 0 && box.right < width && box.bottom < height ? 1f : 0.5f;
            info.brightness = mean(yuv, width, box);
            info.faceSize = new Rect(0, 0, box.width(), box.height());
            pos = upright(box, width, height, rotation);
            if (previous != null && previous.length == yuv.length) {
                motion = difference(previous, yuv, width, box);
            }
        }
        previous = yuv.clone();
        DetectionFrame frame = new DetectionFrame(pos, info);
        long remaining = Math.max(0, timeoutMillis - (SystemClock.uptimeMillis() - actionStart));
        listener.onFrameDetected(type == DetectionType.NONE ? timeoutMillis : remaining, frame);
        if (type == DetectionType.NONE || type == DetectionType.DONE || listener == null) {
            return true;
        }
        if (SystemClock.uptimeMillis() - actionStart >= timeoutMillis) {
            type = DetectionType.NONE;
            listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
            return true;
        }
        if (info == null) {
            if (++lostFrames > 10) {
                type = DetectionType.NONE;
                listener.onDetectionFailed(DetectionFailedType.FACELOSTNOTCONTINUOUS);
            }
            return true;
        }
        lostFrames = 0;
        movingFrames = motion > MOTION ? movingFrames + 1 : 0;
        if (movingFrames >= 2) {
            changeDetectionType(listener.onDetectionSuccess(frame));
        }
        return true;
    }

    // the bounding box of the luma samples that differ from the border's mean by more than 24
    private static Rect findSubject(byte[] y, int w, int h) {
        long sum = 0;
        int n = 0;
        for (int x = 0; x < w; x += STEP) {
            sum += (y[x] & 0xff) + (y[(h - 1) * w + x] & 0xff);
            n += 2;
        }
        for (int r = 0; r < h; r += STEP) {
            sum += (y[r * w] & 0xff) + (y[r * w + w - 1] & 0xff);
            n += 2;
        }
        int border = (int) (sum / n);
        int left = w, top = h, right = -1, bottom = -1;
        for (int r = 0; r < h; r += STEP) {
            for (int x = 0; x < w; x += STEP) {
                if (Math.abs((y[r * w + x] & 0xff) - border) > 24) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + STEP);
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r + STEP);
                }
            }
        }
        if (right < 0 || (right - left) * (bottom - top) < w * h / 50) {
            return null;
        }
        return new Rect(left, top, Math.min(right, w), Math.min(bottom, h));
    }

    private static float mean(byte[] y, int w, Rect box) {
        long sum = 0;
        int n = 0;
        for (int r = box.top; r < box.bottom; r += STEP) {
            for (int x = box.left; x < box.right; x += STEP) {
                sum += y[r * w + x] & 0xff;
                n++;
            }
        }
        return n == 0 ? 0 : sum / (float) n;
    }

    private static float difference(byte[] a, byte[] b, int w, Rect box) {
        long sum = 0;
        int n = 0;
        for (int r = box.top; r < box.bottom; r += STEP) {
            for (int x = box.left; x < box.right; x += STEP) {
                sum += Math.abs((a[r * w + x] & 0xff) - (b[r * w + x] & 0xff));
                n++;
            }
        }
        return n == 0 ? 0 : sum / (float) n;
    }

    private static RectF upright(Rect box, int w, int h, int rotation) {
        RectF f = new RectF(box.left / (float) w, box.top / (float) h, box.right / (float) w, box.bottom / (float) h);
        switch (rotation) {
            case 90:
                return new RectF(1 - f.bottom, f.left, 1 - f.top, f.right);
            case 180:
                return new RectF(1 - f.right, 1 - f.bottom, 1 - f.left, 1 - f.top);
            case 270:
                return new RectF(f.top, 1 - f.right, f.bottom, 1 - f.left);
            default:
                return f;
        }
    }
}
