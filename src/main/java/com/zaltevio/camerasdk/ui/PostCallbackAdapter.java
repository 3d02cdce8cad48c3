/*
 * Bridges a ready notification to the settings controller: when onReady fires, it posts the
 * controller's pending runnable onto the controller's handler.
 */
package com.zaltevio.camerasdk.ui;

import com.zaltevio.camerasdk.ui.ReadyNotifier.PostCallback;

class PostCallbackAdapter implements PostCallback {
    final SettingsController controller;

    PostCallbackAdapter(SettingsController controller) {
        this.controller = controller;
    }

    @Override
    public void onReady() {
        this.controller.handler.post(this.controller.pendingRunnable);
    }
}
