/*
 * An animator listener that makes its view clickable again when an animation ends. ViewAnimator
 * attaches it to the vertical move in the pulse, so taps work once the view has settled back to
 * its own position.
 */
package com.zaltevio.camerasdk.utils;

import android.animation.Animator;
import android.view.View;

final class ClickableRestoreListener implements Animator.AnimatorListener {
    final View view;

    ClickableRestoreListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.view.setClickable(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
