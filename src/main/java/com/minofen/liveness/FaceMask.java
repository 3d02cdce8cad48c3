/*
 * Draws a stroked rectangle around the face reported by a DetectionFrame, treating its position as
 * fractions of the view and scaling them to the view's size. setFaceInfo stores the position and
 * schedules a redraw, and onDraw reads it, mirroring it horizontally when frontal is set.
 */
package com.minofen.liveness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

public class FaceMask extends View {

    public static final int DEFAULT_MARGIN = 30;
    private int strokeColor = 0xFF00B4FF;
    private int errorColor = 0xFFFF0000;
    RectF facePos = new RectF();
    RectF drawRect = null;
    Paint paint = null;
    private boolean frontal = true;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawRect = new RectF();
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setFaceInfo(DetectionFrame info) {
        if (info != null) {
            facePos = info.getFacePos();
        } else
            facePos = null;
        // postInvalidate rather than invalidate lets detection callbacks call this off the UI
        // thread.
        postInvalidate();
    }

    /**
     * Does not redraw; the new setting shows on the next draw.
     */
    public void setFrontal(boolean frontal) {
        this.frontal = frontal;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The local copy keeps a concurrent null from setFaceInfo from landing between the check
        // and the reads.
        RectF facePos = this.facePos;
        if (facePos != null) {
            // Mirroring swaps the edges: with width 1000, left 0.2 and right 0.5, x runs from 500
            // to 800.
            if (frontal)//前置摄像头显示
                drawRect.set(getWidth() * (1 - facePos.right), getHeight() * facePos.top, getWidth() * (1 - facePos.left), getHeight() * facePos.bottom);
            else
                drawRect.set(getWidth() * (facePos.left), getHeight() * facePos.top, getWidth() * (facePos.right), getHeight() * facePos.bottom);
            canvas.drawRect(drawRect, paint);
        }
    }
}
