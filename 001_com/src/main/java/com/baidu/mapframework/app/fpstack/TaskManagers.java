/*
 * Static access point returning the one shared task manager instance.
 */
package com.baidu.mapframework.app.fpstack;

public final class TaskManagers {

    public static TaskManager get(){
        return TaskManagerImpl.getInstance();
    }
    
}
