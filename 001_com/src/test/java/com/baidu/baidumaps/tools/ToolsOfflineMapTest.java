package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.base.local.DownloadTaskManager;
import com.baidu.mapframework.common.util.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsOfflineMapTest {

    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    @Test
    public void cityFromTheListDownloadsAfterTheWifiPrompt() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.waitFor(() -> !DownloadTaskManager.getInstance().getAllCities().isEmpty());
        ToolsRun.openTool(activity, 5);
        View page = ToolsRun.page(activity).getView();
        ((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
        AppLauncher.settle();
        System.out.println("OFFL " + AppLauncher.texts(page));

        ToolsRun.tapRow(page, "北京市");
        System.out.println("OFFL dialog " + ToolsRun.dialogTexts());
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        System.out.println("OFFL toast " + ShadowToast.getTextOfLatestToast());
        ToolsRun.waitFor(() -> { for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) if (e.getKey().getName().startsWith("offline") || e.getKey().getName().contains("HTTP")) System.out.println("OFFL th " + e.getKey().getName() + java.util.Arrays.toString(e.getValue()).replace(",", "\n")); System.out.println("OFFL st " + DownloadTaskManager.getInstance().getMapInfo(131).element.status + " " + DownloadTaskManager.getInstance().getMapInfo(131).element.ratio); return DownloadTaskManager.getInstance().getMapInfo(131).element.status == 4; });
        ((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(0);
        AppLauncher.settle();
        System.out.println("OFFL " + AppLauncher.texts(page));
        File pack = new File(StorageUtils.getAppDir(), "offline/131_20261201.dat");
        assertEquals(412000, pack.length());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("OFFL notif " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
    }
}
