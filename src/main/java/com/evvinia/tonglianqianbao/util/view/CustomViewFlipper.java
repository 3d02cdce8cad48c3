/*
 * Overrides showNext and showPrevious to call the listener after the platform flipper has moved,
 * so getDisplayedChild already returns the new index when the listener runs.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** A ViewFlipper that tells a listener each time it moves to the next or previous child. */
public class CustomViewFlipper extends ViewFlipper {

    public interface FlipListener {
        void onFlipPrevious(CustomViewFlipper flipper);

        void onFlipNext(CustomViewFlipper flipper);
    }

    /**
     * Null when none is set; moves then notify nobody.
     */
    private FlipListener flipListener;

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    @Override
    public void showNext() {
        super.showNext();
        // super.showNext wraps from the last child to the first, so the listener is also told
        // about that wrap.
        if (flipListener != null) flipListener.onFlipNext(this);
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        if (flipListener != null) flipListener.onFlipPrevious(this);
    }
}
