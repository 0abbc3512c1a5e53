/*
 * Named integer codes for engine states and request results.
 */
package com.baidu.platform.comapi.engine;

public class StatusCode {
	public static final int STATE_IDLE = 0;
	public static final int STATE_INIT = 3;

	public static final int RESULT_SUCCESS = 102;
	public static final int RESULT_FAILURE = 104;
}
