package com.evvinia.bandresourceslibrary.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvinia.bandresourceslibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar of coloured segments sized in proportion to their lengths. It has weakColor
 * blocks at both ends, moon and sun icons with time labels below, and a row of top labels above.
 */
public class RectProgressBar extends View {


    private Paint paint;
    private List<Segment> segments;
    private List<String> tops;

    private Bitmap sunIcon;
    private Bitmap moonIcon;

    private int weakColor;

    private float totalValue;

    private String leftTime = "00:00";
    private String rightTime = "00:00";

    public RectProgressBar(Context context) {
        super(context);
        initViews();
    }

    public RectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RectProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        segments = new ArrayList<>();
        tops = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        sunIcon = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_sun_small);
        moonIcon = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_moon_small);
        // Text is two thirds of the sun icon height, using integer division. For example, a 48px
        // icon gives 32.
        paint.setTextSize(sunIcon.getHeight() * 2 / 3);

    }

    public float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    public void setData(List<Segment> segments, String leftTime, String rightTime, List<String> tops) {
        // Returns only when both lists are null.
        if (segments == null && tops == null) {
            return;
        }
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        // Stores the caller's lists without copying them, so later changes to them show on the
        // next draw.
        this.segments = segments;
        this.tops = tops;
        // Recomputed on every call. Each segment's share of the bar is its length divided by this
        // sum.
        totalValue = 0;
        for (int i = 0; i < segments.size(); i++) {
            Segment item = segments.get(i);
            totalValue += item.length;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float left = sunIcon.getWidth() - 20;
        float right = width - sunIcon.getWidth() - moonIcon.getWidth() + 40;
        // Each width is the segment's share of right. For example, lengths 1 and 3 with right =
        // 400 give widths of 100 and 300, laid end to end from left.
        for (int i = 0; i < segments.size(); i++) {
            Segment item = segments.get(i);
            RectF rectF = new RectF(left,
                    paint.getTextSize() + 20,
                    left + item.length / totalValue * right,
                    height - sunIcon.getHeight());
            left += item.length / totalValue * right;
            paint.setColor(item.color);
            canvas.drawRect(rectF, paint);
        }

        // Drawn after the segments, so the end blocks cover the two ends of the bar.
        paint.setColor(weakColor);
        RectF leftRectF = new RectF(0, paint.getTextSize() + 20, sunIcon.getWidth(), height - sunIcon.getHeight());
        RectF RightRectF = new RectF(width - sunIcon.getWidth(), paint.getTextSize() + 20, width, height - sunIcon.getHeight());
        canvas.drawRect(leftRectF, paint);
        canvas.drawRect(RightRectF, paint);


        canvas.drawBitmap(moonIcon,
                0,
                height - moonIcon.getHeight(),
                paint);
        canvas.drawBitmap(sunIcon,
                width - moonIcon.getWidth(),
                height - sunIcon.getHeight(),
                paint);

        paint.setColor(0xFF000000);

        // The time baseline is the icon top plus textSize plus 3, which puts the text beside the
        // icon.
        canvas.drawText(leftTime, 0, leftTime.length(),
                moonIcon.getWidth(),
                height - moonIcon.getHeight() + paint.getTextSize() + 3,
                paint);

        canvas.drawText(rightTime, 0, rightTime.length(),
                width - sunIcon.getWidth() - measureTextWidth(paint, rightTime),
                height - sunIcon.getHeight() + paint.getTextSize() + 3,
                paint);




        if (tops.size() != 0) {
            // Integer division before the float conversion. For example, width 1000, icon 40 and 4
            // labels give a gap of 240.
            float gap = (width - sunIcon.getWidth()) / tops.size();
            for (int i = 0; i < tops.size(); i++) {
                String item = tops.get(i);
                canvas.drawText(item, 0, item.length(),
                        sunIcon.getWidth() + i * gap,
                        paint.getTextSize(),
                        paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes as given, so wrap_content gets the full size the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setTops(List<String> tops) {
        // Does not invalidate. The new labels appear on the next draw.
        this.tops = tops;
    }

    public void setWeakColor(int weakColor) {
        // The default is 0, which is a fully transparent colour.
        this.weakColor = weakColor;
    }

    public static class Segment {
        public float length;
        public int color;

        /***
         * @param length 该段的长度
         * @param color  该段的颜色
         */
        public Segment(int length, int color) {
            this.length = length;
            this.color = color;
        }
    }
}
