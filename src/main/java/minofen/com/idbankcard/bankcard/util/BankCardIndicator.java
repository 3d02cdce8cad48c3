/*
 * Draws a camera overlay for card scanning: a dimmed mask around a centred window, corner marks, a
 * pulsing centre line, and either a hint or the given number below the window. onLayout computes
 * the window rectangles from the view size and onDraw reads them. A handler-posted task
 * invalidates the view every 250 ms to animate the line until stop is called. getPosition reports
 * the larger frame box as fractions of the view size.
 */
package minofen.com.idbankcard.bankcard.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BankCardIndicator extends View {
    private final String tag = "BackCardIndicator";
    private Context context;
    /**
     * Full box sized to aspectRatio; it is set in onLayout and read only by getPosition, never
     * drawn.
     */
    private Rect frameRect = null;
    /**
     * Same width as frameRect but 60% of its height, centred; the mask, corners, scan line and
     * text are all placed around this window.
     */
    private Rect innerRect = null;
    private Paint paint = null;
    private RedrawTask redrawTask;
    private int viewWidth, viewHeight;
    private Rect maskRect = null;
    private float textSize;
    private String hintText = "\u8bf7\u5c06\u94f6\u884c\u5361\u53f7\u7f6e\u4e8e\u626b\u63cf\u6846\u5185";
    private String numberText = "";
    private float spacing;
    private float reservedX, reservedY, reservedScale;
    private float textX;
    /**
     * Read only in onLayout, so a change takes effect from the next layout.
     */
    public float aspectRatio = 3.78f;
    public float scaleFactor = 0.95f;
    private int frameColor = 0xFF1386CE;
    private int cornerColor = 0xFF00D3FF;
    /**
     * Bound to the looper of the thread that constructs the view; the redraw task runs there.
     */
    Handler handler = new Handler();
    private boolean running = true;
    /**
     * Cycles through 1..11 across frames and drives the scan line's fading.
     */
    int pulseStep = 0;
    public BankCardIndicator(Context context) {
        super(context);
        initView(context);
    }

    public BankCardIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BankCardIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        frameRect = new Rect();
        innerRect = new Rect();
        maskRect = new Rect();
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        redrawTask = new RedrawTask();
        // The redraw loop starts at construction and keeps going until stop() is called.
        handler.postDelayed(redrawTask, 250);

    }

    /**
     * postInvalidate allows calling this off the UI thread; null or empty text makes onDraw show
     * the hint instead.
     */
    public void setNumStr(String numStr) {
        numberText = numStr;
        postInvalidate();
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        Log.e("ZA", "width = " + viewWidth + " ; height = " + viewHeight);
        int cx = viewWidth>>1;
        int cy = viewHeight>>1;
        int tempEdge;
        int tempHeight;
        // A 1080x1920 portrait view has ratio 0.5625 < 3.78, so width bounds the box: tempEdge =
        // 1026 and tempHeight = (int)(1026/3.78) = 271. A view wider than 3.78:1 is bounded by
        // height instead.
        if ((float)viewWidth/viewHeight<aspectRatio) {
            tempEdge = (int) (viewWidth * scaleFactor);
            tempHeight = (int) (tempEdge / aspectRatio);
        }else {
            tempHeight = (int) (viewHeight * scaleFactor);
            tempEdge = (int) (tempHeight * aspectRatio);
        }
        // With cx=540 and cy=960 this gives frameRect (27, 825, 1053, 1095).
        frameRect.left   = cx - tempEdge/2;
        frameRect.top    = cy - tempHeight/2;
        frameRect.right  = cx + tempEdge/2;
        frameRect.bottom = cy + tempHeight/2;
        innerRect.left   = cx - tempEdge/2;
        // tempHeight/2 is integer-divided before scaling: 135*0.6 = 81, so innerRect spans
        // 879..1041 vertically.
        innerRect.top    = (int)(cy - tempHeight/2 * 0.6f);
        innerRect.right  = cx + tempEdge/2;
        innerRect.bottom = (int)(cy + tempHeight/2 * 0.6f);
        textSize = viewWidth/20.0f;
        spacing = viewWidth/22.0f;
        // Centres the hint by estimating its width as one textSize per character, then shifts
        // right by 1.5 px per character; the number text reuses this same x.
        textX = viewWidth/2.0f - textSize * hintText.length()/2.0f + hintText.length() * 1.5f;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is shared, so style, colour and width carry over between steps; each step sets
        // what it needs before drawing.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xA8000000);
        // Four rectangles (above, below, left, right) cover everything outside innerRect with
        // translucent black.
        maskRect.set(0, 0, getWidth(), innerRect.top);
        canvas.drawRect(maskRect, paint);
        maskRect.set(0, innerRect.bottom, getWidth(), getHeight());
        canvas.drawRect(maskRect, paint);
        maskRect.set(0, innerRect.top, innerRect.left, innerRect.bottom);
        canvas.drawRect(maskRect, paint);
        maskRect.set(innerRect.right, innerRect.top, getWidth(), innerRect.bottom);
        canvas.drawRect(maskRect, paint);
        if (TextUtils.isEmpty(numberText)){
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            // The baseline sits two text sizes below the window.
            canvas.drawText(hintText, textX, innerRect.bottom+textSize*2, paint);
        }else {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            canvas.drawText(numberText, textX, innerRect.bottom+textSize*2, paint);
        }
        drawCorners(canvas);
        drawScanLine(canvas);
    }

    private void drawCorners(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(cornerColor);
        paint.setStrokeWidth(2);
        // Corner arm length is a sixth of the window height, e.g. 162/6 = 27 px.
        int width  = innerRect.height() / 6;
        canvas.drawLine(innerRect.left, innerRect.top, innerRect.left + width, innerRect.top, paint);
        canvas.drawLine(innerRect.left, innerRect.top, innerRect.left, innerRect.top + width, paint);
        canvas.drawLine(innerRect.right, innerRect.top, innerRect.right - width, innerRect.top, paint);
        canvas.drawLine(innerRect.right, innerRect.top, innerRect.right, innerRect.top + width, paint);
        canvas.drawLine(innerRect.left, innerRect.bottom, innerRect.left + width, innerRect.bottom, paint);
        canvas.drawLine(innerRect.left, innerRect.bottom, innerRect.left, innerRect.bottom - width, paint);
        canvas.drawLine(innerRect.right, innerRect.bottom, innerRect.right - width, innerRect.bottom, paint);
        canvas.drawLine(innerRect.right, innerRect.bottom, innerRect.right, innerRect.bottom - width, paint);

        // Faint white lines join the arms to outline the rest of the window edge.
        paint.setColor(0x20FFFFFF);
        canvas.drawLine(innerRect.left + width, innerRect.top, innerRect.right - width, innerRect.top, paint);
        canvas.drawLine(innerRect.left, innerRect.top + width, innerRect.left, innerRect.bottom - width, paint);
        canvas.drawLine(innerRect.right, innerRect.top + width, innerRect.right, innerRect.bottom - width, paint);
        canvas.drawLine(innerRect.left + width, innerRect.bottom, innerRect.right - width, innerRect.bottom, paint);
    }
    private void drawScanLine(Canvas canvas) {
        paint.setColor(frameColor);
        pulseStep++;
        // The divisor rises 1..6 and falls back to 1 over steps 1..11, so alpha goes 255, 127, 85,
        // 63, 51, 42 and back up. The reset at 11 keeps the divisor from reaching zero.
        paint.setAlpha(255/alphaForStep(pulseStep));
        if (pulseStep == 11) {
            pulseStep = 0;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Horizontal line across the window's vertical middle, inset 10 px at each end.
        canvas.drawLine(innerRect.left + 10, (innerRect.top+innerRect.bottom)/2, innerRect.right - 10, (innerRect.top+innerRect.bottom)/2, paint);
    }
    private int alphaForStep(int step) {
        return step > 6 ? 12-step : step;
    }

    /**
     * Uses frameRect rather than the drawn window, divided by the current view size, e.g. 27/1080
     * = 0.025 for left. The result is meaningful only after onLayout has run.
     */
    public RectF getPosition() {
        RectF position = new RectF();
        position.left = (float)frameRect.left/getWidth();
        position.top = (float)frameRect.top/getHeight();
        position.right = (float)frameRect.right/getWidth();
        position.bottom = (float)frameRect.bottom/getHeight();
        return position;
    }
    /**
     * Invalidates the view and reschedules itself 250 ms later only while running is true.
     */
    class RedrawTask implements Runnable{
        @Override
        public void run() {
            invalidate();
            if (running){
                handler.postDelayed(redrawTask, 250);
            }
        }
    }
    /**
     * Clearing the flag stops the next run from reposting, and removeCallbacks drops a run already
     * queued.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(redrawTask);
    }
}
