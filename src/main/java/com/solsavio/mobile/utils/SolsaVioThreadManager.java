/*
 * Holds one shared pool. A SynchronousQueue stores no tasks, so each submitted task runs at once
 * on an idle thread or on a new thread, with no practical limit on the thread count.
 */
package com.solsavio.mobile.utils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池：网络请求等耗时操作在这里执行，结果通过主线程 Handler 返回
 */
public class SolsaVioThreadManager {

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SolsaVio #" + mCount.getAndIncrement());
			// Daemon threads do not keep the process alive. Thread names are numbered in creation
			// order: SolsaVio #1, #2 and so on.
			thread.setDaemon(true);
			return thread;
		}
	};

	/** 按需创建线程，空闲 60 秒后回收 */
	public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
			60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);
}
