/*
 * Robolectric tests of the navigation voice-pack screen (LYTTSDownloadActivity), which openTool
 * reaches from the main page's tools list. The download test runs inside AppLauncher.httpsOnly and
 * polls the status text until it reads "downloaded". It then checks the file size at
 * TtsServiceUtils.getApkPath and that a second tap starts an APK install intent for that file. The
 * other tests either install a bare package into the shadow PackageManager to reach the
 * installed-pack states, or disconnect every network before tapping download.
 */
package com.baidu.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.common.event.MenuItem2;
import com.baidu.baidumaps.tools.page.ToolsPage;
import com.baidu.navi.tts.download.LYTTSDownloadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviVoicePackTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    /** Main page, tools, the tools page item with the given id: the activity it opens. */
    static Activity openTool(int itemId) {
        NaviDevice.prepare(false);
        MapsActivity maps = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        maps.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        // The tools button puts a fragment into page_container instead of starting an activity, so
        // the page is looked up there after settling.
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof ToolsPage);
        ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.el_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups and children are scanned in order, and the first child with the id is used. Each
        // child is cast to MenuItem2, so any other type throws.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((MenuItem2) adapter.getChild(g, c)).getId() == itemId) {
                    ((ToolsPage) page).onChildClick(list, null, g, c, 0);
                    AppLauncher.settle();
                    return NaviDemoTest.next(maps);
                }
            }
        }
        // Reached only when no child has the id, so a wrong id fails here instead of yielding a
        // null activity.
        throw new AssertionError("no tools item " + itemId);
    }

    static String status(Activity a) {
        return NaviGuidanceTest.text(a, R.id.nav_tts_download_status);
    }

    /** Tools, voice pack: downloaded on mobile data after the Wi-Fi warning, then offered for install. */
    @Test
    public void voicePackDownloadsAndIsOfferedForInstall() throws Exception {
        Activity a = openTool(4);
        assertTrue(a instanceof LYTTSDownloadActivity);
        assertEquals(a.getString(R.string.nav_tts_click_download), status(a));

        a.findViewById(R.id.nav_tts_download_ll).performClick();
        // The first tap shows a confirmation dialog rather than downloading; its positive button,
        // clicked inside the https-only block, starts the download.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        String done = a.getString(R.string.nav_tts_downloaded);
        // the package comes over https only
        AppLauncher.httpsOnly(() -> {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // At most 100 settle rounds, stopping as soon as the status reads "downloaded". The
            // assertion after the block catches a timeout.
            for (int i = 0; i < 100 && !done.equals(status(a)); i++) {
                AppLauncher.settle();
            }
            // httpsOnly takes a block that returns a value, hence the null.
            return null;
        });
        assertEquals(done, status(a));
        File apk = new File(com.baidu.navi.tts.download.TtsServiceUtils.getApkPath());
        // The exact byte count, so a partial file fails here even if the status text changed.
        assertEquals(5095261L, apk.length());

        // With the file present, the same row now starts the installer for it instead of
        // downloading again.
        a.findViewById(R.id.nav_tts_download_ll).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    /** The pack app installed: the tools page switches guidance between its voice and the default one. */
    @Test
    public void installedVoicePackIsSwitchedOffAndOn() {
        // A PackageInfo carrying only the package name is enough for the screen to report the pack
        // as installed.
        android.content.pm.PackageInfo pack = new android.content.pm.PackageInfo();
        pack.packageName = "com.baidu.navonline.ttsservice";
        pack.applicationInfo = new android.content.pm.ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        Activity a = openTool(4);
        assertEquals(a.getString(R.string.nav_tts_effective_nexttime), status(a));

        // The resume button switches guidance back to the default voice and clears the setting.
        // The download row then switches it back on.
        a.findViewById(R.id.nav_tts_download_resume).performClick();
        assertEquals(a.getString(R.string.nav_tts_ejtts_nexttime), status(a));
        assertTrue(!com.baidu.navi.util.NaviSettings.isUseLyTts(a));

        a.findViewById(R.id.nav_tts_download_ll).performClick();
        assertTrue(com.baidu.navi.util.NaviSettings.isUseLyTts(a));
    }

    /** No network: the download is not started and the page says why. */
    @Test
    public void voicePackWithoutNetworkSaysSo() {
        Activity a = openTool(4);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) a.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // Every network the shadow ConnectivityManager lists is marked disconnected, so the check
        // before downloading finds none.
        for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        a.findViewById(R.id.nav_tts_download_ll).performClick();
        assertEquals(a.getString(R.string.nav_tts_network_not_available),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The status keeps its initial click-to-download text, showing that no download began.
        assertEquals(a.getString(R.string.nav_tts_click_download), status(a));
    }
}
