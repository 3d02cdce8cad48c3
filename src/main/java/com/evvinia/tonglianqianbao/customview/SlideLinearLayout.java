/*
 * Lets a row slide left to reveal a hidden area holderWidth wide on its right, by changing this
 * layout's own scrollX. The parent list passes its touch events to handleTouch. DOWN stops any
 * running animation, MOVE drags within 0..holderWidth, and UP snaps open or closed through the
 * Scroller. computeScroll then advances the Scroller frame by frame. lastX and lastY carry the
 * previous event's position between calls, and OnSlideListener hears the dragging, open and closed
 * states.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evvinia.tonglianqianbao.util.CommonUtils;

/**
 * 可左右滑动的LinearLayout
 * 
 * 
 	<!-- 这是正常显示区域 -->
	<LinearLayout>
	</LinearLayout>
	
	<!-- 这是隐藏的区域 -->
	<LinearLayout android:layout_width="100dp">
	</LinearLayout>
 *
 */
public class SlideLinearLayout extends LinearLayout {
	/**
	 * Starts in dp and is converted to pixels in init; the setter also converts.
	 */
	private int holderWidth = 100; // 需要左右滑动的隐藏区域宽度，从右侧开始计算
	private Context context;
	private Scroller scroller;
	/**
	 * Starts in dp and is converted in init. At UP it is compared with the finger's horizontal
	 * travel since DOWN.
	 */
	private int touchSlop = 3;
	private static final int SCROLL_RATIO = 2;
	private float downX;
	private OnSlideListener slideListener;

	/**
	 * Written at the end of every handleTouch call, so each MOVE delta is measured from the
	 * previous event of any type.
	 */
	private int lastX = 0;
	private int lastY = 0;

	public SlideLinearLayout(Context context) {
		super(context);

		init();
	}

	public SlideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		this.context = getContext();

		scroller = new Scroller(this.context);

		// 对DIP进行自动适配
		holderWidth = CommonUtils.scaleDimension(this.context, holderWidth);
		touchSlop = CommonUtils.scaleDimension(this.context, touchSlop);
	}

	/**
	 * 关闭抽屉
	 */
	public void close() {
		// Does nothing when already closed. No listener call is made here.
		if (getScrollX() != 0) {
			smoothScrollTo(0, 0);
		}
	}

	/**
	 * 平滑移动View
	 * 
	 * @param destX
	 *            要移动到的目标位置
	 * @param destY
	 *            要移动到的目标位置
	 */
	private void smoothScrollTo(int destX, int destY) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The duration is 3 ms per pixel of travel, e.g. 300 px takes 900 ms.
		scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		// The redraw leads to computeScroll, which drives the animation.
		invalidate();
	}

	/**
	 * 处理父列表的touch事件，进行View的平滑滚动
	 * 
	 * @param event
	 * @return 是否消费了本次事件
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean consumed = false;

		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			downX = event.getX();
			if (slideListener != null) {
				slideListener.onSlideStateChanged(this,
						OnSlideListener.STATE_DRAGGING);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int dx = x - lastX;
			int dy = y - lastY;
			// Only mostly horizontal moves scroll. The horizontal move must be at least twice the
			// vertical one, e.g. dx 10 with dy 4 passes, while dy 6 fails.
			if (Math.abs(dx) >= Math.abs(dy) * 2) {
				// A leftward move makes dx negative, which raises scrollX and reveals more of the
				// hidden area. The result is clamped to 0..holderWidth.
				int newScrollX = scrollX - dx;
				if (dx != 0) {
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > holderWidth) {
						newScrollX = holderWidth;
					}

					scrollTo(newScrollX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int destX = 0;
			// Snaps open only past 70% of the width. With holderWidth 300, scrollX must exceed
			// 210.
			if (scrollX - 0.7 * holderWidth > 0) {
				destX = holderWidth;
			} else {
				destX = 0;
			}

			smoothScrollTo(destX, 0);

			// The listener is told the target state as the snap animation starts, not when it
			// ends.
			if (slideListener != null) {
				slideListener.onSlideStateChanged(this,
						destX == 0 ? OnSlideListener.STATE_CLOSED
								: OnSlideListener.STATE_OPEN);
			}

			// The event counts as consumed only when the finger moved more than touchSlop from
			// DOWN, so a tap is left to the parent.
			consumed = Math.abs(event.getX() - downX) > touchSlop;
			break;
		default:
			break;
		}

		lastX = x;
		lastY = y;
		return consumed;
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while the animation runs. postInvalidate asks for the
		// next frame, which calls this method again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	// Getter & Setter
	public int getmHolderWidth() {
		return holderWidth;
	}

	/**
	 * Takes dp and stores pixels.
	 */
	public void setmHolderWidth(int holderWidth) {
		this.holderWidth = CommonUtils.scaleDimension(context, holderWidth);
	}

	public void setOnSlideListener(OnSlideListener slideListener) {
		this.slideListener = slideListener;
	}

	/**
	 * 当前View的可滑动状态改变监听器
	 */
	public interface OnSlideListener {
		final static int STATE_CLOSED = 0;
		final static int STATE_DRAGGING = 1;
		final static int STATE_OPEN = 2;

		void onSlideStateChanged(View view, int slideState);
	}
}
