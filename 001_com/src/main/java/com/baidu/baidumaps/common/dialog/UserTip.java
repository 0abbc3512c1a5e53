package com.baidu.baidumaps.common.dialog;

import android.content.Context;

/**
 * The class wrap a tip to show for users
 *
 */
public abstract class UserTip {

	/**
	 * needsShow implementations can return this to suppress a tip.
	 */
	boolean enabled = true;

	Context context;

	public UserTip(Context context) {
		if (context == null) {
			throw new NullPointerException("the context is null");
		}
		this.context = context;
	}

	/**
	 * We need to wake the tips queue up.
	 */
	void wakeQueue() {
		// Call this once the tip is finished, so the waiting queue thread moves on.
		TipQueue.getInstance().notifyQueue();
	}

	void wakeQueueAll() {
		TipQueue.getInstance().notifyQueueAll();
	}

	/**
	 * Runs on the main looper. Overrides must still call display().
	 */
	void present() {
		// Default
		display();
	}

	abstract boolean canSkip();

	abstract boolean needsShow();

	/**
	 * Prepares the tip when it is presented.
	 */
	abstract void display();

}
