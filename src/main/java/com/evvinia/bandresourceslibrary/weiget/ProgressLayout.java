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
import android.graphics.RectF;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvinia.bandresourceslibrary.R;

/**
 * Square LinearLayout that draws a grey circular track and an animated progress arc behind an
 * InfoPanel of text views. Style 1 is the sleep layout and adds four dial labels around the ring.
 */
public class ProgressLayout extends LinearLayout {


    private Paint trackPaint;
    private Paint progressPaint;
    private Paint bigTextPaint;
    private Paint textPaint;

    private ValueAnimator animator;
    private float maxValue = 1;
    private float progressValue = 0;
    private float animatedValue = 0;
    private int textSize = 50;

    private Bitmap centerBitmap;
    private InfoPanel infoPanel;

    private int bigTextSize = 200;
    private int trackStrokeWidth = 30;
    /**
     * One pixel wider than the track. The progress arc is drawn over the track, so it covers the
     * grey edge completely.
     */
    private int progressStrokeWidth = trackStrokeWidth + 1;

    private RectF arcBounds;

    private int contentWidth = 0;
    private int contentHeight = 0;
    private int style = 0;
    private int animDuration = 1500;

    private String[] labels = {"24", "6", "12", "18"};
    private float textOffset = 0;
    private float arcPadding = 40;
    private float startAngle = -90;

    public ProgressLayout(Context context, int style) {
        super(context);
        this.style = style;
        initViews();
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressView);
        style = typedArray.getInt(R.styleable.ProgressView_style, 0);
        typedArray.recycle();
        initViews();
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // ViewGroups skip onDraw by default. Without this the track and arc would never be drawn.
        setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        initPaints();

        centerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        centerBitmap = Bitmap.createScaledBitmap(centerBitmap, textSize, textSize, false);
        // Width of the "24" label at text size 50. onDraw insets the arc by this amount on every
        // side, which leaves room for the labels outside the ring.
        textOffset = textPaint.measureText(labels[0]);
        infoPanel = new InfoPanel(getContext());
        addView(infoPanel);


    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);

        bigTextPaint = new Paint();
        bigTextPaint.setTextSize(bigTextSize);
        bigTextPaint.setStyle(Paint.Style.FILL);
        bigTextPaint.setColor(Color.BLACK);
        bigTextPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(getResources().getColor(R.color.limegreen));
        // Only the progress arc gets round ends. The track is a full circle and has no visible
        // ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFCCCCCC);
        trackPaint.setStrokeWidth(trackStrokeWidth);
        trackPaint.setAntiAlias(true);

    }

    /**
     * 根据屏幕密度，dp转px
     */
    public int dpToPx(Context context, float pxVale) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest instead of truncating. For example, 5 at density 1.5 gives
        // 7.5 + 0.5 = 8, not 7.
        return (int) (pxVale * scale + 0.5f);
    }

    /**
     * 启动动画
     */
    public void startAnimation() {
        // Cancel any running animation so two animators never write animatedValue at the same
        // time.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Always animates from 0 up to the new value, not from the current arc.
        animator = ValueAnimator.ofFloat(0, progressValue);
        animator.setDuration(animDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedValue = (float) valueAnimator.getAnimatedValue();
                // postInvalidate is used because it may be called off the UI thread.
                postInvalidate();
            }
        });
        animator.start();
    }

    /***
     * 设置参数和角度
     */
    public void setProgressAndAngle(float progressValue, float startAngle) {
        // A repeated progress value is ignored, and so is the new start angle passed with it.
        if (this.progressValue != progressValue) {
            this.progressValue = progressValue;
            // Android's 0° points to 3 o'clock. Subtracting 90 makes the caller's 0 mean 12
            // o'clock, which matches the default of -90.
            this.startAngle = startAngle - 90;

            startAnimation();
        }
    }

    /***
     * 设置百分比值
     * @param progressValue 0-1
     */
    public void setProgress(float progressValue) {
        // An equal value does not restart the animation.
        if (this.progressValue != progressValue) {
            this.progressValue = progressValue;
            startAnimation();
        }
    }

    /***
     * 设置最大值
     */
    public void setMax(float progressValue) {
        if (this.maxValue != progressValue) {
            this.maxValue = progressValue;
            startAnimation();
        }
    }


    /**
     * Inner class, not static, because it reads the outer style and dpToPx.
     */
    public class InfoPanel extends LinearLayout {

        public TextView titleText;
        public TextView centerText;
        public RelativeLayout footRow;
        public ImageView bottomImage;

        public TextView footLeftText;
        public TextView footRightText;

        public InfoPanel(Context context) {
            super(context);
            buildLayout();
        }

        private void buildLayout() {
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setGravity(Gravity.CENTER_HORIZONTAL);
            setOrientation(LinearLayout.VERTICAL);

            titleText = new TextView(getContext());
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(20);

            centerText = new TextView(getContext());
            centerText.setGravity(Gravity.CENTER_HORIZONTAL);

            int padding = dpToPx(getContext(), 16);
            centerText.setPadding(padding, padding, padding, padding);
            centerText.setTextSize(50);
            centerText.setTextColor(0xFF000000);


            footRow = new RelativeLayout(getContext());
            bottomImage = new ImageView(getContext());
            // RelativeLayout's LEFT_OF and RIGHT_OF rules refer to views by id, so the image needs
            // one before the rules are built.
            bottomImage.setId(R.id.band_main_content);

            footLeftText = new TextView(getContext());
            footLeftText.setTextSize(15);
            footLeftText.setGravity(Gravity.RIGHT);

            footRightText = new TextView(getContext());
            footRightText.setTextSize(15);
            footRightText.setGravity(Gravity.LEFT);


            RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imagelp.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The left text fills the space left of the image and is right-aligned, so it sits
            // against the image. The right text mirrors this.
            RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            leftLp.addRule(RelativeLayout.LEFT_OF, bottomImage.getId());
            leftLp.addRule(RelativeLayout.CENTER_VERTICAL);

            RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            rightLp.addRule(RelativeLayout.RIGHT_OF, bottomImage.getId());
            rightLp.addRule(RelativeLayout.CENTER_VERTICAL);

            footRow.addView(bottomImage, imagelp);
            footRow.addView(footLeftText, leftLp);
            footRow.addView(footRightText, rightLp);

            addView(titleText);
            addView(centerText);
            addView(footRow);


            // Style 1 hides the right text and the image, and leaves centerText empty until
            // setHoursAndMinutes or setCenter fills it.
            if (style == 1) {
                footRightText.setVisibility(GONE);
                bottomImage.setVisibility(GONE);
                footLeftText.setGravity(Gravity.CENTER_HORIZONTAL);
                titleText.setText("昨日睡眠");
                footLeftText.setText("暂无睡眠数据");
            } else {
                centerText.setText("0");
                titleText.setText("今日运动");
                footRightText.setText("0千卡");
                footLeftText.setText("0米");
            }

            // Set in both styles, but in style 1 the image stays GONE.
            bottomImage.setImageResource(R.mipmap.icon_footstep);

        }
    }


    /**
     * 设置中间的文字
     */
    public void setCenter(String center) {
        infoPanel.centerText.setText(center);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        infoPanel.titleText.setText(title);
    }

    /**
     * 设置底部中间的图片
     */
    public void setBottomCenterImage(int resouceId) {
        infoPanel.bottomImage.setImageResource(resouceId);
    }

    /**
     * 设置底部左边文字
     */
    public void setFootLeftText(String bottomLeft) {
        infoPanel.footLeftText.setText(bottomLeft);
    }


    /**
     * 设置底部右边文字
     */
    public void setFootRightText(String bottomRight) {
        infoPanel.footRightText.setText(bottomRight);
    }


    /**
     * 设置中间的小时和分钟文字
     */
    public void setHoursAndMinutes(String start, String end) {
        // Example: start "7" and end "30" give "7小时30分". The numbers get 120px spans, [0,1) and
        // [3,5), and the units get 80px spans, [1,3) and [5,6).
        String text = start + "小时" + end + "分";
        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new AbsoluteSizeSpan(120),
                0, start.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(80),
                start.length(), (start + "小时").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        styledText.setSpan(new AbsoluteSizeSpan(120),
                (start + "小时").length(), (start + "小时" + end).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(80),
                (start + "小时" + end).length(), styledText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        infoPanel.centerText.setText(styledText);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Inset by arcPadding plus textOffset so the style-1 labels drawn at the view edges stay
        // outside the ring.
        float left = arcPadding + getPaddingLeft() + textOffset;
        float top = arcPadding + getPaddingTop() + textOffset;
        float right = contentWidth - arcPadding + getPaddingRight() - textOffset;
        float bottom = contentHeight - arcPadding + getPaddingBottom() - textOffset;
        arcBounds = new RectF(left, top, right, bottom);


        Path trackPath = new Path();
        // The track is drawn first, so the progress arc paints over it.
        trackPath.addArc(arcBounds, 0, 360);
        canvas.drawPath(trackPath, trackPaint);

        Path progressPath = new Path();
        float angle = 360;
        // Values above maxValue show a full circle. Otherwise a value of 0..1 maps to 0..360°, for
        // example 0.25 → 90°.
        if (animatedValue > maxValue) {
            angle = 360;
        } else {
            angle = animatedValue * 360;
        }
        progressPath.addArc(arcBounds, startAngle, angle);

        canvas.drawPath(progressPath, progressPaint);

        // Labels sit at top, right, bottom and left as 24, 6, 12 and 18. The top baseline is
        // textSize, so the glyphs start at the top edge.
        if (style == 1) {
            canvas.drawText(labels[0],
                    getWidth() / 2 - textPaint.measureText(labels[0]) / 2,
                    0 + textSize,
                    textPaint);
            canvas.drawText(labels[1], getWidth() - textSize, getHeight() / 2 + textSize / 2, textPaint);
            canvas.drawText(labels[2],
                    getWidth() / 2 - textPaint.measureText(labels[2]) / 2,
                    getHeight(),
                    textPaint);
            canvas.drawText(labels[3], 0, getHeight() / 2 + textSize / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the InfoPanel child gets measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Forces a square view of the smaller given dimension.
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);

        contentWidth = size - getPaddingLeft() - getPaddingRight();
        contentHeight = size - getPaddingTop() - getPaddingBottom();
        // Width and height are forced equal so the arc is a circle, not an oval.
        contentWidth = contentHeight = Math.min(contentWidth, contentHeight);


    }

}
