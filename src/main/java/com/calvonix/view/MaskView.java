/*
 * Image view that dims the whole screen area outside a caller-set rectangle and outlines that
 * rectangle. setCenterRect places the highlight and clearCenterRect removes it. Both schedule a
 * redraw through postInvalidate, so they may be called off the UI thread.
 */
package com.calvonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltevio.face.utilities.ui_utility.DisplayUtil;

public class MaskView extends ImageView {
    private final static String TAG = "devuser";
    private Paint borderPaint;
    private Paint maskPaint;
    private Rect centerRect = null;
    /**
     * These hold the screen width and height from DisplayUtil, which form the right and bottom
     * limits of the mask.
     */
    int centerX ;
    int centerY ;
    private Context context;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        this.context = context;
        Point point = DisplayUtil.getScreenMetrics(this.context);
        centerX = point.x;
        centerY = point.y;
    }

    private void initPaints() {
        //边框
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setAlpha(20);

        //遮罩
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.GRAY);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(180);
    }

    /**
     * 设置框出现的位置
     *
     * @param r
     */
    public void setCenterRect(Rect r) {
        this.centerRect = r;
        postInvalidate();
    }

    /**
     * 清除已设置的框
     *
     * @param r
     */
    public void clearCenterRect(Rect r) {
        this.centerRect = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While no rectangle is set, nothing is drawn, not even the image. With rect
        // (100,200,500,600) on a 1080x1920 screen, the bands cover y 0–200 and y 601–1920 across
        // the full width. Between y 200 and 601 they cover x 0–99 and x 501–1080.
        if (this.centerRect != null) {
            //上侧部分
            canvas.drawRect(0, 0, centerX,
                    centerRect.top, maskPaint);
            //下侧部分
            canvas.drawRect(0, centerRect.bottom + 1, centerX,
                    centerY, maskPaint);
            //左侧部分
            canvas.drawRect(0, centerRect.top, centerRect.left - 1,
                    centerRect.bottom + 1, maskPaint);
            //右侧部分
            canvas.drawRect(centerRect.right + 1, centerRect.top,
                    centerX, centerRect.bottom + 1, maskPaint);
            //边框
            canvas.drawRect(centerRect, borderPaint);
            super.onDraw(canvas);
        }
    }
}
