/*
 * Listens to the pulse animation set. When the set starts it makes the view visible and
 * unclickable. When the set ends it restores scale and translation, hides the view, and detaches
 * and clears the shared pulse set so the next pulse starts fresh.
 */
package com.zaltevio.camerasdk.utils;

import android.animation.Animator;
import android.view.View;

final class ResetVisibilityListener implements Animator.AnimatorListener {
    final View view;

    ResetVisibilityListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.view.setClickable(false);
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.view.setScaleX(1.0F);
        this.view.setScaleY(1.0F);
        this.view.setTranslationX(0.0F);
        this.view.setTranslationY(0.0F);
        this.view.setVisibility(View.INVISIBLE);
        ViewAnimator.pulseSet.removeAllListeners();
        ViewAnimator.pulseSet = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.view.setVisibility(View.INVISIBLE);
    }
}
