/*
 * Drives the offline-map tool of a launched app under Robolectric: listing and downloading cities,
 * searching, province-wide downloads, resuming a part pack, updating an old pack and deleting one.
 * Each test launches through ToolsRun, waits on DownloadTaskManager's city list or task state,
 * then checks the pack files in the offline folder, toasts, dialogs and the notification. pack()
 * builds the expected bytes so that a finished file can be compared whole. endProcess runs after
 * every test.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsOfflineMapTest {

    /**
     * Runs after each test, passing or failing, handing the launched app to ToolsRun.endProcess
     * before the next test launches it again.
     */
    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    @Test
    public void cityFromTheListDownloadsAfterTheWifiPrompt() throws Exception {
        Activity activity = ToolsRun.launch();
        // The tool is opened only once DownloadTaskManager holds at least one city, so the list
        // tab has rows to find.
        ToolsRun.waitFor(() -> !DownloadTaskManager.getInstance().getAllCities().isEmpty());
        ToolsRun.openTool(activity, 5);
        View page = ToolsRun.page(activity).getView();
        ((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
        // settle lets the tab switch and the list binding run before the page's texts are read.
        AppLauncher.settle();
        assertTrue(AppLauncher.texts(page).toString(), AppLauncher.texts(page).containsAll(
                Arrays.asList("热门城市", "北京市", "上海市", "广州市", "全国", "全国概略图")));

        ToolsRun.tapRow(page, "北京市");
        // The tap asks first; the dialog's title, message and buttons are compared in order.
        assertEquals("[提示, 当前不是Wi-Fi网络，下载将消耗流量，是否继续？, 取消, 确定]", ToolsRun.dialogTexts());
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("已添加到下载任务", ShadowToast.getTextOfLatestToast());
        ToolsRun.waitFor(() -> DownloadTaskManager.getInstance().getMapInfo(131).element.status == 4);
        ((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(0);
        AppLauncher.settle();
        assertTrue(AppLauncher.texts(page).toString(), AppLauncher.texts(page).containsAll(
                Arrays.asList("已下载", "北京市", " (402K)")));
        // 412000 bytes over 1024 is about 402.3, which the downloaded list shows as " (402K)"; the
        // file name carries the id and a version.
        assertEquals(412000, new File(packs(), "131_20261201.dat").length());
        // Only the title of the notification with id 21 is checked.
        assertEquals("[离线地图包]已完成所有下载", notification(activity));

        // a card whose free blocks are nearly all reserved has too little room for a download
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1 << 20, 1 << 19, 1000);
        assertTrue(com.baidu.baidumaps.base.local.OfflineMapUtils.getFreeSpace() < 15 * 1024 * 1024);
        // After the stats are registered, getFreeSpace falls under 15 MiB and checkSpace returns 1
        // even for a size of 0.
        assertEquals(1, com.baidu.baidumaps.common.util.StorageUtil.checkSpace(0, true));
    }

    /**
     * Every test reads and writes pack files in this folder under the app dir.
     */
    static File packs() {
        return new File(StorageUtils.getAppDir(), "offline");
    }

    static String notification(Activity activity) {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing has been posted under id 21; otherwise the title as text.
        Notification last = shadowOf(notifications).getNotification(21);
        return last == null ? null : String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The bytes of the city's pack as the offline-map server makes them. */
    static byte[] pack(int cityId, String version, int size) {
        // Each byte is the low eight bits of seed plus its index, so the bytes repeat every 256
        // and differ with city id and version; for city 257 the seed is 7967 plus the version
        // string's hash.
        byte[] out = new byte[size];
        int seed = cityId * 31 + version.hashCode();
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (seed + i);
        }
        return out;
    }

    @Test
    public void searchAndAProvinceWholeAfterOneRefusal() throws Exception {
        Activity activity = ToolsRun.launch();
        ToolsRun.waitFor(() -> !DownloadTaskManager.getInstance().getAllCities().isEmpty());
        ToolsRun.openTool(activity, 5);
        View page = ToolsRun.page(activity).getView();
        ((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
        EditText search = (EditText) page.findViewById(R.id.lm_edittext_cl_search);
        // One character matches more than one city, a name with no match shows the empty message,
        // and clearing brings back the full list used below.
        search.setText("州");
        AppLauncher.settle();
        assertNotNull(ToolsRun.find(page, "杭州市"));
        assertNotNull(ToolsRun.find(page, "广州市"));
        search.setText("拉萨");
        AppLauncher.settle();
        assertNotNull(ToolsRun.find(page, "没有找到该城市"));
        search.setText("");
        AppLauncher.settle();

        // a province row bound into a recycled city row: its arrow button starts no download
        ListView all = (ListView) page.findViewById(R.id.lm_listview_cl_all);
        View recycled = null;
        // First pass builds Shanghai's row view fresh, with no view to reuse.
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if ("上海市".equals(((com.baidu.platform.comapi.map.CityInfo) all.getAdapter().getItem(i)).cityName)) {
                recycled = all.getAdapter().getView(i, null, all);
            }
        }
        // Second pass binds the province into that view, as a ListView does when it reuses rows,
        // and clicks its download button.
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            if ("广东省".equals(((com.baidu.platform.comapi.map.CityInfo) all.getAdapter().getItem(i)).cityName)) {
                all.getAdapter().getView(i, recycled, all).findViewById(R.id.lm_l_Item_Button_download).performClick();
            }
        }
        AppLauncher.settle();
        // No traffic prompt and no map info show the click started nothing.
        assertNull(ToolsRun.dialogWith("下载将消耗流量"));
        assertTrue(DownloadTaskManager.getInstance().getAllMapInfo().isEmpty());

        // Tapping the province in the full list opens its detail list of cities.
        ToolsRun.tapListRow((ListView) page.findViewById(R.id.lm_listview_cl_all), "广东省");
        assertTrue(AppLauncher.texts(page).toString(), AppLauncher.texts(page).containsAll(
                Arrays.asList("广东省", "广州市", "深圳市", "佛山市")));
        ListView province = (ListView) page.findViewById(R.id.lm_listview_cl_province_detail);
        // In the detail list the province row asks before downloading the whole province; the
        // negative button must leave no tasks.
        ToolsRun.tapListRow(province, "广东省");
        ToolsRun.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(DownloadTaskManager.getInstance().getAllMapInfo().isEmpty());
        ToolsRun.tapListRow(province, "广东省");
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        // Done when three map infos exist and none is downloading; the TreeSet sorts the folder's
        // names so the listing order does not matter.
        ToolsRun.waitFor(() -> DownloadTaskManager.getInstance().getAllMapInfo().size() == 3
                && DownloadTaskManager.getInstance().downloadingCount == 0);
        assertEquals(Arrays.asList("138_20261020.dat", "257_20261115.dat", "340_20261115.dat"),
                Arrays.asList(new java.util.TreeSet<String>(Arrays.asList(packs().list())).toArray()));
    }

    @Test
    public void partPackResumesOldPackIsOfferedUpdatedThenDeleted() throws Exception {
        packs().mkdirs();
        // The first 40000 of the 356000 expected bytes go into a .tmp, and a 10-byte pack named
        // with an older version is placed beside it before launch.
        Files.write(new File(packs(), "257.tmp").toPath(), Arrays.copyOf(pack(257, "20261115", 356000), 40000));
        Files.write(new File(packs(), "131_20250101.dat").toPath(), new byte[10]);
        Activity activity = ToolsRun.launch();
        // The update prompt comes up on its own after launch; its positive button opens the tool
        // page, which lists both packs.
        ToolsRun.waitFor(() -> ToolsRun.dialogWith("检测到离线地图包有更新") != null);
        ToolsRun.dialogWith("检测到离线地图包有更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        View page = ToolsRun.page(activity).getView();
        assertTrue(AppLauncher.texts(page).toString(), AppLauncher.texts(page).containsAll(
                Arrays.asList("正在下载", "广州市", "已下载", "北京市")));

        // After start all, the finished file must equal the whole pack, not only the part already
        // on disk.
        page.findViewById(R.id.lm_button_dl_start_all).performClick();
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        ToolsRun.waitFor(() -> DownloadTaskManager.getInstance().getMapInfo(257).element.status == 4);
        assertTrue(Arrays.equals(pack(257, "20261115", 356000),
                Files.readAllBytes(new File(packs(), "257_20261115.dat").toPath())));

        // Refresh all must write the newer pack for 131 and remove the old-version file.
        page.findViewById(R.id.lm_button_dl_refresh_all).performClick();
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        ToolsRun.waitFor(() -> new File(packs(), "131_20261201.dat").length() == 412000);
        assertFalse(new File(packs(), "131_20250101.dat").exists());

        // Deleting from the row must drop both the task record and its file.
        ToolsRun.tapRow(page, "北京市");
        ToolsRun.tap(page, "删除");
        ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(DownloadTaskManager.getInstance().getMapInfo(131));
        assertFalse(new File(packs(), "131_20261201.dat").exists());
    }
}
