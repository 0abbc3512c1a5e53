/*
 * One shared instance, created lazily through the Holder class, sends BackgroundTask and
 * CallableTask work to a scheduled pool of two core threads and posts BackgroundTask work to the
 * main thread's looper. Pool and handler are static, so every caller shares them.
 */
package com.baidu.baidumaps.common.dialog;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static ScheduledExecutorService executor;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static TaskExecutor getInstance() {
		return Holder.INSTANCE;
	}

	private TaskExecutor() {
		if (executor == null) {
			executor = new ScheduledThreadPoolExecutor(2);
		}
	}

	public Future submit(CallableTask task) {
		return executor.submit(task);
	}

	public void execute(BackgroundTask task) {
		executor.execute(task);
	}

	public void schedule(BackgroundTask task, long delay, TimeUnit unit) {
		executor.schedule(task, delay, unit);
	}

	public void postToMain(BackgroundTask task) {
		mainHandler.post(task);
	}

	public void postToMainDelayed(BackgroundTask task, long delayMillis) {
		mainHandler.postDelayed(task, delayMillis);
	}

	/**
	 * After shutdown the pool rejects new submit, execute and schedule calls; tasks already queued
	 * still run.
	 */
	public void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	private static class Holder {
		final static TaskExecutor INSTANCE = new TaskExecutor();
	}
}
