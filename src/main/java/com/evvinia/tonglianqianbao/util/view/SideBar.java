/*
 * A vertical index bar that draws A to Z and "#" in equal slices of its height and reports which
 * letter a finger is over. Each touch's Y position is turned into a slice index. When that index
 * moves to another valid slot, the listener receives the letter, an optional overlay TextView
 * shows it, and the bar redraws with it highlighted. Lifting the finger clears the highlight,
 * hides the overlay and makes the background transparent. currentIndex is the state that drawing
 * and touch handling share.
 */
package com.evvinia.tonglianqianbao.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvinia.tonglianqianbao.R;

/**
 * @description 右侧的触摸控件
 */
public class SideBar extends View {

    private OnLetterChangedListener listener;
    private Paint paint = new Paint();
    /**
     * A value of -1 means no letter is highlighted; otherwise it is an index into letters.
     */
    private int currentIndex = -1;// 当前被选中的字母

    private TextView overlayView;// 背景字母浮动框

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The array is public and static, so changing it affects both drawing and hit testing in every
     * SideBar.
     */
    public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    public void setTextView(TextView tv) {
        this.overlayView = tv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // View宽高
        int height = getHeight();
        int width = getWidth();
        // 每个字母占的区域高度
        int itemH = height / letters.length;

        for (int i = 0; i < letters.length; i++) {

            // 绘制默认的 字母颜色
            paint.setColor(getResources().getColor(R.color.black));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);

            // 绘制选中的字母颜色提示
            if (i == currentIndex) {
                paint.setColor(getResources().getColor(R.color.ime_text_color0));
                paint.setFakeBoldText(true);
            }

            // 重画时绘制字母位置
            float x = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of slice i. For example, with itemH 20, letter 0 is
            // drawn at y 20 and letter 1 at y 40.
            float y = itemH * i + itemH;

            canvas.drawText(letters[i], x, y, paint);
            // The reset clears the colour and fake bold, so a highlight does not carry over to the
            // next letter. Each pass sets the default style again at the top of the loop.
            paint.reset();

        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float y = event.getY();
        int lastIndex = currentIndex;
        final OnLetterChangedListener listener = SideBar.this.listener;
        // 根据Y位置算出手指触摸到是哪个字母
        int index = (int) (y / getHeight() * letters.length);

        switch (action) {
        case MotionEvent.ACTION_UP:
            // 手指抬起来的时候背景色透明，字母提示消失
            setBackgroundDrawable(new ColorDrawable(0x00000000));
            currentIndex = -1;
            invalidate();
            if (overlayView != null) {
                overlayView.setVisibility(View.INVISIBLE);
            }
            break;

        default:
            // 按下或移动中，触摸位置换到letters数组内的另一个字母时才处理
            if (lastIndex != index && (index >= 0 && index < letters.length)) {
                if (listener != null) {
                    listener.onLetterChanged(letters[index]);
                }

                if (overlayView != null) {
                    overlayView.setText(letters[index]);
                    overlayView.setVisibility(View.VISIBLE);
                }
                currentIndex = index;
                invalidate();
            }
        }

        // Returning true consumes every event without calling super, so this view keeps the whole
        // gesture and onTouchEvent is never reached.
        return true;

    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String s);
    }
}
