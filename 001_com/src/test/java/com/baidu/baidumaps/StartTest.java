/*
 * Starts the app the way the home screen does, with a main launcher intent under Robolectric. It
 * then checks what a first start leaves behind: the two prompts accepted in order, and the map
 * frame page on top of the page history and visible in the page container.
 */
package com.baidu.baidumaps;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.base.MapFramePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void endProcess() {
        // Runs after every test, so each test's launch begins once the previous process has been
        // ended.
        AppLauncher.endProcess();
    }

    @Test
    public void firstStartAcceptsTheHintsAndShowsTheMainMapPage() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // List equality also checks order, so the flow hint title must be accepted before the
        // service items.
        assertEquals(java.util.Arrays.asList(activity.getString(R.string.flow_hint_title),
                activity.getString(R.string.service_items)), AppLauncher.accepted);
        assertTrue(activity instanceof MapsActivity);
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        Fragment page = ((MapsActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.page_container);
        assertTrue(page instanceof MapFramePage);
        assertTrue(page.isVisible());
    }
}
