/*
 * Robolectric tests of the navigate-home shortcut intent (extra nav_short_cut=nav_home), with and
 * without a home stored in the default shared preferences. The launch may not land directly on
 * NaviActivity. In that case the first activity gets a location fix through NaviGuidanceTest.fix,
 * and the next activity it starts is followed.
 */
package com.baidu.navi;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.navi.ui.NaviActivity;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NaviShortcutTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    private static Intent homeShortcut() {
        return new Intent(Intent.ACTION_VIEW)
                .putExtra("nav_short_cut", "nav_home").putExtra("vechile", "导航");
    }

    /** The "navigate home" shortcut: from the current location to the saved home. */
    @Test
    public void homeShortcutNavigatesFromHereToHome() {
        // Home is stored as the string "x,y" of truncated integer map units. The end point checked
        // below is compared against the same truncated values.
        double[] home = GeoUtils.toMapUnits(116.42, 39.93);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("shortcut_home_geo", (int) home[0] + "," + (int) home[1])
                .putString("shortcut_home_address", "东四十条").commit();
        // The launch may first show a screen that waits for the current location; a fix there lets
        // it go on to guidance.
        Activity a = AppLauncher.launch(homeShortcut());
        if (!(a instanceof NaviActivity)) {
            NaviGuidanceTest.fix(a, 39.915, 116.404);
            a = NaviDemoTest.next(a);
        }
        assertTrue(a instanceof NaviActivity);
        assertEquals("东四十条", com.baidu.navi.control.NaviGuideManager.getInstance().getEndName());
        assertEquals((int) home[0], NaviSession.getInstance().getEndX());
        assertEquals((int) home[1], NaviSession.getInstance().getEndY());
    }

    /** No home saved: the code's hint instead of guidance. */
    @Test
    public void homeShortcutWithoutHomeSaysSo() {
        Activity a = AppLauncher.launch(homeShortcut());
        // With no shortcut_home_geo stored, the fix is still given, and the latest toast must then
        // be the not-set-home text.
        NaviGuidanceTest.fix(a, 39.915, 116.404);
        assertEquals(a.getString(R.string.not_set_home_or_company), ShadowToast.getTextOfLatestToast());
    }
}
