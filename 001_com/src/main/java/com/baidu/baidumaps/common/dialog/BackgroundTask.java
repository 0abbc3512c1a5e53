/*
 * Runs execute on the arguments given to the constructor when run is called, catching any
 * Throwable so nothing propagates out of run.
 */
package com.baidu.baidumaps.common.dialog;

import android.util.Log;

public abstract class BackgroundTask implements Runnable {

	private static final String TAG = "StartupTask";
	private Object[] args;

	public BackgroundTask(Object... args) {
		this.args = args;
	}

	@Override
	public void run() {
		try {
			execute(args);
		} catch (Throwable t) {
			// Failures of a task are logged and not rethrown
			Log.e(TAG, "Background task failed", t);
		}
	}

	public abstract void execute(Object... args);
}
