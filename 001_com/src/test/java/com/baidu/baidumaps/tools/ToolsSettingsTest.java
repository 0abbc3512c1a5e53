/*
 * Robolectric tests of the settings page that tool 15 opens, together with a sign-in helper that
 * ToolsServicesTest also uses. The test plants an offline map pack, signs in, then works through
 * the settings rows in order: keep-screen-on, a map reset that clears chosen data, logout, and the
 * new-feature guide. The checks read both the screen (row texts, toasts, dialogs) and the state
 * behind it (preferences, window flags, files, download info, sign-in state).
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.GuideScreen;
import com.baidu.baidumaps.base.local.DownloadTaskManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.sapi2.BDAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsSettingsTest {

    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    /** Signs in on the account SDK's login screen with the name. */
    static void signIn(Activity activity, String name) {
        // The token request uses an empty callback only to make the account SDK start its login
        // screen, which startNext then builds; the name goes into the first EditText, and then
        // "登录" (log in) is tapped.
        BDAccountManager.getInstance().getAuthTokenAsync(token -> { }, activity);
        Activity login = ToolsRun.startNext(activity);
        ToolsRun.first(login.getWindow().getDecorView(), EditText.class).setText(name);
        ToolsRun.tap(login.getWindow().getDecorView(), "登录");
    }

    @Test
    public void switchResetAndLogout() throws Exception {
        File pack = new File(ToolsOfflineMapTest.packs(), "131_20261201.dat");
        pack.getParentFile().mkdirs();
        // The pack is written before the launch and is 412000 bytes long; the test waits until the
        // app has read its info.
        Files.write(pack.toPath(), ToolsOfflineMapTest.pack(131, "20261201", 412000));
        Activity activity = ToolsRun.launch();
        ToolsRun.waitFor(() -> DownloadTaskManager.getInstance().getMapInfo(131) != null);
        signIn(activity, "tester");
        ToolsRun.openTool(activity, 15);
        View page = ToolsRun.page(activity).getView();
        // These are the shown texts of the page in order, and 退出登录 (log out) is listed only
        // because the user is signed in.
        assertEquals(Arrays.asList("设置", "屏幕常亮", "2G/3G网络下显示图片", "消息通知", "关闭后将无法接收新消息通知",
                "3D手势开关", "添加身边雷达快捷入口", "重置地图", "新功能介绍", "关于", "退出登录"), AppLauncher.texts(page));

        // One tap must set both the keep-screen-on preference and the window's
        // FLAG_KEEP_SCREEN_ON.
        ToolsRun.tap(page, "屏幕常亮");
        assertTrue(AppPrefs.getInstance().isAllBright());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        ToolsRun.tap(page, "重置地图");
        ListView choices = ((AlertDialog) ToolsRun.dialog()).getListView();
        assertTrue(ToolsRun.dialogTexts(), ToolsRun.dialogTexts().startsWith("[重置地图并删除以下内容：, 缓存的地图(0B), "));
        for (int i = 0; i < choices.getCount(); i++) {
            String choice = String.valueOf(choices.getItemAtPosition(i));
            // Only these two entries are checked. The pack's 412000 bytes divided by 1024 is about
            // 402.3, which the list shows as 402K.
            if (choice.equals("您设置过的信息") || choice.equals("离线地图包(402K)")) {
                choices.performItemClick(null, i, i);
            }
        }
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        // The reset runs later; after its success toast the keep-screen-on preference, the pack
        // file and the download info must all be gone.
        ToolsRun.waitFor(() -> "百度地图重置成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppPrefs.getInstance().isAllBright());
        assertFalse(pack.exists());
        assertTrue(DownloadTaskManager.getInstance().getAllMapInfo().isEmpty());

        ToolsRun.tap(page, "退出登录");
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        ToolsRun.waitFor(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BDAccountManager.getInstance().isLogin());
        // After logout the 退出登录 row is no longer shown.
        assertEquals(null, ToolsRun.find(page, "退出登录"));

        ToolsRun.tap(page, "新功能介绍");
        assertEquals(GuideScreen.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
