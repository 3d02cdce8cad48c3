/*
 * Keeps a grey bitmap the size of the view and draws it as the view's only content. Finger moves
 * extend one Path, which is stroked onto that bitmap with a CLEAR paint, so those pixels turn
 * transparent and whatever lies behind the view shows through. The bitmap is rebuilt on every size
 * change, so a resize restores a full cover.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A scratch card: a grey cover over what lies beneath; the finger rubs the cover away. */
public class GuaGuaKa extends View {
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cover;
    private Canvas coverCanvas;

    public GuaGuaKa(Context context) {
        this(context, null);
    }

    public GuaGuaKa(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes every pixel the stroke touches transparent, whatever the paint colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 30 dp wide; at density 2 that is 60 px.
        erasePaint.setStrokeWidth(30 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips zero sizes, because createBitmap fails on them.
        if (w > 0 && h > 0) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            // Fills the new bitmap opaque grey so nothing beneath shows before scratching.
            coverCanvas.drawColor(0xFFC0C0C0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts a new subpath; earlier strokes stay in the path and are stroked again on
                // each move.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                // Before the first size change there is no canvas, but the path still grows.
                if (coverCanvas != null) coverCanvas.drawPath(path, erasePaint);
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for every action, DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null paint draws the bitmap as it is, so its cleared areas show the background.
        if (cover != null) canvas.drawBitmap(cover, 0, 0, null);
    }
}
