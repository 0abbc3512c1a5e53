/*
 * Event codes carried in arg1 of message 540 to NetworkDispatcher.
 */
package com.baidu.platform.comapi.network;

public class NetworkEvent {
	public static final int EVENT_DATA = 0;
	public static final int EVENT_TIMEOUT = 1;
	public static final int EVENT_FAILED = 2;
}
