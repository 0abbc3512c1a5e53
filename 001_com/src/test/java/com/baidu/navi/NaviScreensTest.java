package com.baidu.navi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.ui.NavRouteResultActivity;
import com.baidu.navi.ui.NavSettingsActivity;
import com.baidu.navi.ui.NaviActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviScreensTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    private static NaviActivity guidance() {
        // Origin and destination are lat,lng pairs in the query. The cast assumes the launch lands
        // directly on NaviActivity; if it does not, a ClassCastException fails the test.
        return (NaviActivity) AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=39.915,116.404&destination=39.99,116.31")));
    }

    /** More menu, route overview: the plan's nodes; a tapped node goes back to the guidance. */
    @Test
    public void routeListShowsThePlannedNodes() {
        NaviActivity navi = guidance();
        navi.findViewById(R.id.nav_btn_more).performClick();
        navi.findViewById(R.id.nav_menu_route_list).performClick();
        // The activity started from navi by the route-list menu item.
        Activity list = NaviDemoTest.next(navi);
        assertTrue(list instanceof NavRouteResultActivity);

        ListView rows = (ListView) list.findViewById(R.id.result_list);
        String all = AppLauncher.texts(rows).toString();
        assertTrue(all, all.contains("全程：约32分钟/共16.4公里"));
        assertEquals(4, rows.getAdapter().getCount()); // header, start, bend, destination
        assertTrue(all, all.contains("右转"));

        // Position 2 is the bend, since the header holds position 0 and the start position 1. The
        // check below expects node index 1, so list positions run one ahead of node indexes.
        shadowOf(rows).performItemClick(2);
        ShadowActivity shadow = shadowOf(list);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Robolectric does not hand activity results back by itself. The list's result is
        // delivered to navi by hand, paired with the request navi started for it.
        shadowOf(navi).receiveResult(shadowOf(navi).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(1, NaviGuideManager.NaviState.nodeIndex);
    }

    /** More menu, settings: landscape guidance (on by default) switched off turns the guidance screen at once. */
    @Test
    public void settingsTurnTheGuidanceToPortrait() {
        NaviActivity navi = guidance();
        // Guidance starts in landscape; the settings toggle below switches this off.
        assertEquals(NaviActivity.landscapeOrientation, navi.getRequestedOrientation());
        navi.findViewById(R.id.nav_btn_more).performClick();
        navi.findViewById(R.id.nav_menu_settings).performClick();
        Activity settings = NaviDemoTest.next(navi);
        assertTrue(settings instanceof NavSettingsActivity);

        settings.findViewById(R.id.nav_settings_orientation).performClick();
        AppLauncher.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, navi.getRequestedOrientation());
    }

    /** The map-state buttons of the guidance screen drive its state machine (2D/3D, full view, browse). */
    @Test
    public void mapStateFollowsTheButtons() {
        NaviActivity navi = guidance();
        // The state machine is a process-wide singleton, read once after launch and once after
        // each click. That gives one recorded state per step.
        com.baidu.navi.control.BaseMapStateMachine sm = com.baidu.navi.control.BaseMapStateMachine.getInstance();
        java.util.List<String> states = new java.util.ArrayList<String>();
        states.add(sm.getCurBaseMapViewState());
        navi.findViewById(R.id.nav_btn_loc_car).performClick();
        states.add(sm.getCurBaseMapViewState());
        navi.findViewById(R.id.btn_one_key_full_view).performClick();
        states.add(sm.getCurBaseMapViewState());
        // A second full-view click returns to the state before full view, 2D north-up guidance.
        navi.findViewById(R.id.btn_one_key_full_view).performClick();
        states.add(sm.getCurBaseMapViewState());
        navi.findViewById(R.id.btn_zoom_up).performClick();
        states.add(sm.getCurBaseMapViewState());
        // 3D heading up, the 2D/3D button to 2D north up, full view and back, zoom to browsing
        assertEquals(java.util.Arrays.asList("3D车头向上-导航态", "2D正北-导航态", "一键全览", "2D正北-导航态",
                "2D正北-浏览态"), states);
    }
}
