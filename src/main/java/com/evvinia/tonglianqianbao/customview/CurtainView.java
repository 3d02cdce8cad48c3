/*
 * Turns a LinearLayout into a curtain that slides its content up to open and back down to close,
 * either by dragging or through toggle. A Scroller with an overshoot interpolator drives each
 * animation, and computeScroll advances it frame by frame. Every change of scroll offset fades two
 * caller-supplied view groups in opposite directions, and when an animation ends their enabled
 * state follows isClosed. Both arrays are iterated directly, so they need to be set before the
 * view scrolls or animates.
 */
package com.evvinia.tonglianqianbao.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 
 * @desp: 底部打开关闭窗帘控件
 * 
 * 
 */

public class CurtainView extends LinearLayout {

	private static String TAG = CurtainView.class.getSimpleName();
	private Scroller scroller;
	private int screenHeight = 0;
	private int screenWidth = 0;
	private int downY = 0;
	private int moveY = 0;
	private int deltaY = 0;
	private int upY = 0;
	private int slideDistance = 0;
	/**
	 * Closed means scrollY rests at 0; open means it rests at slideDistance.
	 */
	private boolean isClosed = true;
	/**
	 * Set while the Scroller runs; touch input is ignored meanwhile.
	 */
	private boolean isAnimating = false;
	private int openDuration = 900;
	private int closeDuration = 900;
	private float fadeDistance = 0f;
	private float fadeThreshold = 0f;
	private View[] openAlpha = null;
	private View[] closeAlpha = null;

	public CurtainView(Context context) {
		super(context);
		init(context);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		OvershootInterpolator interpolator = new OvershootInterpolator(0.9f);
		scroller = new Scroller(context, interpolator);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// 屏幕高度
		screenHeight = dm.heightPixels;
		// 屏幕宽度
		screenWidth = dm.widthPixels;
		// 开关幕的滑动距离
		slideDistance = getHeight() - screenHeight;
		// Half the absolute gap between the view's height at construction and the screen height;
		// this is the scroll offset of the open curtain.
		slideDistance = Math.abs(slideDistance) / 2;
		/**
		 * 对开幕内容和背景进行渐隐的距离，默认是幕的一半
		 */
		fadeDistance = slideDistance / 2;
		// Both come from integer division of slideDistance, so a slideDistance of 400 gives 200
		// for each.
		fadeThreshold = slideDistance / 2;
	}

	/**
	 * 
	 * @param y
	 *            当前Y轴偏移距离
	 * @param dy
	 *            移动的距离
	 * @param duration
	 *            持续时间
	 */
	public void animateTo(int y, int dy, int duration) {
		isAnimating = true;
		// Only the vertical offset moves; invalidate leads to computeScroll, which steps the
		// animation.
		scroller.startScroll(0, y, 0, dy, duration);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Requests another frame so computeScroll runs again until the Scroller reports it has
			// finished.
			postInvalidate();
			isAnimating = true;
		} else {
			isAnimating = false;
			/**
			 * 幕打开，不能操作渐显界面
			 */
			for (View view : openAlpha) {
				// Open-side views are usable only while closed, close-side views only while open.
				view.setEnabled(isClosed);
			}
			for (View view : closeAlpha) {
				view.setEnabled(!isClosed);
			}
		}
		super.computeScroll();
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Opening from closed: with fadeDistance 200 and t 50, open-side views get alpha 0.75 and
		// close-side views 0.25, reaching 0 and 1 at t 200.
		if (isClosed && t <= fadeDistance) {
			/**
			 * 开幕的背景由透明到出现，并且开幕内容由存在到消失
			 */
			for (View view : openAlpha) {
				view.setAlpha((float) (fadeDistance - t) / fadeDistance);
			}
			/**
			 * 关幕的背景由透明到出现，开幕内容由透明到出现
			 */
			for (View view : closeAlpha) {
				view.setAlpha((float) t / fadeDistance);
			}
		} else if (!isClosed && t >= fadeThreshold) {
			for (View view : openAlpha) {
				view.setAlpha((float) (slideDistance - t) / fadeDistance);
			}
			for (View view : closeAlpha) {
				view.setAlpha((float) (t - fadeThreshold) / fadeDistance);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getRawY();
				int deltaY2 = downY - (int) event.getX();
				// Returning true on down keeps the following move and up events coming to this
				// view.
				return true;
			case MotionEvent.ACTION_MOVE:
				moveY = (int) event.getRawY();
				deltaY = moveY - downY;
				// An upward drag gives a negative delta and pulls a closed curtain open by the
				// dragged distance; a downward drag pulls an open one back from slideDistance.
				if (deltaY < 0) {
					/**
					 * TODO
					 * deltaY < height - 0 < screenHeight 应该限制deltaY的距离，必须小于控件到顶端的距离。
					 */
					if (isClosed && Math.abs(deltaY) <= this.getBottom() - 0) {
						scrollTo(0, -deltaY);
					}
				} else {
					if (!isClosed && deltaY <= slideDistance) {
						scrollTo(0, slideDistance - deltaY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				upY = (int) event.getRawY();
				if (downY > upY) {
					// 如果滑动距离超过幕的五分之一则直接打开，否则回弹
					if (isClosed) {
						// A drag longer than a fifth of slideDistance completes the move,
						// otherwise the curtain springs back; with slideDistance 400 the cutoff is
						// 80 pixels.
						if (Math.abs(deltaY) > slideDistance / 5) {
							animateTo(getScrollY(), slideDistance - getScrollY(), openDuration);
							isClosed = false;
						} else {
							animateTo(getScrollY(), -getScrollY(), openDuration);
							isClosed = true;
						}
					} else {
						// 如果当前幕是打开的不作处理
					}
				} else if (!isClosed) {
					// Same fifth-of-slideDistance rule, applied to a downward drag on an open
					// curtain.
					if (deltaY > slideDistance / 5) {// 关闭幕
						animateTo(getScrollY(), -getScrollY(), openDuration);
						isClosed = true;
					} else {
						animateTo(getScrollY(), slideDistance - getScrollY(), openDuration);
						isClosed = false;
					}
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	public void toggle() {
		if (isClosed) {
			animateTo(0, slideDistance, openDuration);
		} else {
			animateTo(slideDistance, -slideDistance, closeDuration);
		}
		// isClosed flips as the animation starts, so onScrollChanged already uses the target state
		// while it runs.
		isClosed = !isClosed;
	}

	public View[] getOpenAlpha() {
		return openAlpha;
	}

	public void setOpenAlpha(View[] openAlpha) {
		this.openAlpha = openAlpha;
	}

	public View[] getCloseAlpha() {
		return closeAlpha;
	}

	public void setCloseAlpha(View[] closeAlpha) {
		this.closeAlpha = closeAlpha;
	}

}
