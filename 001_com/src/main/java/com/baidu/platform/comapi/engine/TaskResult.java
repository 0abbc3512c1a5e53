/*
 * Value ConfigEngine sends to Observers: result text, task type, state.
 */
package com.baidu.platform.comapi.engine;

public class TaskResult {
	public String result;
	public int taskType;
	public int eventType;
}
