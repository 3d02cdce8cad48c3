// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (not served by any registry reached here): a small working chart
// view. It scales the entries of its data into its area (y from min(0, smallest y) to the largest y), writes the
// x axis label of each whole x value under them and the description in the bottom right corner, and on a tap
// selects the entry nearest to the tap along x and tells the value selected listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected final float density = getResources().getDisplayMetrics().density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF content = new RectF();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private T data;
    private OnChartValueSelectedListener listener;
    private float[] bounds;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the entry at x in the given data set, as a tap on it does; no such entry selects nothing. */
    public void highlightValue(float x, int dataSetIndex) {
        if (listener == null) {
            return;
        }
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()) {
            for (Entry e : data.getDataSets().get(dataSetIndex).getValues()) {
                if (e.getX() == x) {
                    listener.onValueSelected(e, new Highlight(e.getX(), e.getY(), dataSetIndex));
                    return;
                }
            }
        }
        listener.onNothingSelected();
    }

    /** How far, in x units, the drawing reaches past the first and last x values. */
    protected abstract float xOverhang();

    protected abstract void drawData(Canvas canvas, T data);

    protected float pixelX(float x) {
        float min = bounds[0] - xOverhang(), max = bounds[1] + xOverhang();
        return max == min ? content.centerX() : content.left + (x - min) / (max - min) * content.width();
    }

    protected float pixelY(float y) {
        float min = Math.min(0, bounds[2]), max = Math.max(bounds[3], min + 1);
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds = data != null ? data.getBounds() : null;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (bounds == null) {
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float textSize = xAxis.getTextSize() * density;
        float pad = 8 * density;
        boolean describe = description.isEnabled() && description.getText() != null;
        content.set(pad * 3, pad * 2, getWidth() - pad * 3, getHeight() - pad - textSize * (describe ? 2.6f : 1.6f));
        drawData(canvas, data);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        for (int x = (int) Math.ceil(bounds[0]); x <= bounds[1]; x++) {
            canvas.drawText(xAxis.getFormattedLabel(x), pixelX(x), content.bottom + textSize * 1.2f, paint);
        }
        if (describe) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - pad, getHeight() - pad / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && bounds != null) {
            Entry nearest = null;
            int nearestSet = -1;
            List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getValues()) {
                    if (nearest == null || Math.abs(pixelX(e.getX()) - event.getX())
                            < Math.abs(pixelX(nearest.getX()) - event.getX())) {
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            highlightValue(nearest != null ? nearest.getX() : Float.NaN, nearestSet);
        }
        return true;
    }
}
