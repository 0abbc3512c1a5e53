/*
 * Robolectric tests that launch the whole app, open the route page on a car or bus tab and drive
 * it with the static steps of RouteSteps. They check toasts, dialogs, list rows, visible texts and
 * the page AppLauncher reports on top. Each test launches afresh, and the @After method ends the
 * process so one test's state does not reach the next. Picks made in another activity, the
 * favourites list or a map point, are answered through the pick helper. That helper replays the
 * stop, restart, result and resume order Android uses for activity results, so the route page gets
 * its answer as on a device.
 */
package com.baidu.baidumaps.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.common.task.SelectPointTask;
import com.baidu.baidumaps.poi.launch.PoiPageLauncher;
import com.baidu.baidumaps.route.page.RouteResultBusPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.baidumaps.route.page.RouteResultDetailSegmentMapPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.baidumaps.ugc.favourite.FavSelectTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import static com.baidu.baidumaps.route.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route planner's rules and error paths, on the started app. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

    /**
     * Runs after every test, including failed ones, so the next test launches into a new process.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /**
     * Launches from the launcher intent, taps the main page's route button, then the given tab
     * button. The returned activity is the one the tests keep tapping in, whatever page later sits
     * on top.
     */
    private Activity routePage(int tab) {
        Activity a = launch();
        openRoutePage(a);
        tap(a, tab);
        return a;
    }

    @Test
    public void missingEndEqualEndsAndPlacesNotFoundAreToldOnTheRoutePage() {
        // Only the start is entered, so confirming it already produces the missing-end toast
        // without a search tap.
        Activity a = routePage(R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        assertEquals("请输入终点", toast());
        // Swapping moves the typed place into the end field and leaves the start empty, so the
        // explicit search tap reports the missing start. The second swap restores the order for
        // the rest of the test.
        tap(a, R.id.imagebtn_navsearch_switch);
        tap(a, R.id.iv_topbar_right_search);
        assertEquals("请输入起点", toast());
        tap(a, R.id.imagebtn_navsearch_switch);

        // An end equal to the start is refused as too close, and the toast points the user to
        // walking.
        enter(a, R.id.EditText_navsearch_end, "西单商场");
        assertEquals("起点终点太近，请选择步行方案", toast());

        // A name the place search cannot resolve gives the not-found toast instead of a result
        // page.
        enter(a, R.id.EditText_navsearch_end, "北大");
        assertEquals("未找到该终点", toast());

        // On the bus tab this end is refused with the cross-city toast. After all four refusals
        // the route search page must still be on top.
        enter(a, R.id.EditText_navsearch_end, "东方明珠");
        assertEquals("抱歉,暂不支持跨城市公交查询", toast());
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
    }

    @Test
    public void anEndNamingSeveralPlacesIsChosenFromAList() {
        // The end name matches several places, so a dialog of candidates opens instead of a result
        // page.
        Activity a = routePage(R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "西站");

        Dialog choices = ShadowDialog.getLatestDialog();
        // The assertion message lists every text found in the dialog, so a failure shows what was
        // offered.
        List<String> listed = AppLauncher.texts(choices.getWindow().getDecorView());
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("北京西站", "北京西站南广场")));
        // Tapping row 1 must open the bus result page, which then shows the name of the candidate
        // the assertion expects.
        tapRow((ListView) choices.findViewById(R.id.ListView_nav_search_list_poi), 1);

        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("北京西站南广场"));
    }

    @Test
    public void aTypedEndIsPickedFromItsSuggestions() {
        Activity a = routePage(R.id.iv_topbar_middle_car);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        // Unlike enter, the end field is tapped and typed into without confirming, so the input
        // page shows suggestion rows.
        tap(a, R.id.EditText_navsearch_end);
        ((EditText) a.findViewById(R.id.edittext_searchbox_search_input)).setText("北京");
        AppLauncher.settle();
        ListView rows = (ListView) a.findViewById(R.id.ListView_navsearch_hotkey);
        // -1 means no row matched. The loop condition row < 0 stops at the first row whose views
        // contain the station, and each row view is built from the adapter with no recycled view.
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount() && row < 0; i++) {
            row = AppLauncher.texts(rows.getAdapter().getView(i, null, rows)).contains("北京站") ? i : -1;
        }
        // On failure the message lists the texts of the whole list.
        assertTrue(AppLauncher.texts(rows).toString(), row >= 0);
        tapRow(rows, row);

        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("驾车方案(最短时间)"));
    }

    @Test
    public void startPickedFromFavouritesAndEndPickedOnTheMap() {
        // The start comes from the favourites picker. The tap on favorite_container makes the page
        // start FavSelectTask for a result, which pick checks and answers.
        Activity a = routePage(R.id.iv_topbar_middle_car);
        tap(a, R.id.EditText_navsearch_start);
        tap(a, R.id.favorite_container);
        // The bundle carries what the route page reads from the picker's NAV_SEARCH_BUNDLE extra:
        // the point's CenterPtX and CenterPtY, the display name and a city id.
        Bundle place = new Bundle();
        place.putInt("CenterPtX", 12955474);
        place.putInt("CenterPtY", 4853453);
        place.putString("NearByName", "西单商场");
        place.putInt("CityId", 131);
        pick(a, FavSelectTask.class, new Intent().putExtra("com.baidu.BaiduMap.NAV_SEARCH_BUNDLE", place));
        // With only the start set, the route search page stays on top and shows the picked name.
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("西单商场"));

        tap(a, R.id.EditText_navsearch_end);
        tap(a, R.id.mapselect_container);
        // The map picker answers with ptx and pty extras. With both ends set, the car result page
        // opens.
        pick(a, SelectPointTask.class, new Intent().putExtra("ptx", 12961374).putExtra("pty", 4852872));

        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        // The car plan's texts must include the shortest-time heading and the distance string.
        assertTrue(texts(a).containsAll(Arrays.asList("驾车方案(最短时间)", "4.9公里")));
    }

    @Test
    public void anEndPickedFromFavouritesInAnotherCityKeepsTheStartsCity() {
        // The start is typed by name and the end is a favourite with a different CityId. The car
        // plan must still open.
        Activity a = routePage(R.id.iv_topbar_middle_car);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        tap(a, R.id.EditText_navsearch_end);
        tap(a, R.id.favorite_container);
        Bundle place = new Bundle();
        place.putInt("CenterPtX", 13525986);
        place.putInt("CenterPtY", 3664608);
        place.putString("NearByName", "东方明珠");
        place.putInt("CityId", 289);
        pick(a, FavSelectTask.class, new Intent().putExtra("com.baidu.BaiduMap.NAV_SEARCH_BUNDLE", place));

        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("驾车方案(最短时间)"));
    }

    /** A result that comes after the route page is gone (its weak reference cleared) is dropped. */
    @Test
    public void aResultAfterTheRoutePageIsGoneIsDropped() {
        // Only the route page is needed; its returned activity is not used.
        routePage(R.id.iv_topbar_middle_car);
        // Reads the page class's static handler by reflection and clears its pageRef, as when the
        // page has been collected.
        Handler handler = ReflectionHelpers.getStaticField(RouteSearchPage.class, "handler");
        ((WeakReference<?>) ReflectionHelpers.getField(handler, "pageRef")).clear();
        // Message 3 is delivered when settle runs the main looper. The route search page must
        // still be on top afterwards.
        handler.sendEmptyMessage(3);
        AppLauncher.settle();
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
    }

    /**
     * The page's pick (favourites list or map point) answers as Android runs it: the map activity
     * stops under the picking activity, restarts, gets the result and resumes (the picking
     * activity's intent never reaches the map activity).
     */
    private static void pick(Activity a, Class<? extends Activity> picker, Intent result) {
        // Takes the intent the page started for a result. Its component must be the expected
        // picker before any lifecycle change is made.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), pick.getComponent().getClassName());
        // AppLauncher.controller drives the same map activity that started the pick.
        AppLauncher.controller.pause().stop();
        AppLauncher.controller.restart();
        // receiveResult gets the original pick intent so the shadow can match it to the pending
        // request and deliver its request code with RESULT_OK and the given data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        AppLauncher.controller.resume();
        // Settle lets the work the result posts run before the caller asserts.
        AppLauncher.settle();
    }

    @Test
    public void subwayOfACityWithoutOneOffersTheCitiesWithSubway() {
        // The subway page is opened directly through PoiPageLauncher, not through a tap, with the
        // arguments this test needs.
        Activity a = launch();
        PoiPageLauncher.launchSubway(5, 999, a);
        AppLauncher.settle();

        // The latest dialog must be a shown AlertDialog whose title says the city has no subway
        // map and offers other cities.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals("目前城市暂无地铁图，请选择查看其他城市", shadowOf(picker).getTitle().toString());
        // Clicking list item 1 makes the app start the subway activity for the chosen city.
        shadowOf(picker).clickOnItem(1);
        AppLauncher.settle();

        // The started intent is read from the application's shadow. Robolectric only records
        // started activities, so the subway activity is built and set up from that intent by hand.
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        SubwayTask subway = Robolectric.buildActivity(SubwayTask.class, started).setup().get();
        assertTrue(texts(subway).contains("上海地铁图"));
    }

    @Test
    public void busOptionWithoutSubwayLeavesTheSubwayPlansOut() {
        // A bus search between two places gives a plan list, and its count is taken before the
        // option changes.
        Activity a = routePage(R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");
        ListView plans = (ListView) a.findViewById(R.id.listview_navresult_busroute);
        int before = plans.getAdapter().getCount();

        // The options button must show the car_route_switch panel before radioButton3 is tapped.
        tap(a, R.id.iv_topbar_right_options);
        assertTrue(shown(a.findViewById(R.id.car_route_switch)));
        tap(a, R.id.radioButton3);

        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        // The no-subway option must leave the bus result page on top with exactly one plan fewer.
        assertEquals(before - 1, plans.getAdapter().getCount());
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            Object row = plans.getAdapter().getItem(i);
            // Each row object is turned into a string and searched for the subway word, so this
            // check depends on the item's toString including its lines.
            assertFalse(String.valueOf(row).contains("地铁"));
        }
    }

    @Test
    public void historyRowSearchesAgainAndSwapExchangesTheEnds() {
        Activity a = routePage(R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");
        // Back from the bus result returns to the route search page, whose history now holds the
        // row "start [->] end".
        back(a);
        assertTrue(texts(a).contains("西单商场 [->] 北京站"));

        // After the swap the end's name must come before the start's name in the page's texts.
        tap(a, R.id.imagebtn_navsearch_switch);
        List<String> swapped = texts(a);
        assertTrue(swapped.toString(), swapped.indexOf("北京站") < swapped.indexOf("西单商场"));

        ListView rows = (ListView) a.findViewById(R.id.ListView_navsearch_hotkey);
        tapRow(rows, 4);
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).stream().anyMatch(t -> t.startsWith("52路")));
    }

    @Test
    public void goingBackFromTheCarPlanKeepsTheEndsOnTheRoutePage() {
        Activity a = routePage(R.id.iv_topbar_middle_car);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");
        // The clickable panel opens the car plan's detail, so two back presses are needed to reach
        // the route search page.
        tap(a, R.id.rl_clickable_panel);

        back(a);
        back(a);

        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        List<String> shown = texts(a);
        // Both typed ends must still be shown, and the default my-location text must not have
        // replaced either.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("西单商场", "北京站")));
        assertFalse(shown.contains("我的位置"));
    }

    @Test
    public void routeBrowserStepsThroughTheCarRoute() {
        Activity a = routePage(R.id.iv_topbar_middle_car);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");

        // to_browse opens the segment map page; each next-step tap shows the following
        // instruction.
        tap(a, R.id.to_browse);
        assertEquals(RouteResultDetailSegmentMapPage.class.getName(), AppLauncher.topPage());
        tap(a, R.id.btn_buslinedetail_map_next_step);
        // The first next step shows the eastward leg and the second shows the final turn and
        // arrival.
        assertTrue(texts(a).contains("从起点向东行驶4525米"));
        tap(a, R.id.btn_buslinedetail_map_next_step);
        assertTrue(texts(a).contains("右转，向南行驶445米，到达终点"));
    }

    @Test
    public void busPlanErrorReportOpensTheReportForm() {
        Activity a = routePage(R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");
        // Row 0 is the first bus plan; tapping it opens its detail page, where the correction
        // button lives.
        tapRow((ListView) a.findViewById(R.id.listview_navresult_busroute), 0);

        // The correction button must show a dialog whose texts include the error-report label.
        tap(a, R.id.btn_correction);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertTrue(AppLauncher.texts(report.getWindow().getDecorView()).contains("报错"));
    }
}
