package com.baidu.platform.comapi.dataengine;

import android.os.Message;

import java.util.ArrayList;

/**
 * Null listeners are ignored. A listener added twice is notified twice, and removeListener drops
 * only one copy.
 */
class ListenerDispatcher {
	private ArrayList<EventListener> listeners = new ArrayList<EventListener>();

	void addListener(EventListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	void removeListener(EventListener listener) {
		listeners.remove(listener);
	}

	public void dispatchMessage(Message msg) {
		// 65289: 数据引擎的消息类型
		if (msg.what == 65289
				&& listeners != null && listeners.size() != 0) {
			// Only the codes listed here reach listeners. The loop walks a copy, as a listener may
			// remove itself inside onEvent (a street page that shows its load failure does).
			switch (msg.arg1) {
			case EventCode.EVENT_61:
			case EventCode.EVENT_62:
			case EventCode.EVENT_66:
			case EventCode.EVENT_69:
			case EventCode.EVENT_70:
			case EventCode.EVENT_90:
			case EventCode.EVENT_91:
				for (EventListener listener : new ArrayList<EventListener>(listeners)) {
					listener.onEvent(msg.arg1, msg.arg2);
				}
			default:
				break;
			}
		}
	}
}
