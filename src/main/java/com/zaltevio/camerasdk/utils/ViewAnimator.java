/*
 * Static helpers for showing, hiding and highlighting views. The two alpha fades use view
 * animations and set the final visibility and enabled state immediately. playPulse and blinkView
 * use property animators kept in static fields, so a new call cancels one that is still running.
 * The pulse set is shared with its listener, which clears the field when the set ends.
 */
package com.zaltevio.camerasdk.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAnimator {
    static ObjectAnimator alphaAnimator;
    static AnimatorSet pulseSet;

    public static void fadeIn(View view) {
        animateAlpha(view, 0.0F, 1.0F, 400L);
        view.setEnabled(true);
    }

    public static void animateAlpha(View view, float from, float to, long duration) {
        // Only a view that is not already visible is animated, so repeated fade-ins do not restart
        // the animation.
        if (view.getVisibility() != 0) {
            view.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(from, to);
            animation.setDuration(duration);
            view.startAnimation(animation);
        }

    }

    public static void fadeOut(View view) {
        animateAlphaOut(view, 1.0F, 0.0F, 400L);
    }

    public static void animateAlphaOut(View view, float from, float to, long duration) {
        // The view is disabled first so it takes no input during the fade. Its visibility becomes
        // GONE straight after the animation starts, not when it ends.
        if (view.getVisibility() != View.GONE) {
            view.setEnabled(false);
            Animation animation = new AlphaAnimation(from, to);
            animation.setDuration(duration);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
        }

    }

    @TargetApi(14)
    public static void playPulse(View view) {
        if (ApiHelper.hasAnimators()) {
            // A pulse that has already started is cancelled so that two sets never drive the same
            // properties at once.
            if (pulseSet != null && pulseSet.isStarted()) {
                pulseSet.cancel();
            }

            View parent = (View) view.getParent();
            // This is the distance that moves the view's left edge to the parent's right edge,
            // used to slide the view out sideways.
            float targetTX = (float) parent.getWidth() - (float) view.getLeft();
            float sx = (float) parent.getWidth() / (float) view.getWidth();
            float sy = (float) parent.getHeight() / (float) view.getHeight();
            // The larger ratio is taken so the scaled view covers the whole parent. E.g. a
            // 1080x1920 parent and a 108x96 view give sx 10 and sy 20, so scale is 20.
            float scale = sx > sy ? sx : sy;
            int centerX = view.getLeft() + view.getWidth() / 2;
            int centerY = view.getTop() + view.getHeight() / 2;
            // The slide-out starts after 2900 ms and lasts 1100 ms, so the set runs 4000 ms in
            // all, long after the 400 ms shrink back.
            ObjectAnimator moveOutX = ObjectAnimator.ofFloat(view, "translationX", 0.0F, targetTX).setDuration(1100L);
            moveOutX.setStartDelay(2900L);
            // The view starts with its centre on the parent's centre and returns to its own place
            // over 400 ms, together with the X return and the scale back to 1.
            ObjectAnimator moveBackY = ObjectAnimator.ofFloat(view, "translationY", (float) (parent.getHeight() / 2 - centerY), 0.0F)
                    .setDuration(400L);
            moveBackY.addListener(new ClickableRestoreListener(view));
            pulseSet = new AnimatorSet();
            pulseSet.playTogether(
                    ObjectAnimator.ofFloat(view, "scaleX", scale, 1.0F).setDuration(400L),
                    ObjectAnimator.ofFloat(view, "scaleY", scale, 1.0F).setDuration(400L),
                    ObjectAnimator.ofFloat(view, "translationX", (float) (parent.getWidth() / 2 - centerX), 0.0F).setDuration(400L),
                    moveBackY,
                    moveOutX
            );
            pulseSet.addListener(new ResetVisibilityListener(view));
            pulseSet.start();
        }
    }

    @TargetApi(14)
    public static void blinkView(View view) {
        if (ApiHelper.hasAnimators()) {
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.cancel();
            }

            // Alpha jumps to 0.3 and then fades to 0 over 300 ms.
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.3F, 0.0F);
            alphaAnimator.setDuration(300L);
            alphaAnimator.addListener(new AlphaFadeListener(view));
            alphaAnimator.start();
        }
    }
}
