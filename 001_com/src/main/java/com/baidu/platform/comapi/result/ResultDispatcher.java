/*
 * Filters native messages and forwards them to the one ResultListener. Message 2000 and the four
 * MessageIds ids pass the filter, then arg1 picks the route: 501 or 502. Any other arg1 is
 * dropped. Under 501, message 2000 goes to onResult(arg2) and the others go to onResult(what,
 * arg2).
 */
package com.baidu.platform.comapi.result;

import android.os.Message;

/**
 * 分发结果给结果监听器
 */
class ResultDispatcher {
	private ResultListener listener = null;
	
	void setListener(ResultListener mListener) {
		listener = mListener;
	}
	
	void clearListener() {
		listener = null;
	}
	
	public void dispatchMessage(Message message) {
		int msgId = message.what;
		
		// 2000 is the update check message
		if (msgId != 2000
				&& msgId != MessageIds.MSG_DOWNLOAD_START
				&& msgId != MessageIds.MSG_DOWNLOAD_PROGRESS
				&& msgId != MessageIds.MSG_INSTALL_START
				&& msgId != MessageIds.MSG_INSTALL_DONE) {
			return;
		}

		switch (message.arg1) {
		case 501:
			if (listener != null) {
				if (message.what == 2000) {
					listener.onResult(message.arg2);
				} else {
					listener.onResult(message.what, message.arg2);
				}
			}
			break;

		case 502:
			if (listener != null) {
				// Finished or abort codes, and retry on message 2000, go out with progress 0.
				// Otherwise arg2 becomes the progress, e.g. 2005 with arg2 40 gives onResult(2005,
				// 0, 40), while 2000 gets onResult(arg2).
				if (message.arg2 == ResultCodes.RESULT_FINISHED
						|| message.arg2 == ResultCodes.RESULT_ABORT) {
					listener.onResult(message.what, message.arg2, 0);
				} else if (message.arg2 == ResultCodes.RESULT_RETRY
						&& message.what == 2000) {
					listener.onResult(message.what, message.arg2, 0);
				} else {
					if (message.what == 2000) {
						listener.onResult(message.arg2);
					} else {
						listener.onResult(message.what, 0, message.arg2);
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
