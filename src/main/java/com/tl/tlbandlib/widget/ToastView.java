/*
 * A RelativeLayout used as a toast body: white size-20 text centred over a translucent black
 * rounded rectangle, which onDraw paints across the whole view.
 */
package com.tl.tlbandlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tl.tlbandlib.util.LogTool;

public class ToastView extends RelativeLayout {
    private final String tag = getClass().getSimpleName();
    private TextView textView;

    public ToastView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // A background, even a transparent one, stops a ViewGroup from skipping onDraw, so the
        // rounded rectangle below gets painted.
        setBackground(new ColorDrawable(Color.TRANSPARENT));
        textView = new TextView(getContext());
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        layoutParams.setMargins(24, 16, 24, 16);
        addView(textView, layoutParams);
    }

    public void setToastText(String txt) {
        if (textView != null)
            textView.setText(txt);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LogTool.LogE_DEBUG(tag, "onDraw--->");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        // Alpha 187 of 255 leaves the black about 73% opaque. onDraw runs before the children
        // draw, so the text sits on top of it.
        paint.setColor(Color.argb(187, 0, 0, 0));
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, 16, 16, paint);
    }
}
