/*
 * Pages through its adapter on a java.util.Timer. After delay ms, and then every interval ms, a
 * background task advances currentPosition modulo the page count and posts setCurrentItem to the
 * UI thread through handler. A touch listener stops the timer while a finger moves and restarts it
 * on lift. setAdapter starts cycling, and detaching stops it and clears pending posts.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  周期自动滚动ViewPager
 *  
 *  有滑动起作用，停止滑动之后还可以继续
 *  
 *  
 */
public class AutoViewPager extends ViewPager {
	
	/**
	 * Advanced only by the timer task and wrapped to the count, so with three pages it goes 1, 2,
	 * 0, 1.
	 */
	private int currentPosition;
	
	/** Timer */
    private Timer timer;
    
    /** 初始延时 */
	private long delay = 3000;
	
	/** 轮播间隔 */
	private long interval = 5000;
	
	private PagerAdapter mAdapter;
	
	/**
	 * Created on the constructing thread, normally the UI thread, so posted runnables run where
	 * setCurrentItem may be called.
	 */
	private Handler handler = new Handler();
	
	/** Whether the timer was running when the view was detached */
	private boolean resumeOnAttach;
	
	/** 是否自动滚动，默认为true */
	private boolean autoSwitch = true;
	
	public AutoViewPager(Context context) {
		super(context);
		setupTouchListener();
	}
	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTouchListener();
	}
	private View.OnTouchListener touchListener;
	
	/** 隐藏touch监听事件 */
	private View.OnTouchListener internalTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;
			if(autoSwitch) {
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					stopTimer();
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					startTimer();
				}
				if(touchListener != null) {
					consume = touchListener.onTouch(v, event);
				}
			}
			return consume;
		}
	};
	
	/** 初始化touch事件 */
	private void setupTouchListener() {
		super.setOnTouchListener(internalTouchListener);
	}
	
	/** 设置adapter */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		this.mAdapter = adapter;
		super.setAdapter(adapter);
		startTimer();
	}
	
	/** 设置是否自动轮播 */
	public void setAutoSwitch(boolean autoSwitch) {
		this.autoSwitch = autoSwitch;
		if(!autoSwitch) {
			stopTimer();
		}
	}
	
	/** 可以替代的touch事件 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		touchListener = l;
		// The internal listener stays installed so auto-scroll pausing keeps working; the caller's
		// listener is consulted from inside it.
		super.setOnTouchListener(internalTouchListener);
	}
	
	/** 开始自动轮播，默认切换时间是5000ms */
	public void startTimer() {
		if(autoSwitch) {
			// Cancelling any prior timer first keeps repeated calls, such as each ACTION_UP, from
			// stacking timers.
			stopTimer();
			timer = new Timer();
			// Uses delay and interval as they stand now, so with defaults the first switch comes
			// at 3000 ms and then every 5000 ms; setDelay and setInterval apply only from the next
			// start.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(mAdapter == null || mAdapter.getCount() == 0) {
						// 没有图片，无法切换
						return;
					}
					currentPosition = (currentPosition+1) % mAdapter.getCount();
					handler.post(new Runnable() {
						@Override
						public void run() {
							setCurrentItem(currentPosition);
						}
					});
				}
			}, delay, interval);
		}
	}
	/** 结束自动轮播 */
	public void stopTimer() {
		if(timer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and startTimer
			// builds a fresh one.
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(resumeOnAttach) {
			resumeOnAttach = false;
			startTimer();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Read before stopTimer, which nulls the field.
		resumeOnAttach = timer != null;
		stopTimer();
		// Drops setCurrentItem posts still queued from the last tick.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	/** 设置图片切换时间 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
	/** 设置初始延时 */
	public void setDelay(long delay) {
		this.delay = delay;
	}
}
