package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

/**
 * "距开始 2天 03:04:05": a label, then days and a clock counting down to a target time once a
 * second; the listener hears each tick and the end.
 */
public class CountDownView extends LinearLayout {

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final TextView tv_name;
    private final LinearLayout ll_day;
    private final LinearLayout ll_time;
    private final TextView dayText;
    private final TextView timeText;
    private CountDownTimer timer;
    private CountDownListener mCountDownListener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tv_name = new TextView(context);
        ll_day = new LinearLayout(context);
        dayText = new TextView(context);
        TextView dayUnit = new TextView(context);
        dayUnit.setText("天");
        ll_day.addView(dayText);
        ll_day.addView(dayUnit);
        ll_time = new LinearLayout(context);
        timeText = new TextView(context);
        ll_time.addView(timeText);
        addView(tv_name);
        addView(ll_day);
        addView(ll_time);
        show(0);
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public LinearLayout getLl_day() {
        return ll_day;
    }

    public LinearLayout getLl_time() {
        return ll_time;
    }

    public void setmCountDownListener(CountDownListener listener) {
        mCountDownListener = listener;
    }

    /** Counts down to target; a past target ends at once. */
    public void startCountDown(Date target) {
        stopCountDown();
        ll_day.setVisibility(VISIBLE);
        ll_time.setVisibility(VISIBLE);
        long left = target == null ? 0 : target.getTime() - System.currentTimeMillis();
        show(Math.max(0, left));
        if (left <= 0) return;
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
                if (mCountDownListener != null) mCountDownListener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                timer = null;
                if (mCountDownListener != null) mCountDownListener.onFinish();
            }
        }.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** Stops, zeroes the digits and shows both rows again. */
    public void reset() {
        stopCountDown();
        show(0);
        ll_day.setVisibility(VISIBLE);
        ll_time.setVisibility(VISIBLE);
    }

    private void show(long millis) {
        long seconds = millis / 1000;
        dayText.setText(String.valueOf(seconds / 86400));
        timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCountDown();
        super.onDetachedFromWindow();
    }
}
