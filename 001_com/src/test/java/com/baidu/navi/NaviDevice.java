package com.baidu.navi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.baidu.baidumaps.AppLauncher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a device has and Robolectric lacks by default: a mounted SD card, the app's task on top,
 * and (wifi) a Wi-Fi connection announced by the sticky connectivity broadcast.
 */
final class NaviDevice {
    private NaviDevice() {
    }

    /**
     * Ends the app's process: besides what AppLauncher drops, the speech player and the pack
     * parts' singletons (which a new process would not have) and the packs left on the card.
     */
    static void endProcess() {
        AppLauncher.endProcess();
        com.baidu.navi.tts.TTSPlayerManager.release();
        com.baidu.navi.download.info.OfflineResourceUpdater.destroy();
        com.baidu.navi.download.task.NavGridMapDataModel.destroy();
        com.baidu.navi.download.task.NavGridMapDataModel.clearDataFiles();
    }

    static void prepare(boolean wifi) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(),
                1000000, 500000, 500000); // 4 KB blocks: 2 GB free
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, "com.baidu.baidumaps.WelcomeScreen");
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        if (wifi) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    NetworkInfo.State.CONNECTED);
            org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
            shadowOf(cm).setActiveNetworkInfo(info);
            shadowOf(cm).addNetwork(cm.getActiveNetwork(), info);
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
