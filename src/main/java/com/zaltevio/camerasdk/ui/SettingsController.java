package com.zaltevio.camerasdk.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Applies a camera settings change on the main thread as soon as the camera is ready; a newer
 * change replaces one still waiting.
 */
public class SettingsController {
    final Handler handler = new Handler(Looper.getMainLooper());
    Runnable pendingRunnable;
    private final ReadyNotifier notifier;

    public SettingsController(ReadyNotifier notifier) {
        this.notifier = notifier;
    }

    public void applyWhenReady(Runnable change) {
        handler.removeCallbacks(pendingRunnable);
        pendingRunnable = change;
        notifier.runWhenReady(new PostCallbackAdapter(this));
    }
}
