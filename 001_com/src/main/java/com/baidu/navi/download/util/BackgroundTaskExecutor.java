/*
 * Runs background tasks one at a time on a single shared worker thread, in the order they were
 * submitted. The pool keeps no core threads, so the worker ends after ten idle seconds and a new
 * one starts with the next task. release shuts the pool down and drops the instance, so a later
 * getInstance builds a new pool.
 */
package com.baidu.navi.download.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 后台任务执行公共类，采取最小化控制最大线程全部，有task自动进行请求。task结束后自动关闭当前线程。
 *
 */
public class BackgroundTaskExecutor {
	private volatile static BackgroundTaskExecutor instance = null;

	private ExecutorService executor = null;

	private BackgroundTaskExecutor() {
		executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public static BackgroundTaskExecutor getInstance() {
		if (instance == null) {
			synchronized (BackgroundTaskExecutor.class) {
				if (instance == null) {
					instance = new BackgroundTaskExecutor();
				}
			}
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			synchronized (BackgroundTaskExecutor.class) {
				if (instance != null) {
					instance.shutdown();
				}
				instance = null;
			}
		}
	}

	public void execute(Runnable task) {
		if (task != null && executor != null) {
			// A task handed in after shutdown is dropped silently instead of being rejected with
			// an exception.
			if (executor.isShutdown()) {
				return;
			}
			executor.submit(task);
		}
	}
    
    public void shutdown(){
        if(executor != null){
            executor.shutdown();
        }
    }
}
