package com.baidu.baidumaps.common.dialog;

public abstract class BackgroundTask implements Runnable {

	private static final String TAG = "StartupTask";
	private Object[] args;

	public BackgroundTask(Object... args) {
		this.args = args;
	}

	@Override
	public void run() {
		// Any Throwable from execute, Errors included, is swallowed, so the pool thread or main
		// looper keeps running.
		try {
			execute(args);
		} catch (Throwable t) {
			// Failures of a task are ignored
		}
	}

	public abstract void execute(Object... args);
}
