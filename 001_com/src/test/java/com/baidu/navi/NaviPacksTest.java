/*
 * Robolectric tests of the offline navigation packs: the region list, download, deletion, import
 * of pack files placed on the SD card, the update prompt at start, and the settings reset. start
 * sets up a device with a mounted card and Wi-Fi, then launches the maps activity. navTab opens
 * the offline-map page on its navigation tab host, where tab 1 holds the region list and tab 0 the
 * download manager. Tests click list items and buttons found by all, then poll with waitFor until
 * the manager's text shows the expected state. pack and oldPack locate and write pack files in the
 * grid map data directory.
 */
package com.baidu.navi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.local.LMMainPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviPacksTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    private static MapsActivity start() {
        // Device state is set before launch, so the app finds the card, its task and Wi-Fi from
        // its first step.
        NaviDevice.prepare(true);
        return (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The offline-map page's navigation tab (the page as the tools page opens it). */
    private static TabHost navTab(MapsActivity maps) {
        // The page is started through the page task manager, then the title's navigation button
        // switches it to the tab host.
        TaskManagers.get().startPage(maps, LMMainPage.class.getName());
        AppLauncher.settle();
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof LMMainPage);
        page.getView().findViewById(R.id.title_btn_navigation).performClick();
        AppLauncher.settle();
        return (TabHost) page.getView().findViewById(R.id.nav_tabhost);
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        // Depth-first, with v checked before its children, so the first match in the result is the
        // outermost one.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static String downloads(TabHost tabs) {
        return AppLauncher.texts(tabs.findViewById(R.id.nav_dl_offman_layout)).toString();
    }

    private static void waitFor(TabHost tabs, String text) {
        // At most 40 settle rounds. If the text never appears the loop just ends, and the
        // assertion that follows reports the failure.
        for (int i = 0; i < 40 && !downloads(tabs).contains(text); i++) {
            AppLauncher.settle();
        }
    }

    private static File pack(String name) {
        return new File(AppPaths.GRID_MAP_DATA_DIR, name + ".dat");
    }

    /** Region list (sizes from the server's pack list), download of a province, then its deletion. */
    @Test
    public void provinceIsListedDownloadedAndDeleted() {
        MapsActivity maps = start();
        TabHost tabs = navTab(maps);
        tabs.setCurrentTab(1);
        ListView regions = all(tabs.findViewById(R.id.nav_dl_offsearch_layout), ListView.class,
                new ArrayList<ListView>()).get(0);
        // Item 0 is 北京, with its size taken from the server's pack list. Item 1, clicked next, is
        // 天津.
        assertEquals("北京  293K", regions.getAdapter().getItem(0));
        shadowOf(regions).performItemClick(1); // 天津

        tabs.setCurrentTab(0);
        waitFor(tabs, "已下载");
        assertTrue(downloads(tabs), downloads(tabs).contains("天津"));
        // The finished download is on the card as a 200000-byte file.
        assertEquals(200000, pack("Tianjin_navi").length());

        ListView list = all(tabs.findViewById(R.id.nav_dl_offman_layout), ListView.class,
                new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains("天津")) {
                shadowOf(list).performItemClick(i);
            }
        }
        AppLauncher.settle();
        android.widget.Button delete = null;
        for (View b : all(list, android.widget.Button.class, new ArrayList<android.widget.Button>())) {
            // Only a delete button that is currently shown is kept, skipping delete buttons in
            // rows that are not open.
            if (b.getId() == R.id.nav_btn_del_download && b.isShown()) {
                delete = (android.widget.Button) b;
            }
        }
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-list text appears once the only pack is removed, and the file must be gone
        // from the card as well.
        waitFor(tabs, "还没有下载导航资源");
        assertFalse(pack("Tianjin_navi").exists());
    }

    private static void oldPack(String name) throws IOException {
        File f = pack(name);
        // mkdirs is needed because the data directory need not exist on a fresh card.
        f.getParentFile().mkdirs();
        byte[] data = new byte[1000];
        // The file begins with a marker text followed by version 1.0.1. The rest of its 1000 bytes
        // stay zero.
        byte[] header = ("THEEXPANDMAPRESOFBAIDUNAVIGATION" + "1.0.1").getBytes("US-ASCII");
        System.arraycopy(header, 0, data, 0, header.length);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** A pack (version 1.0.1) copied onto the SD card by hand while the navigation tab is open is taken in as downloaded. */
    @Test
    public void packCopiedOntoTheCardIsImported() throws IOException {
        MapsActivity maps = start();
        TabHost tabs = navTab(maps);
        assertTrue(downloads(tabs), downloads(tabs).contains("还没有下载导航资源"));
        // The pack is written after the tab is already open, so it has to be found while the tab
        // is showing.
        oldPack("Hebei_navi");
        waitFor(tabs, "河北");
        // among the finished packs; older than the server's 1.0.3, so offered for update
        assertTrue(downloads(tabs), downloads(tabs).contains("下载完成"));
        // Version 1.0.1 is older than the server's 1.0.3, so the row also offers the update along
        // with its size.
        assertTrue(downloads(tabs), downloads(tabs).contains("(有更新包-254K)"));
    }

    /** Packs copied onto the card before the navigation tab opens are imported as it opens: the toast, then the count of cities. */
    @Test
    public void packsOnTheCardAreImportedAsTheTabOpens() throws IOException {
        // as in a new process, where the pack controller is not set up before the tab opens (an
        // earlier test's leftover refresh would otherwise set the packs up at the start)
        com.baidu.navi.download.controller.NavOffResController.initialized = false;
        MapsActivity maps = start();
        oldPack("Shanxi_navi");
        oldPack("Jilin_navi");
        // Both packs are on the card before navTab, so the import happens as the tab opens. The
        // test waits for 吉林 and then expects 山西 too, plus the toast and a dialog that counts 2
        // cities.
        TabHost tabs = navTab(maps);
        waitFor(tabs, "吉林");
        assertTrue(downloads(tabs), downloads(tabs).contains("山西"));
        assertEquals("正在导入离线地图包", ShadowToast.getTextOfLatestToast());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("恭喜！您已成功导入2个城市的离线地图包。", String.valueOf(shadowOf(d).getMessage()));
    }

    /** Start with a pack older than the server's: the update prompt leads to the navigation tab. */
    @Test
    public void olderPackOnStartGivesTheUpdatePrompt() throws IOException {
        NaviDevice.prepare(true);
        // The pack is written before launch so the start-up check sees it.
        oldPack("Beijing_navi");
        MapsActivity maps = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新提示", String.valueOf(shadowOf(d).getTitle()));
        // The prompt's positive button must open the offline-map page with the navigation tab host
        // shown.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof LMMainPage);
        assertTrue(page.getView().findViewById(R.id.nav_tabhost).isShown());
    }

    /** Settings, reset, with a pack downloaded: the navigation packs and settings go with the checked items. */
    @Test
    public void resetFromSettingsClearsPacksAndNavigationSettings() {
        MapsActivity maps = start();
        TabHost tabs = navTab(maps);
        tabs.setCurrentTab(1);
        shadowOf(all(tabs.findViewById(R.id.nav_dl_offsearch_layout), ListView.class, new ArrayList<ListView>())
                .get(0)).performItemClick(0); // 北京
        tabs.setCurrentTab(0);
        waitFor(tabs, "已下载");
        // Landscape is set away from what the final assertion expects, so that assertion shows the
        // reset restored it.
        com.baidu.navi.util.NaviSettings.setLandscapeEnabled(maps, false);

        TaskManagers.get().startPage(maps, com.baidu.baidumaps.setting.page.SettingPage.class.getName());
        AppLauncher.settle();
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        page.getView().findViewById(R.id.set_re_layout).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            String title = String.valueOf(items.getAdapter().getItem(i));
            // The pack item must show 293K, the same size as 北京 in the region list. Only this item
            // and the saved-settings item are clicked; other items are left as they are.
            if (title.startsWith("导航资源包")) {
                assertEquals("导航资源包(293K)", title);
                shadowOf(items).performItemClick(i);
            } else if (title.equals("您设置过的信息")) {
                shadowOf(items).performItemClick(i);
            }
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();

        // The reset removed the downloaded pack file from the card.
        assertFalse(pack("Beijing_navi").exists());
        assertTrue(com.baidu.navi.util.NaviSettings.isLandscapeEnabled(maps));
    }
}
