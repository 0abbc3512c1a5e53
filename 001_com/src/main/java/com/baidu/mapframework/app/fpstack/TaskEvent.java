/*
 * Notice that a task attached or detached; the default eventType matches neither.
 */
package com.baidu.mapframework.app.fpstack;

public class TaskEvent {
    static final int EVENT_ATTACH = 0;
    static final int EVENT_DETACH = 1;
    
    int eventType = -1;
    Task task;
}
