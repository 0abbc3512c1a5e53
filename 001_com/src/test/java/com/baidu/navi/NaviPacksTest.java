package com.baidu.navi;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.local.LMMainPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NaviPacksTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    static View navTab(MapsActivity maps) {
        maps.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        return null;
    }

    static <T> T find(View v, Class<T> type, int nth) {
        java.util.List<View> all = new java.util.ArrayList<View>();
        collect(v, type, all);
        System.out.println("found " + all);
        return type.cast(all.get(nth));
    }

    private static void collect(View v, Class<?> type, java.util.List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), type, out);
        }
    }

    @Test
    public void explore() {
        NaviDevice.prepare(true);
        MapsActivity maps = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(maps, LMMainPage.class.getName());
        AppLauncher.settle();
        Fragment page = maps.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof LMMainPage);
        page.getView().findViewById(R.id.title_btn_navigation).performClick();
        AppLauncher.settle();
        TabHost tabs = (TabHost) page.getView().findViewById(R.id.nav_tabhost);
        System.out.println("T0 " + AppLauncher.texts(tabs));
        tabs.setCurrentTab(1);
        AppLauncher.settle();
        System.out.println("T1 " + AppLauncher.texts(tabs));
        android.widget.ListView list = find(tabs.getTabContentView(), android.widget.ListView.class, 1);
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        for (int i = 0; i < 10; i++) AppLauncher.settle();
        tabs.setCurrentTab(0);
        AppLauncher.settle();
        System.out.println("T0 " + AppLauncher.texts(tabs) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(java.util.Arrays.toString(new java.io.File(AppPaths.GRID_MAP_DATA_DIR).list()) + new java.io.File(AppPaths.GRID_MAP_DATA_DIR, "Beijing_navi.dat").length());
        android.os.Bundle st = com.baidu.navi.download.task.NavGridMapDataModel.getInstance(maps).getDownloadStates();
        System.out.println("STATE " + java.util.Arrays.toString(st.getIntArray("download")));
    }
}
