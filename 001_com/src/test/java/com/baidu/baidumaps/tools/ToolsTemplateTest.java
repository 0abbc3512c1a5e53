/*
 * A Robolectric test of module templates fetched at start: after the launch, the subway module
 * must come from the newer downloaded pack while the place module keeps its bundled assets. The
 * subway tool must then be listed, offer the pack's cities when the map's city has no subway, and
 * start the subway screen for the chosen city. Once the last located city changes, the tool must
 * disappear from the list. toolIds opens and closes the tools page each time it is called, so
 * calling it twice in one assertion is harmless.
 */
package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.content.Intent;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.platform.comapi.filesync.ModuleManager;
import com.baidu.platform.comapi.filesync.ModuleType;
import com.baidu.platform.comapi.filesync.PathType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTemplateTest {

    @After
    public void endProcess() throws Exception {
        ToolsRun.endProcess();
    }

    /** Ids of the tools page's items, as the page lists them. */
    private static String toolIds(Activity activity) {
        // The tools list is built when the page opens, so it reflects the last located city at
        // that moment.
        activity.findViewById(com.baidu.BaiduMap.fute.R.id.tools).performClick();
        AppLauncher.settle();
        android.widget.ExpandableListAdapter list = ((android.widget.ExpandableListView) ToolsRun.page(activity)
                .getView().findViewById(com.baidu.BaiduMap.fute.R.id.el_list)).getExpandableListAdapter();
        StringBuilder ids = new StringBuilder();
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                ids.append(',').append(((com.baidu.baidumaps.common.event.MenuItem2) list.getChild(g, c)).getId());
            }
        }
        activity.onBackPressed();
        AppLauncher.settle();
        // The ids are joined with a comma on both sides, as ",a,b,", so contains(",8,") matches id
        // 8 only and never 18 or 80.
        return ids.append(',').toString();
    }

    @Test
    public void newerSubwayPackBringsItsCityToTheToolsPage() throws Exception {
        // The last located city is set before the launch, so the start's module checks are made
        // for it.
        AppPrefs.getInstance().setLastLocCityId(257);
        Activity activity = ToolsRun.launch();
        ModuleManager modules = ModuleManager.getInstance();
        // PATHB with version 1.1 means the downloaded subway pack replaced the bundled one.
        ToolsRun.waitFor(() -> modules.getPathType(ModuleType.SUBWAY) == PathType.PATHB);
        assertEquals("1.1", modules.readVersion(ModuleType.SUBWAY));
        // The server has no newer place template: the bundled one stays in use.
        assertEquals(PathType.ASSETS, modules.getPathType(ModuleType.PLACE));

        assertTrue(toolIds(activity), toolIds(activity).contains(",8,"));
        ToolsRun.openTool(activity, 8);
        // The map's city has no subway: the picker offers the pack's cities.
        assertEquals("[目前城市暂无地铁图，请选择查看其他城市, 北京, 上海, 广州]", ToolsRun.dialogTexts());
        ((android.app.AlertDialog) ToolsRun.dialog()).getListView().performItemClick(null, 2, 2);
        AppLauncher.settle();
        Intent subway = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.baidumaps.subway.SubwayTask", subway.getComponent().getClassName());
        assertEquals(257, subway.getBundleExtra("com.baidu.BaiduMap.SEARCH_BUNDLE").getInt("CityId"));

        activity.onBackPressed();
        AppLauncher.settle();
        // After the last located city changes, the tools list must no longer include the subway
        // tool.
        AppPrefs.getInstance().setLastLocCityId(340);
        assertTrue(toolIds(activity), !toolIds(activity).contains(",8,"));
    }
}
