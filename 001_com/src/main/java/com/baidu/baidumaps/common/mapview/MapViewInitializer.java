/*
 * init returns at once from any thread; the shared map view is set up later, when the main looper
 * runs the posted task.
 */
package com.baidu.baidumaps.common.mapview;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapframework.common.mapview.MapViewManager;

/**
 * 启动时提前创建共享地图 View；View 须在主线程创建，所以投递到主线程。
 */
public class MapViewInitializer {
    public static void init() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MapViewManager.getInstance().init();
            }
        });
    }
}
