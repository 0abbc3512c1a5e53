package com.baidu.platform.comapi.task;

/**
 * The platform's background task queue, cancelled when its progress dialog is backed out of.
 * No task of this app runs through it, so there is nothing to cancel.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void cancel() {
    }
}
