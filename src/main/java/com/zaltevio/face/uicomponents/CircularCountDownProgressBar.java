/*
 * Shows a countdown as a circular progress bar animated linearly from 1000 down to 0 over a given
 * duration, plus a text view showing the remaining whole seconds. The child views are found by
 * resource name in the app's package when the view is constructed. start runs the animation and a
 * self-reposting text update; stop cancels the animation, restart replays the last duration, and
 * destory drops the view and animator references.
 */
package com.zaltevio.face.uicomponents;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ResourceGetter;

public class CircularCountDownProgressBar extends RelativeLayout {
    private static final String TAG = "CircularCountDownProgress";

    private View mRootView;
    private TextView mCountDownTimerTextView;
    private ProgressBar mCircularProgressBar;
    private ObjectAnimator mProgressAnimator;

    /**
     * Duration restart uses until start is called; each call to start overwrites it.
     */
    private long mCountDownMillisecond = 10000;
    private String mPackageName;

    public CircularCountDownProgressBar(Context context) {
        super(context);
        init();
    }

    public CircularCountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularCountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor runs this; both child lookups succeed only if the named layout defines
     * those ids.
     */
    private void init() {
        mPackageName = this.getContext().getPackageName();
        mRootView = inflate(getContext(), ResourceGetter.getResourceIdByName(mPackageName, "layout",
            "yitu_circular_count_down_progress_bar"), this);
        mCircularProgressBar =
            findViewById(ResourceGetter.getResourceIdByName(mPackageName, "id", "timeoutProgressbar"));
        mCountDownTimerTextView = findViewById(
            ResourceGetter.getResourceIdByName(mPackageName, "id", "countdownTextView"));
    }

    public void start(long milliSec) {
        // Cancel any running animator so two animators never drive the same bar.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }

        // Animates through the bar's progress setter; the linear interpolator makes progress fall
        // at a constant rate, so it maps directly onto remaining time.
        mProgressAnimator = ObjectAnimator.ofInt(mCircularProgressBar, "progress", 1000, 0);
        mProgressAnimator.setDuration(milliSec);
        mProgressAnimator.setInterpolator(new LinearInterpolator());
        mCountDownMillisecond = milliSec;
        mProgressAnimator.start();

        try {
            // First text update runs 200 ms after start, then every 400 ms.
            mCountDownTimerTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Once destory has cleared the views, this returns and the repost chain ends.
                    if (mCircularProgressBar == null || mCountDownTimerTextView == null) {
                        return;
                    }
                    try {
                        // Remaining seconds, derived from the animated progress
                        long i = (long) Math.ceil(
                            1.0f * mCountDownMillisecond / 1000 * mCircularProgressBar.getProgress()
                            / mCircularProgressBar.getMax());

                        // Example: 10000 ms with progress at half of max gives ceil(10 × 0.5) = 5;
                        // any positive progress rounds up to at least 1.
                        if (i <= 0) {
                            mCountDownTimerTextView.setText("时间到");
                        } else {
                            mCountDownTimerTextView.setTextKeepState(String.valueOf(i + "秒"));
                            // Reposts until the count reaches zero; stop cancels only the
                            // animator, so the text keeps showing the frozen value.
                            mCountDownTimerTextView.postDelayed(this, 400);
                        }
                    } catch (NullPointerException e) {
                        LogUtil.w(TAG, "update countdown timer text" + e);
                    }
                }
            }, 200);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "Fail to start timer", e);
        }
    }

    public void stop() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
    }

    public void destory() {
        stop();
        mCountDownTimerTextView = null;
        mCircularProgressBar = null;
        mProgressAnimator = null;
        mProgressAnimator = null;
    }

    /**
     * Uses the last duration given to start, or 10000 ms if start was never called.
     */
    public void restart() {
        stop();
        start(mCountDownMillisecond);
    }

    public int getProgress() {
        return mCircularProgressBar.getProgress();
    }

    public void setProgress(int progress) {
        mCircularProgressBar.setProgress(progress);
    }
}
