/*
 * A View that clears its canvas to near-white and draws StatusDrawer's updating picture with
 * AspectFit into a rectangle the size of the canvas. It holds no state and does nothing beyond
 * drawing.
 */
package com.tl.tlbandlib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#FFfdfdfd"));
        StatusDrawer.drawUpdating(canvas, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), StatusDrawer.ScaleMode.AspectFit);
    }
}
