package com.zaltevio.face.yitufaceverificationsdk.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Overlay showing the verifier's speed figures; debug mode (set by the SDK) also turns on the
 * test result records.
 */
public class DebugView extends TextView {
    private static volatile boolean debugMode;

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** May be called from any thread. */
    public void setDebugSpeedText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }
}
