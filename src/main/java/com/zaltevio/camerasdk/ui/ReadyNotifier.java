/*
 * Queues callbacks until setReady(true), then runs each once on the thread calling setReady; once
 * ready, runWhenReady runs the callback at once on its own caller's thread.
 */
package com.zaltevio.camerasdk.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells waiting callbacks once the camera is ready; a callback added after that is told at once.
 */
public class ReadyNotifier {
    public interface PostCallback {
        void onReady();
    }

    private boolean ready;
    private final List<PostCallback> waiting = new ArrayList<>();

    public void runWhenReady(PostCallback callback) {
        synchronized (this) {
            if (!ready) {
                waiting.add(callback);
                return;
            }
        }
        // Runs outside the lock, so a callback may call back into this object.
        callback.onReady();
    }

    public void setReady(boolean ready) {
        List<PostCallback> due;
        synchronized (this) {
            this.ready = ready;
            // Turning ready off keeps the queue, so later callbacks wait again.
            if (!ready) {
                return;
            }
            due = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (PostCallback callback : due) {
            callback.onReady();
        }
    }
}
