/*
 * Robolectric tests of what the app does around its start: the start tips shown one after another,
 * the hot words fetched for the last located city, the statistics log, the foreground flag in
 * shared preferences, and the upload of home and company shortcuts after sign-in. Each test ends
 * with ToolsRun.endProcess. The last test also calls endProcess partway through, so the second
 * launch behaves like a restart that must still read the stored preferences and sign-in.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.provider.Settings;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.common.hotwords.HotWord;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.sapi2.BDAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolsServicesTest {

    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    @Test
    public void startTipsComeOneByOne() throws Exception {
        // Turns on the always-finish-activities setting, which the first expected tip
        // (“不保留活动”选项设置) is about.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        // The tip queue is emptied before the launch, so only tips from this start appear.
        ToolsRun.freshTips();
        ToolsRun.launch();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 8; i++) {
            // The first tip may take up to 15 s and each later one up to 3 s; the loop stops when
            // none comes or after 8.
            long until = System.currentTimeMillis() + (i == 0 ? 15000 : 3000);
            while (ToolsRun.dialog() == null && System.currentTimeMillis() < until) {
                AppLauncher.settle();
            }
            if (ToolsRun.dialog() == null) {
                break;
            }
            // Only the title is kept: everything from the first comma is replaced by "]", so "[A,
            // B]" becomes "[A]".
            titles.add(ToolsRun.dialogTexts().replaceFirst(",.*", "]"));
            ToolsRun.dialog().cancel();
            AppLauncher.settle();
        }
        assertEquals("[[“不保留活动”选项设置], [提高“我的位置”精确度], [将桌面“附近”入口升级为“身边雷达”？]]",
                titles.toString());
    }

    @Test
    public void hotWordsOfTheCityStatisticsAndBackground() throws Exception {
        // The last located city is set before the launch, so the start's hot-word fetch is made
        // for it.
        AppPrefs.getInstance().setLastLocCityId(131);
        Activity activity = ToolsRun.launch();
        ToolsRun.waitFor(() -> HotWordsFetcher.getInstance().getResult() != null);
        List<String> words = new ArrayList<String>();
        for (HotWord word : HotWordsFetcher.getInstance().getResult().getPrimaryWords()) {
            words.add(word.getText());
        }
        assertEquals("[美食, 酒店, 景点]", words.toString());

        ToolsRun.openTool(activity, 5);
        // Opening tool 5 must append a myc_offline_clk event to stat.log under the cache path,
        // with tabs on both sides of the event name.
        String log = new String(Files.readAllBytes(new File(DeviceInfo.getInstance().getCachePath(),
                "udc/stat.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("\tmyc_offline_clk\t"));

        SharedPrefs prefs = SharedPrefs.getDefault(activity);
        assertTrue(prefs.getBoolean("app_foreground", false));
        // Pausing and stopping the activity must clear app_foreground, and starting and resuming
        // it again must set the flag back.
        AppLauncher.controller.pause().stop();
        assertFalse(prefs.getBoolean("app_foreground", true));
        AppLauncher.controller.start().resume();
        assertTrue(prefs.getBoolean("app_foreground", false));
    }

    @Test
    public void homeAndCompanyGoToTheSessionServerAtTheStartAfterSignIn() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsSettingsTest.signIn(activity, "tester");
        SharedPrefs prefs = SharedPrefs.getDefault(activity);
        // Both shortcuts are stored as "x,y" strings before the process ends, so only the next
        // start can send them.
        prefs.putString("shortcut_home_geo", "12958160,4825907");
        prefs.putString("shortcut_company_geo", "12960000,4830000");
        ToolsRun.endProcess();

        ToolsRun.launch();
        // The session server must receive both points in the form "(x,y)|(x,y)", and the sign-in
        // must survive the restart.
        ToolsRun.waitFor(() -> host.ClientMapSession.SHORTCUTS.containsValue("(12958160,4825907)|(12960000,4830000)"));
        assertTrue(BDAccountManager.getInstance().isLogin());
    }
}
