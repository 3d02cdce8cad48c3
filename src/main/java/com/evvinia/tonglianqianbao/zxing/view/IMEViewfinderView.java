/*
 * Draws the overlay on each pass from the camera manager's framing rectangle, then schedules its
 * own redraw 20 ms later so the scan line moves. drawViewfinder only asks for a redraw.
 */
package com.evvinia.tonglianqianbao.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evvinia.tonglianqianbao.zxing.camera.IMECameraManager;

/**
 * Darkens the preview outside the scanning square and draws the square's corners and a moving
 * scan line.
 */
public class IMEViewfinderView extends View {
    private static final long ANIMATION_DELAY = 20L;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels of the scan line below the frame's top; it advances by 5 on each draw.
     */
    private int lineOffset;

    public IMEViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn and no redraw is scheduled until a camera manager exists, so the
        // animation starts only with a later invalidate.
        if (IMECameraManager.get() == null) return;
        Rect frame = IMECameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // Four rectangles cover the areas above, left of, right of and below the frame in
        // translucent black (alpha 0x60).
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setColor(0xFF3D96FF);
        // Each corner arm is a tenth of the frame width and 6 px thick; a 600 px frame gets 60 px
        // arms.
        int corner = frame.width() / 10;
        int thick = 6;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);
        // Wraps within the frame height, and Math.max keeps the modulus at least 1 for an empty
        // frame. With a 600 px frame, the offset runs 5, 10, … 595, then 0.
        lineOffset = (lineOffset + 5) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick, frame.top + lineOffset + 3, paint);
        // Invalidates only the frame area, so the overlay outside it is not redrawn for the
        // animation.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
