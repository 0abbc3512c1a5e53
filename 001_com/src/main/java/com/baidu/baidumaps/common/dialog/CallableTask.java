/*
 * Callable whose call returns execute's result for the arguments given to the constructor;
 * exceptions pass through.
 */
package com.baidu.baidumaps.common.dialog;

import java.util.concurrent.Callable;

public abstract class CallableTask<T> implements Callable<T> {

	Object[] args;

	public CallableTask(Object... args) {
		this.args = args;
	}

	@Override
	public T call() {
		return execute(args);
	}

	public abstract T execute(Object... args);
}
