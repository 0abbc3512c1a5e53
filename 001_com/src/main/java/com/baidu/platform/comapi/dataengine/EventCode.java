/*
 * Integer event codes passed as eventType to EventListener.onEvent; ListenerDispatcher forwards
 * only messages whose arg1 equals one of them.
 */
package com.baidu.platform.comapi.dataengine;

public class EventCode {

	public final static int EVENT_61 = 61;
	@Deprecated
	public final static int EVENT_62 = 62;
	public final static int EVENT_66 = 66;
	public final static int EVENT_69 = 69;
	public final static int EVENT_70 = 70;
	public final static int EVENT_90 = 90;
	public final static int EVENT_91 = 91;
}
