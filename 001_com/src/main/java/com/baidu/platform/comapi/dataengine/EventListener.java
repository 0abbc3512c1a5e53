/*
 * Callback given a message's event code (arg1) and status (arg2).
 */
package com.baidu.platform.comapi.dataengine;

public interface EventListener {

	public void onEvent(int eventType, int status);

}
