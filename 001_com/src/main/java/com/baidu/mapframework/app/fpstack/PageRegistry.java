package com.baidu.mapframework.app.fpstack;

import android.text.TextUtils;

public class PageRegistry {
    
    public static void registerPages(Class<?> [] clazz){
        TaskManager taskManager = TaskManagers.get();
        for (Class<?> pageClz : clazz) {
            BindTask annotation = pageClz.getAnnotation(BindTask.class);
            if (annotation != null) {
                String taskName = annotation.taskName();
                if (taskName != null && !TextUtils.isEmpty(taskName)) {
                    try {
                        Class<?> taskClz = Class.forName(taskName);
                        taskManager.bindPageToTask(taskClz, pageClz);
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }
    }
}
