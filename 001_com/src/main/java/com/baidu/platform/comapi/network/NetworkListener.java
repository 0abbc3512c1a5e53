/*
 * Callbacks for response bytes or a timeout or failure event code.
 */
package com.baidu.platform.comapi.network;

public interface NetworkListener {
	void onData(byte[] pbResult);
	void onError(int eventId);
}
