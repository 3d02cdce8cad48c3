/*
 * Keeps one shared thread pool behind a synchronized getInstance, feeds tasks to it and shuts it
 * down. The static flags outlive any instance: shutdown marks it stale, and the next getInstance
 * call builds a new pool and clears both flags, so callers must fetch the instance again after
 * shutdown.
 */
package com.calvonix.support;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理器
 *
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance = null;
	private ThreadPoolExecutor executor = null;
	private static AtomicBoolean instanceStale = new AtomicBoolean(Boolean.FALSE);
	private static AtomicBoolean hasSubmittedTasks = new AtomicBoolean(Boolean.FALSE);
	private String lastTaskDescription;
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        
		@Override public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "ThreadPool #" + threadCounter.getAndIncrement());
        }
	};

	/**
	 * @return ThreadPoolManager
	 */
	public static synchronized ThreadPoolManager getInstance() {
		// Also replaces an instance that shutdown has marked stale.
		if (instance == null || instanceStale.get()) {
			instance = new ThreadPoolManager();
			instanceStale.set(Boolean.FALSE);
			hasSubmittedTasks.set(Boolean.FALSE);
		}

		return instance;
	}

	private ThreadPoolManager() {
		if (Build.VERSION.SDK_INT > 8) {
			// Core thread timeout lets all four threads stop after one idle second.
			executor = new ThreadPoolExecutor(4, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
			executor.allowCoreThreadTimeOut(true);
		} else {
			// With an unbounded queue the pool never grows past two threads, since extra threads
			// start only when the queue refuses a task.
			executor = new ThreadPoolExecutor(2, 4, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), THREAD_FACTORY);
		}
	}

	/**
	 * @param runnable Runnable
	 */
	public void execute(Runnable runnable) {
		// After shutdown a task is dropped without notice.
		if (!executor.isShutdown()) {
			executor.execute(runnable);
			lastTaskDescription = runnable.toString();
			hasSubmittedTasks.set(Boolean.TRUE);
		}
	}
	
	/**
	 * @return boolean
	 */
	public boolean isPoolHealthy() {
		AppLogger.logDebug(executor.getActiveCount() + ",", executor.getCompletedTaskCount() + "");

		// True only while the pool is not terminated, a task went in since the last reset, and
		// exactly four tasks have completed.
		return !executor.isTerminated() && hasSubmittedTasks.get() && executor.getCompletedTaskCount() == 4;
	}

	public void shutdown() {
		// The stale check makes repeated calls do nothing.
		if (!instanceStale.get()) {
			executor.shutdown();
			instanceStale.set(Boolean.TRUE);
			hasSubmittedTasks.set(Boolean.FALSE);
		}
	}

}
