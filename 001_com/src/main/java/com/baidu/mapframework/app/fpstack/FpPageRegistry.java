/*
 * Binds page classes to tasks. For each class annotated with PageTask whose taskName is not empty,
 * it loads that class by name and passes the pair to the TaskManager from TaskManagers.get().
 */
package com.baidu.mapframework.app.fpstack;

import android.text.TextUtils;
import android.util.Log;

public class FpPageRegistry {
    
    public static void registerPages(Class<?> [] clazz){
        TaskManager taskManager = TaskManagers.get();
        for (Class<?> pageClz : clazz) {
            PageTask annotation = pageClz.getAnnotation(PageTask.class);
            if (annotation != null) {
                String taskName = annotation.taskName();
                if (taskName != null && !TextUtils.isEmpty(taskName)) {
                    try {
                        Class<?> taskClz = Class.forName(taskName);
                        taskManager.bindPageToTask(taskClz, pageClz);
                    } catch (ClassNotFoundException e) {
                        // A task name that loads no class is logged and skipped, so the remaining
                        // pages in the array still register.
                        Log.e("FpPageRegistry", "Task class not found for page " + pageClz.getName() + ": " + taskName, e);
                    }
                }
            }
        }
    }
}
