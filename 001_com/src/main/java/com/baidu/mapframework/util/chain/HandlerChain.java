/*
 * Runs handlers in the order they were added and stops at the first whose handle returns true.
 * Null handlers are never added.
 */
package com.baidu.mapframework.util.chain;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 封装了责任链模式的一组命令
 */

public class HandlerChain<T> {
	private static final String TAG = HandlerChain.class.getSimpleName();
	private List<ChainHandler<T>> handlers = new LinkedList<ChainHandler<T>>();

	public HandlerChain addHandler(ChainHandler<T> handler) {
		if (handler != null) {
			handlers.add(handler);
		}
		return this;
	}

	/**
	 * Returns true only if some handler consumed o. An empty chain, or one where every handler
	 * returns false, gives false. With handlers A(false), B(true), C, handler C never runs.
	 */
	public boolean dispatch(T o) {
		boolean result = false;
		for (ChainHandler<T> handler : handlers) {
			Log.d(TAG, "handler : " + handler.getClass().getSimpleName());
			if (handler.handle(o)) {
				Log.d(TAG, "break handler : " + handler.getClass().getSimpleName());
				result = true;
				break;
			}
		}
		return result;
	}
}
