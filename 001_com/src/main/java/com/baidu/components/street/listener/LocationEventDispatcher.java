/*
 * Translates engine callbacks (msgType, type) into EventBus posts. Codes 62 and 66 post FlagParam
 * events, and codes 69, 70, 90 and 91 post MapMode events. Any other code posts nothing. A single
 * shared instance is created on first request.
 */
package com.baidu.components.street.listener;

import com.baidu.components.street.data.FlagParam;
import com.baidu.components.street.data.MapMode;

import com.baidu.platform.comapi.dataengine.EventListener;

import de.greenrobot.event.EventBus;

/**
 * 事件分发器
 * 
 */
public class LocationEventDispatcher implements EventListener {
	public static LocationEventDispatcher instance;

	/**
	 * Created on first call with no locking.
	 */
	public static LocationEventDispatcher getInstance() {
		if (instance == null) {
			instance = new LocationEventDispatcher();
		}

		return instance;
	}

	@Override
	public void onEvent(int msgType, int type) {
		switch (msgType) {
		case 62: {
			FlagParam event = new FlagParam();
			if (1 == type)
				event.enabled = true;
			else
				event.enabled = false;
			EventBus.getDefault().post(event);
			break;
		}
		// Code 66 posts only a disabled flag, and only when type is 0. Type 1 and every other
		// value post nothing.
		case 66:
			if (1 != type) {
				if (type == 0) {
					FlagParam locEvent = new FlagParam();
					locEvent.enabled = false;
					EventBus.getDefault().post(locEvent);
				}
			}
			break;
		case 69:
		case 90: {
			MapMode event = new MapMode();
			// A non-negative type selects mode 1 and a negative type selects mode 3. Code 70 below
			// follows the same pattern with mode 2.
			if (type >= 0) {
				event.mode = 1;
			} else {
				event.mode = 3;
			}
			EventBus.getDefault().post(event);
			break;
		}
		case 70: {
			MapMode event = new MapMode();
			if (type >= 0) {
				event.mode = 2;
			} else {
				event.mode = 3;
			}
			EventBus.getDefault().post(event);
			break;
		}
		// Code 91 posts mode 3 only for a negative type and is otherwise ignored.
		case 91:
			if (type < 0) {
				MapMode event = new MapMode();
				event.mode = 3;
				EventBus.getDefault().post(event);
			}
			break;
		default:
			break;
		}
	}
}
