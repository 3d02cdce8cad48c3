package com.evvinia.bandresourceslibrary.weiget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evvinia.bandresourceslibrary.R;

/**
 * Ring with a dot that travels around it at constant speed, one lap per 4000 ms, plus an optional
 * centre image.
 */
public class SearchingView extends View {

    private Paint ringPaint;
    private Paint pointPaint;
    private Paint trailPaint;
    private Paint centerPaint;
    private int ringStrokeWidth = 8;
    private int dotStrokeWidth = 5;
    private int margin = 0;
    private int duration = 4000;
    private ValueAnimator animator;

    private float[] position = new float[2];
    private float pointRadius = 20;

    private int ringColor;
    private int pointColor;
    private Bitmap centerImage;


    private PathMeasure pathMeasure;
    private RectF ringBounds;
    private Path ringPath;

    public SearchingView(Context context) {
        super(context);
        initPaints();
    }

    public SearchingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SearchingView);
        // A resource id of 0 means the attribute is absent, so the built-in colour is used.
        int resROurId = typedArray.getResourceId(R.styleable.SearchingView_ringColor,0);
        int dotColor = typedArray.getResourceId(R.styleable.SearchingView_pointColor,0);

        ringColor = resROurId==0?Color.parseColor("#FF7F50"):getResources().getColor(resROurId);
        pointColor = dotColor==0?Color.parseColor("#FF8C00"):getResources().getColor(dotColor);

        int image = typedArray.getResourceId(R.styleable.SearchingView_centerImage,0);
        if (image!=0){
            centerImage = BitmapFactory.decodeResource(getResources(), image);
        }
        typedArray.recycle();

        // Must run after the colours are resolved, because the paints take the colour values when
        // they are built.
        initPaints();
    }

    public SearchingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {

        ringPaint = new Paint();
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setStrokeWidth(dotStrokeWidth);
        pointPaint.setColor(pointColor);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        trailPaint = new Paint();
        trailPaint.setStrokeWidth(dotStrokeWidth);
        trailPaint.setColor(pointColor);
        trailPaint.setStyle(Paint.Style.STROKE);
        trailPaint.setAntiAlias(true);


        centerPaint = new Paint();
        centerPaint.setStrokeWidth(dotStrokeWidth);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setAntiAlias(true);


    }


    public void startAnimation() {
        // Does nothing until onMeasure has built pathMeasure.
        if (pathMeasure != null) {
            if (animator == null) {
                // Built once. Its range is fixed at the ring length measured at that time.
                animator = ValueAnimator.ofFloat(0,
                        pathMeasure.getLength());
                animator.setDuration(duration);
                animator.setInterpolator(new LinearInterpolator());
                // The dot keeps circling until stopAnimation.
                animator.setRepeatCount(Integer.MAX_VALUE);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        // Writes the dot's x and y into the reused position array.
                        pathMeasure.getPosTan(value, position, null);
                        postInvalidate();
                    }
                });
            }
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    public void stopAnimation(){
        if(animator!=null){
            // Keeps the animator so startAnimation can restart it. The dot stays where it stopped.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Relies on onMeasure having built ringPath and pathMeasure.
        canvas.drawPath(ringPath, ringPaint);
        // Before the first animation frame the dot is placed 1px along the ring, near 3 o'clock,
        // where the arc starts.
        if (position[0] == 0 && position[1] == 0) {
            pathMeasure.getPosTan(1, position, null);
        }

        // Order matters. A white disc of radius 50 hides the ring under the dot, then a stroked
        // circle of radius 30 and a filled dot of radius 20 are drawn on top.
        canvas.drawCircle(position[0], position[1], pointRadius + 30, centerPaint);
        canvas.drawCircle(position[0], position[1], pointRadius + 10, trailPaint);
        canvas.drawCircle(position[0], position[1], pointRadius, pointPaint);

        if (centerImage != null) {
            // Rescaled to the ring bounds on every draw.
            Bitmap bitmap = Bitmap.createScaledBitmap(centerImage,
                    Math.abs((int) (ringBounds.right - ringBounds.left)),
                    Math.abs((int) (ringBounds.bottom - ringBounds.top)), true);
            canvas.drawBitmap(bitmap,
                    ringBounds.top,
                    ringBounds.left, pointPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);

        // The margin is a tenth of the side. For example, 500 gives 50.
        margin = getMeasuredWidth() / 10;
        ringBounds = new RectF(getPaddingLeft() + margin,
                getPaddingTop() + margin,
                getWidth() - margin - getPaddingRight(),
                getHeight() - margin - getPaddingRight());
        ringPath = new Path();
        ringPath.addArc(ringBounds, 0, 360);//底环
        // forceClosed is true, so the measured length is the full circumference.
        pathMeasure = new PathMeasure(ringPath, true);
    }


}
