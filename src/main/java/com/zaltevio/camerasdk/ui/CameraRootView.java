package com.zaltevio.camerasdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container the camera module puts its preview in.
 */
public class CameraRootView extends FrameLayout {
    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
