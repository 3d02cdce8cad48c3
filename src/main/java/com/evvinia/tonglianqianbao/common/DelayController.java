/*
 * Calls a listener back after a short delay: startDelay launches a DelayTask, which sleeps 500 ms
 * in the background and then calls notifyFinished from onPostExecute. The listener can be passed
 * to the constructor or set later. The Context argument is accepted but not stored.
 */
package com.evvinia.tonglianqianbao.common;

import android.content.Context;

/**
 * 
 * @ClassName: DelayController
 */
public class DelayController {
	
	public static interface DelayListener {
	    
	    public void onFinished();
	}
	
	protected DelayListener listener = null;

    private DelayTask task = null;
    
    /**
   	 * 
   	 * @Title: DelayController
   	 * @Description: 这个构造方法传入的是一个上下文
   	 * @param context
   	 */
   	public DelayController(Context context) {
   		
   	}
   	
   	/**
   	 * 
   	 * @Title: DelayController
   	 * @Description: 这个构造方法传入的是一个上下文和监听器
   	 * @param context
   	 * @param listener
   	 */
   	public DelayController(Context context, DelayListener listener) {
   		this.listener = listener;
   	}
   	
   	/**
   	 * 设置事件监听器
   	 * @param listener
   	 */
   	public void setListener(DelayListener listener) {
   		this.listener = listener;
   	}
   	
   	public void startDelay() {
   		task = new DelayTask(this);
   		task.execute("");
   	}
   	
    public void notifyFinished() {
        // With no listener set, the finished delay is dropped without any effect.
        if (listener != null) {
            listener.onFinished();
        }
    }

}
