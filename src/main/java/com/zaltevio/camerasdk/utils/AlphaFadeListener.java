package com.zaltevio.camerasdk.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Shows the view while its alpha blink runs and hides it when the blink ends or is cancelled.
 */
final class AlphaFadeListener implements Animator.AnimatorListener {
    final View view;

    AlphaFadeListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.view.setVisibility(View.GONE);
    }
}
