/*
 * Routes message 523 to the listener: arg1 carries the task type and arg2 the state, and the
 * result text is read from the engine only when the state is 0, otherwise null is passed.
 */
package com.baidu.platform.comapi.engine;

import android.os.Message;

class ResultDispatcher {
	private ResultListener listener = null;
	private ConfigEngine engine = null;

	void setListener(ResultListener l) {
		listener = l;
	}

	void clearListener() {
		listener = null;
	}

	void setEngine(ConfigEngine comEngine) {
		engine = comEngine;
	}

	void clearEngine() {
		engine = null;
	}

	public void dispatchMessage(Message msg) {
		if (msg.what == 523 && listener != null) {
			if (msg.arg2 == 0) {
				String rst = engine.getLastResult(); 
				listener.onResult(rst, msg.arg1, msg.arg2);
			} else {
				listener.onResult(null, msg.arg1, msg.arg2);
			}

		}
	}
}
