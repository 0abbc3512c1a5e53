/*
 * Forwards message 539 to the SessionListener as onResult2(arg1, arg2); other messages, or no
 * listener, are dropped.
 */
package com.baidu.platform.comapi.session;

import android.os.Message;

class SessionDispatcher {
	private SessionListener listener = null;
	
	public void setListener(SessionListener listener) {
		this.listener = listener;
	}
	
	public void clearListener() {
		listener = null;
	}
	
	public void dispatchMessage(Message msg) {
		if (msg.what == 539 && listener != null) {
			listener.onResult2(msg.arg1, msg.arg2);
		}
	}
}
