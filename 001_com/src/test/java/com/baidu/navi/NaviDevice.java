package com.baidu.navi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** What a device has and Robolectric lacks by default: a mounted SD card, and the app's task on top. */
final class NaviDevice {
    private NaviDevice() {
    }

    static void prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, "com.baidu.baidumaps.WelcomeScreen");
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
