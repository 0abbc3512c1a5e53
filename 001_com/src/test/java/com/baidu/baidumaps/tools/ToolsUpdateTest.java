/*
 * Robolectric tests of the version update: from the About screen, and at start for an OEM that the
 * update check treats as forced. The first test follows the whole path: the data-usage hint, the
 * update prompt, the download of the package into the cache, and the install intent. The second
 * shows that the OEM value decides the answer, with "beta" blocking the start and "pre" reporting
 * no newer version. The last test turns the screen and checks that the progress dialog keeps its
 * message.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.setting.task.AboutTask;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.platform.comapi.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsUpdateTest {

    @After
    public void endProcess() throws Exception {
        // The OEM that a test sets is reset before the process ends, so the next test does not
        // inherit it.
        DeviceInfo.getInstance().setOem("");
        ToolsRun.endProcess();
    }

    @Test
    public void aboutFindsTheNewVersionDownloadsItAndOpensTheInstaller() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.openTool(activity, 15);
        ToolsRun.tap(ToolsRun.page(activity).getView(), "关于");
        // About is a separate activity, so startNext builds it from the intent the settings page
        // asked for.
        Activity about = ToolsRun.startNext(activity);
        about.findViewById(R.id.check_version_update).performClick();
        // the hint may come before the progress dialog shows, when the server answers at once
        ToolsRun.waitFor(() -> ToolsRun.dialogWith("流量提示") != null);
        // The data-usage hint (流量提示) is confirmed through its own dialog, because other dialogs
        // may also be showing.
        ToolsRun.dialogWith("流量提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // The update prompt offers "later" (以后再说) and "download now" (立即下载).
        assertEquals("[版本更新提示, 以后再说, 立即下载]", ToolsRun.dialogTexts());
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity can
        // still read it afterwards.
        ToolsRun.waitFor(() -> shadowOf(about.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(about.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package is saved as uptmp.apk in the cache path and must be 180000 bytes
        // long.
        assertEquals(180000, new File(StorageUtils.getCachePath(), "uptmp.apk").length());
    }

    @Test
    public void aForcedVersionStopsTheStartAndNoNewerVersionIsSaidInAbout() throws Exception {
        // With the OEM set to "beta", the start shows a dialog offering to exit (退出程序) or upgrade
        // (版本升级).
        DeviceInfo.getInstance().setOem("beta");
        Activity activity = ToolsRun.launch();
        ToolsRun.waitFor(() -> ToolsRun.dialogTexts().contains("版本升级"));
        assertEquals("[提示, 退出程序, 版本升级]", ToolsRun.dialogTexts());
        ToolsRun.dialog().dismiss();

        // After switching the OEM to "pre", a manual check must report that the current version is
        // the latest.
        DeviceInfo.getInstance().setOem("pre");
        ToolsRun.openTool(activity, 15);
        ToolsRun.tap(ToolsRun.page(activity).getView(), "关于");
        Activity about = ToolsRun.startNext(activity);
        about.findViewById(R.id.check_version_update).performClick();
        ToolsRun.waitFor(() -> "您目前的版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theUpdateWaitKeepsItsMessageWhenTheScreenTurns() {
        ActivityController<AboutTask> about = Robolectric.buildActivity(AboutTask.class).setup();
        // The helper shows the wait as a DialogFragment tagged "BMProgressDialog", which the
        // activity's fragment manager keeps.
        ProgressDialogHelper.showDialogWithCancel(about.get(), null, "检查更新...", null);
        AppLauncher.settle();
        about.recreate(); // the screen turns: AboutTask is made anew
        // The fragment manager restores the fragment in the new activity, and its dialog must
        // still show the same message.
        DialogFragment wait = (DialogFragment) about.get().getSupportFragmentManager().findFragmentByTag("BMProgressDialog");
        assertEquals("检查更新...", String.valueOf(shadowOf((ProgressDialog) wait.getDialog()).getMessage()));
    }
}
