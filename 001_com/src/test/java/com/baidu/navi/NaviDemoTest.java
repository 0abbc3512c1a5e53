/*
 * Robolectric tests of the simulated drive started from a car plan. Each test launches the app,
 * puts a parsed driving plan into the shared route state and starts navigation. It then checks the
 * guidance screen, the spoken prompts or the alert. carPlan supplies the plan, next brings up the
 * activity that was started, and seconds advances the main looper so the demo car moves; text and
 * spoken come from NaviGuidanceTest.
 */
package com.baidu.navi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.ui.NaviActivity;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.RouteResult;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviDemoTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    /** A car plan as the route search parses it from the server's answer. */
    static void carPlan(double slat, double slon, double elat, double elon) throws Exception {
        // GeoUtils.toMapUnits takes longitude first, so the arguments are swapped against this
        // method's lat/lon order. The results are cut to int before being written as the "x,y" geo
        // strings.
        double[] s = GeoUtils.toMapUnits(slon, slat), e = GeoUtils.toMapUnits(elon, elat);
        String json = "{\"current_city\":{\"code\":131,\"name\":\"北京市\",\"geo\":\"" + (int) s[0] + "," + (int) s[1]
                + "\"},\"start_point\":{\"geo\":\"" + (int) s[0] + "," + (int) s[1] + "\",\"name\":\"天安门\"},"
                + "\"end_point\":{\"geo\":\"" + (int) e[0] + "," + (int) e[1] + "\",\"name\":\"王府井\"},"
                + "\"start_city\":{\"code\":131},\"end_city\":{\"code\":131}}";
        RouteResult result = new RouteResult();
        assertTrue(JsonResultParser.parseDrivingRouteResult(json, result));
        // The plan is stored in the RouteStateManager singleton before the tests call
        // startNaviChecked.
        RouteStateManager.getInstance().transitResult = result;
    }

    static Activity next(Activity from) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records a started activity on the context that started it, so the
        // application's queue is checked first and the from activity's second. If neither holds
        // one, intent stays null and the next use throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            AppLauncher.settle();
            return a;
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void seconds(int s) {
        // idleFor also advances Robolectric's clock, so delayed work that falls due within s
        // seconds runs, including the demo car's steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** The demo button of a car plan: the car drives the plan by itself, pauses, resumes and arrives. */
    @Test
    public void demoOfACarPlanDrivesToTheEnd() throws Exception {
        Activity maps = AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // 0.01° of longitude at 39.9087° north is about 111320 × cos(39.9087°) × 0.01 ≈ 854 m,
        // which the screen shows as 853米.
        carPlan(39.9087, 116.3975, 39.9087, 116.4075); // 853 m due east: one leg
        NaviMapManager.getInstance().startNaviChecked(maps, false, "route_search");
        Activity navi = next(maps);
        assertTrue(navi instanceof NaviActivity);
        assertEquals("853米", NaviGuidanceTest.text(navi, R.id.remain_total_dist));
        assertEquals("王府井", NaviGuidanceTest.text(navi, R.id.next_road));

        seconds(10);
        // Ten seconds took 100 m off (853 to 753), so the demo car covers 10 m a second. The
        // paused ten seconds that follow must leave the figure unchanged.
        assertEquals("753米", NaviGuidanceTest.text(navi, R.id.remain_total_dist));
        navi.findViewById(R.id.nav_btn_more).performClick(); // pause
        seconds(10);
        assertEquals("753米", NaviGuidanceTest.text(navi, R.id.remain_total_dist));
        navi.findViewById(R.id.nav_btn_more).performClick(); // play
        // After 30 more seconds the car is 753 − 300 = 453 m from the end, past the 490 m prompt.
        // The next 60 seconds cover more than is left.
        seconds(30);
        assertTrue(NaviGuidanceTest.spoken().contains("490米后到达目的地"));
        seconds(60);
        assertTrue(NaviGuidanceTest.spoken().contains("前方90米到达目的地"));
        assertTrue(NaviGuidanceTest.spoken().contains("到达目的地，本次导航结束"));
        assertTrue(navi.isFinishing());
    }

    /** Start and end of the plan closer than 100 m: the code's alert instead of guidance. */
    @Test
    public void planTooShortForDemoGivesTheAlert() throws Exception {
        Activity maps = AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // 0.0005° of longitude here is about 43 m.
        carPlan(39.9087, 116.3975, 39.9087, 116.3980);
        NaviMapManager.getInstance().startNaviChecked(maps, false, "route_search");
        AppLauncher.settle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
    }
}
