/*
 * Lays out nine targets in a centred square, follows one finger across them and reports the joined
 * pattern. onSizeChanged places the points and sets the hit radius. onTouchEvent passes each
 * position to select. When the finger lifts, endDrawing either marks a short pattern wrong or
 * builds the index string for the listener. onDraw paints from the same points, selected list and
 * last touch position.
 */
package com.evvinia.tonglianqianbao.activity.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvinia.tonglianqianbao.activity.gesturelock.util.CircleUtils;
import com.evvinia.tonglianqianbao.activity.gesturelock.util.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格: the user joins points of a 3x3 grid; the pattern is the indexes (0-8) of the joined
 * points in order. Fewer than four points is too short.
 */
public class LocusPassWordView extends View {

    private static final int MIN_POINTS = 4;

    /**
     * Index i sits in column i % 3 and row i / 3. Entries are null until the first onSizeChanged,
     * which is why touch and draw check points[0].
     */
    private final GesturePoint[] points = new GesturePoint[9];
    /**
     * Joined points in the order they were hit. select only takes points in STATE_NORMAL, so no
     * point appears twice.
     */
    private final List<GesturePoint> selected = new ArrayList<GesturePoint>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float moveX, moveY;
    private boolean drawing;
    /**
     * Set by finishDrawing and never cleared in this class, so every later touch is refused.
     */
    private boolean finished;
    private LocusPassWordViewListener listener;

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LocusPassWordViewListener {
        /** A pattern of at least four points was drawn. */
        void onPasswordEntered(String password);

        /** Fewer than four points were joined. */
        void onPasswordTooShort();

        /** Called after onPasswordEntered, once the drawing is over. */
        void onComplete();
    }

    public void setOnCompleteListener(LocusPassWordViewListener listener) {
        this.listener = listener;
    }

    /**
     * For w=400 and h=300, side is 300, cell 100, left 50 and top 0, so point 4 lands at (200,
     * 150). Existing points are moved rather than replaced, so the references held in selected
     * stay valid.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h);
        float cell = side / 3;
        float left = (w - side) / 2, top = (h - side) / 2;
        for (int i = 0; i < 9; i++) {
            float x = left + cell * (i % 3) + cell / 2;
            float y = top + cell * (i / 3) + cell / 2;
            if (points[i] == null) {
                points[i] = new GesturePoint(x, y);
            } else {
                points[i].x = x;
                points[i].y = y;
            }
        }
        // Points 0 and 1 are one cell apart, so a cell of 100 gives a radius near 33.
        radius = (float) GeometryUtils.distance(points[0].x, points[0].y, points[1].x, points[1].y) / 3;
    }

    /**
     * Before layout or after finishDrawing the event is not consumed; otherwise it always is. Each
     * down clears the previous pattern, including a red too-short one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finished || points[0] == null) {
            return false;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPassword();
                drawing = true;
                select(moveX, moveY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    select(moveX, moveY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    endDrawing();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Takes at most one point per event: the first in index order whose circle holds the touch. A
     * fast drag can pass between circles and skip points.
     */
    private void select(float x, float y) {
        for (GesturePoint p : points) {
            if (p.state == GesturePoint.STATE_NORMAL && CircleUtils.isPointInCircle(x, y, radius, p.x, p.y)) {
                p.state = GesturePoint.STATE_CHECKED;
                selected.add(p);
                return;
            }
        }
    }

    /**
     * When no point was joined, no callback runs. A short pattern stays red until the next down or
     * clearPassword. Otherwise each point is mapped back to its index by identity, so a Z through
     * 0,1,2,4,6,7,8 gives "0124678".
     */
    private void endDrawing() {
        if (selected.isEmpty()) {
            return;
        }
        if (selected.size() < MIN_POINTS) {
            for (GesturePoint p : selected) {
                p.state = GesturePoint.STATE_WRONG;
            }
            if (listener != null) {
                listener.onPasswordTooShort();
            }
            return;
        }
        StringBuilder password = new StringBuilder();
        for (GesturePoint p : selected) {
            for (int i = 0; i < points.length; i++) {
                if (points[i] == p) {
                    password.append(i);
                }
            }
        }
        if (listener != null) {
            listener.onPasswordEntered(password.toString());
            listener.onComplete();
        }
    }

    /** Clears the drawn pattern so a new one can be drawn. */
    public void clearPassword() {
        // The null check lets this run before the first layout.
        selected.clear();
        for (GesturePoint p : points) {
            if (p != null) {
                p.state = GesturePoint.STATE_NORMAL;
            }
        }
        drawing = false;
        invalidate();
    }

    /** Ends input: the pattern is cleared and no more touches are taken. */
    public void finishDrawing() {
        clearPassword();
        finished = true;
    }

    /**
     * Lines are drawn before circles so the rings sit on top of them. Each segment takes its later
     * point's colour. The trailing segment to the finger keeps whatever colour was set last.
     * Joined points also get a filled dot a third of the radius across.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points[0] == null) {
            return;
        }
        paint.setStrokeWidth(radius / 6);
        for (int i = 1; i < selected.size(); i++) {
            GesturePoint a = selected.get(i - 1), b = selected.get(i);
            paint.setColor(b.state == GesturePoint.STATE_WRONG ? Color.RED : Color.rgb(0x3d, 0x96, 0xff));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
        if (drawing && !selected.isEmpty()) {
            GesturePoint last = selected.get(selected.size() - 1);
            canvas.drawLine(last.x, last.y, moveX, moveY, paint);
        }
        for (GesturePoint p : points) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(p.state == GesturePoint.STATE_WRONG ? Color.RED
                    : p.state == GesturePoint.STATE_CHECKED ? Color.rgb(0x3d, 0x96, 0xff) : Color.GRAY);
            canvas.drawCircle(p.x, p.y, radius, paint);
            if (p.state != GesturePoint.STATE_NORMAL) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p.x, p.y, radius / 3, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
    }
}
