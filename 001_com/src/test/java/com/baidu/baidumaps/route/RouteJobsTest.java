package com.baidu.baidumaps.route;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.poi.launch.PoiPageLauncher;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.route.page.RouteResultBusDetailMapPage;
import com.baidu.baidumaps.route.page.RouteResultBusDetailPage;
import com.baidu.baidumaps.route.page.RouteResultBusPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.baidumaps.route.page.RouteResultPage;
import com.baidu.baidumaps.route.page.RouteSearchInputPage;
import com.baidu.baidumaps.subway.SubwayTask;
import com.baidu.baidumaps.tour.FeatureRecommendPage;
import com.baidu.baidumaps.tour.RecommendDetailPage;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.prefs.SharedPrefs;
import com.baidu.navi.ui.NaviActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static com.baidu.baidumaps.route.RouteSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route part's jobs, each from the app's start as a user or another app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /**
     * Opens the route page, picks the mode tab given as tab (the bus, car or foot button id), and
     * enters the start and then the end. Callers expect the plan's result page to be on top when
     * this returns, so entering the end is what starts the planning.
     */
    private Activity planFromXidanToBeijingStation(int tab) {
        Activity a = launch();
        openRoutePage(a);
        tap(a, tab);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "北京站");
        return a;
    }

    @Test
    public void busPlansListDetailSwipeFavouriteShareAndMap() {
        // the route server's clock at 15:00 China time, while 52路 runs (05:00-23:00, every 8 minutes)
        System.setProperty("route.server.time", String.valueOf(
                java.time.OffsetDateTime.parse("2025-03-03T15:00+08:00").toInstant().toEpochMilli()));
        // The planning runs while the property is set, and clearing it right after leaves the
        // later steps and tests without it.
        Activity a = planFromXidanToBeijingStation(R.id.iv_topbar_middle_bus);
        System.clearProperty("route.server.time");
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        List<String> list = texts(a);
        assertTrue(list.toString(), list.containsAll(java.util.Arrays.asList("西单商场", "北京站", "5.0公里")));
        // the next 52路 at its stop: one comes every 8 minutes
        String row = list.stream().filter(t -> t.startsWith("52路")).findFirst().get();
        // With a bus every 8 minutes the wait is at most 8 minutes, so the row reads either 1分钟内
        // or 1 to 8 分钟后. Any other wording fails the match.
        assertTrue(row, row.matches("52路\\((1分钟内|[1-8]分钟后)到达\\)"));

        tapRow((ListView) a.findViewById(R.id.listview_navresult_busroute), 0);
        assertEquals(RouteResultBusDetailPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("乘坐52路，经过3站，到达北京站口东"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        int first = pager.getCurrentItem();
        // Swipes to the next plan's detail. The pager must accept the swipe and still be on that
        // item after settle.
        pager.setCurrentItem(first + 1);
        AppLauncher.settle();
        assertEquals(first + 1, pager.getCurrentItem());
        tap(a, R.id.btn_favorites);
        // Favouriting the shown plan is confirmed by a toast only.
        assertEquals("已添加到收藏夹", toast());

        tap(a, R.id.tv_topbar_right_map);
        assertEquals(RouteResultBusDetailMapPage.class.getName(), AppLauncher.topPage());
        // Back from the detail map returns to the detail page, where the share button is.
        back(a);

        tap(a, R.id.btn_share);
        // The share link is read from RouteStateManager rather than from a share sheet. The
        // pattern accepts any j.map host and a path of word characters.
        String link = RouteStateManager.getInstance().shareLink.url;
        assertTrue(link, link.matches("http://j\\.map\\.[a-z.]+/\\w+"));
        // The link is opened in the same process, with no endProcess before it, and it still lands
        // on the bus plan list with both ends restored.
        a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("西单商场", "北京站")));
    }

    /** Each plan row opens the detail on that plan; an end edited on the list plans again, an unknown one is told. */
    @Test
    public void busPlanRowsOpenTheirOwnDetailAndAnEditedEndPlansAgain() {
        Activity a = launch();
        openRoutePage(a);
        tap(a, R.id.iv_topbar_middle_bus);
        enter(a, R.id.EditText_navsearch_start, "西单商场");
        enter(a, R.id.EditText_navsearch_end, "建国门");
        ListView plans = (ListView) a.findViewById(R.id.listview_navresult_busroute);
        // The plan count comes from RouteStateManager's bus result, and this route must give
        // exactly 3 plans.
        int count = RouteStateManager.getInstance().rideResult.routes.size();
        assertEquals(3, count);
        for (int row = 0; row < count; row++) {
            tapRow(plans, row);
            // The pager's item is taken modulo the count, so a pager whose positions run past the
            // plan count still maps back to the row: with 3 plans, position 4 matches row 1. Each
            // back returns to the list for the next row.
            assertEquals(row, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem() % count);
            back(a);
        }

        // Editing the end on the result page plans again and replaces the stored destination.
        enter(a, R.id.EditText_navsearch_end, "北京站");
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("西单商场", "北京站")));
        assertEquals("北京站", RouteStateManager.getInstance().rideResult.destination.url);

        // an end the route server does not know is told, and the plans stay
        enter(a, R.id.EditText_navsearch_end, "潘家园旧货市场");
        // The unknown end leaves the earlier result in place: the destination is still 北京站 and the
        // list keeps its rows.
        assertEquals("未找到该终点", toast());
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertEquals("北京站", RouteStateManager.getInstance().rideResult.destination.url);
        assertTrue(((ListView) a.findViewById(R.id.listview_navresult_busroute)).getAdapter().getCount() > 0);
    }

    @Test
    public void chosenDepartureTimeGivesTheNextBusAtThatTime() {
        // No route.server.time is set here, so only the departure chosen in the dialog decides
        // which bus is next.
        Activity a = planFromXidanToBeijingStation(R.id.iv_topbar_middle_bus);
        // 52路 leaves its terminal every 8 minutes from 05:00 to 23:00 (China time)
        for (String[] time : new String[][] {{"09", "10", "52路(1分钟后到达)"}, {"23", "30", "52路"}}) {
            // Each case gives an hour, a minute and the expected 52路 row. At 09:10 the next bus is
            // one minute away. At 23:30, after the last run at 23:00, the row has no arrival part
            // at all.
            tap(a, R.id.route_select_time);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The time picker and its OK button are private fields of the dialog, so they are read
            // by reflection.
            android.widget.TimePicker picker = org.robolectric.util.ReflectionHelpers.getField(dialog, "timePicker");
            picker.setCurrentHour(Integer.parseInt(time[0]));
            picker.setCurrentMinute(Integer.parseInt(time[1]));
            ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(dialog, "okButton")).performClick();
            AppLauncher.settle();
            List<String> list = texts(a);
            // The chosen time must show as "HH:MM 出发", for example "09:10 出发".
            assertTrue(list.toString(), list.stream().anyMatch(t -> t.endsWith(time[0] + ":" + time[1] + " 出发")));
            assertEquals(time[2], list.stream().filter(t -> t.startsWith("52路")).findFirst().get());
        }
    }

    @Test
    public void carPlanResultDetailListAndNavigation() {
        Activity a = planFromXidanToBeijingStation(R.id.iv_topbar_middle_car);
        // A car plan opens on its map page first, and the clickable panel leads to the step list.
        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("驾车方案(最短时间)", "9分钟", "4.9公里")));

        tap(a, R.id.rl_clickable_panel);
        assertEquals(RouteResultPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("从起点向东行驶4525米", "右转，向南行驶445米，到达终点")));
        tap(a, R.id.btn_navresult_share);
        String link = RouteStateManager.getInstance().shareLink.url;
        assertTrue(link, link.matches("http://j\\.map\\.[a-z.]+/\\w+"));

        // Back on the map page, where the navigation button is. A location fix is handed in before
        // navigation is asked for.
        back(a);
        locate(39.913, 116.383);
        tap(a, R.id.to_navigation);
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        // Navigation runs in a separate NaviActivity. It is checked through the intent Robolectric
        // recorded, which carries the end name as NavEndName.
        assertEquals(NaviActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("北京站", started.getStringExtra("NavEndName"));

        // the shared link opened by another app, the app started anew
        AppLauncher.endProcess();
        a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("驾车方案(最短时间)", "4.9公里")));
    }

    @Test
    public void walkingPlanResultAndDetailList() {
        Activity a = planFromXidanToBeijingStation(R.id.iv_topbar_middle_foot);
        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        // The walking plan covers the same 4.9公里 in 1小时9分钟. Its step list says 步行 where the car
        // list says 行驶.
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("步行方案", "1小时9分钟", "4.9公里")));

        tap(a, R.id.rl_clickable_panel);
        assertTrue(texts(a).contains("从起点向东步行4525米"));
    }

    @Test
    public void destinationOnlyFromToolsNavigatesFromMyLocation() {
        Activity a = launch();
        // The fix is given before the tool opens, so a search with only a destination has my
        // location to start from.
        locate(39.913, 116.383);
        // Tool 3 on the tools page opens the route search input page.
        openTool(a, 3);
        assertEquals(RouteSearchInputPage.class.getName(), AppLauncher.topPage());
        // offline, voice search cannot start, and the voice button stays usable
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored. With no network active, the
        // voice tap must not leave the button disabled.
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        tap(a, R.id.iv_searchbox_search_voice);
        assertTrue(a.findViewById(R.id.iv_searchbox_search_voice).isEnabled());
        // The network is online again before the search, so the destination search itself is not
        // cut off.
        shadowOf(net).setActiveNetworkInfo(online);

        ((android.widget.EditText) a.findViewById(R.id.edittext_searchbox_search_input)).setText("北京站");
        tap(a, R.id.tv_searchbox_history_search);

        // A search with only a destination skips the plan pages and starts navigation directly.
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void directionUriOfAnotherAppOpensTheCarPlan() {
        // The origin is given as bd09ll latlng coordinates plus a name, the destination only by
        // name, and mode=driving picks the car plan.
        Activity a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?origin=latlng:39.913,116.383|name:西单&destination=北京站"
                        + "&mode=driving&coord_type=bd09ll")));
        assertEquals(RouteResultDetailMapPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("驾车方案(最短时间)"));
    }

    @Test
    public void directionUriOfAnotherAppOpensBusPlansWithTheNextBus() {
        // the route server's clock at 09:10 China time, while 52路 runs (05:00-23:00, every 8 minutes)
        System.setProperty("route.server.time", String.valueOf(
                java.time.OffsetDateTime.parse("2025-03-03T09:10+08:00").toInstant().toEpochMilli()));
        // Transit mode with region 北京 gives bus plans. The server clock at 09:10 gives the same
        // next bus as a departure chosen at 09:10 in the time dialog.
        Activity a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?origin=西单商场&destination=北京站&mode=transit&region=北京")));
        System.clearProperty("route.server.time");
        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        // the next 52路 at its stop, as a departure chosen at 09:10 gives it
        assertEquals("52路(1分钟后到达)", texts(a).stream().filter(t -> t.startsWith("52路")).findFirst().get());
    }

    @Test
    public void homeShortcutPlansFromMyLocationToHome() {
        SharedPrefs prefs = SharedPrefs.getDefault(RuntimeEnvironment.getApplication());
        // The home shortcut's address and its geo as "x,y" are written before launch, so they are
        // in place when the shortcut intent runs.
        prefs.putString("shortcut_home_address", "北京站");
        prefs.putString("shortcut_home_geo", "12961374,4852872");
        Activity a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW)
                .putExtra("nav_short_cut", "nav_home").putExtra("vechile", "公交"));
        // The fix arrives after the launch, and the plan from 我的位置 is checked only once it is in.
        locate(39.913, 116.383);

        assertEquals(RouteResultBusPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("我的位置", "北京站")));
        assertTrue(texts(a).stream().anyMatch(t -> t.startsWith("52路")));
    }

    @Test
    public void subwayMapOfTheCityFromTools() {
        // City 131, set as both the last and the default city, selects the subway map titled
        // 北京地铁图.
        AppPrefs.getInstance().setLastLocCityId(131);
        AppPrefs.getInstance().setDefaultCityId(131);
        Activity a = launch();
        openTool(a, 8);
        Intent started = shadowOf(a.getApplication()).getNextStartedActivity();
        // Robolectric only records the started intent, so the SubwayTask activity is built and set
        // up from that intent by hand.
        SubwayTask subway = Robolectric.buildActivity(SubwayTask.class, started).setup().get();

        ShadowWebView web = shadowOf(subway.webView);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith("/subway/index.html"));
        assertTrue(texts(subway).contains("北京地铁图"));
        // The page's bdapi links go through the web view client as a tap on them would send them.
        // relayout must leave the web view shown, and changeCity must switch the title to 上海地铁图.
        web.getWebViewClient().shouldOverrideUrlLoading(subway.webView, "bdapi://relayout?height=600");
        assertTrue(shown(subway.webView));
        web.getWebViewClient().shouldOverrideUrlLoading(subway.webView,
                "bdapi://changeCity?city=%E4%B8%8A%E6%B5%B7");
        assertTrue(texts(subway).contains("上海地铁图"));

        // Started without the search bundle, the task builds its page when a new intent brings it.
        SubwayTask bare = Robolectric.buildActivity(SubwayTask.class, new Intent(a, SubwayTask.class))
                .setup().newIntent(started).get();
        // The bare task loads the same subway page once the new intent hands it the bundle.
        assertTrue(shadowOf(bare.webView).getLastLoadedUrl().endsWith("/subway/index.html"));
    }

    @Test
    public void featureRecommendationsAndScenicPlaces() {
        AppPrefs.getInstance().setLastLocCityId(131);
        AppPrefs.getInstance().setLastLocCityName("北京市");
        Activity a = launch();
        PoiPageLauncher.launchFeatureRecommend(a);
        AppLauncher.settle();
        assertEquals(FeatureRecommendPage.class.getName(), AppLauncher.topPage());
        // The title takes the last location city name, 北京市, set above.
        assertTrue(texts(a).containsAll(java.util.Arrays.asList("北京市特色推荐", "长安街一日游", "西单王府井购物")));

        ListView features = (ListView) a.findViewById(R.id.theme_map_list);
        tapRow(features, 0);
        assertEquals(RecommendDetailPage.class.getName(), AppLauncher.topPage());
        ListView places = (ListView) a.findViewById(R.id.list);
        // Four places, counted without the list's header views.
        assertEquals(4, places.getAdapter().getCount() - places.getHeaderViewsCount());

        // Two backs leave the detail and the feature list. The detail is then opened again
        // directly, by title and city id.
        back(a);
        back(a);
        PoiPageLauncher.launchRecommendDetail("著名景点", 131, a);
        AppLauncher.settle();
        assertEquals(RecommendDetailPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).contains("著名景点"));
    }

    @Test
    public void featureRecommendationsAnswerNotJsonReportsFailure() throws Exception {
        AppPrefs.getInstance().setLastLocCityId(131);
        Activity a = launch();
        PoiPageLauncher.launchFeatureRecommend(a);
        AppLauncher.settle();
        assertEquals(FeatureRecommendPage.class.getName(), AppLauncher.topPage());
        // the server's answer to a further page is not JSON
        java.lang.reflect.Field loader = FeatureRecommendPage.class.getDeclaredField("presenter");
        // presenter is private, so reflection reaches it. It is then fed an HTML error body as if
        // the server had answered with it.
        loader.setAccessible(true);
        ((com.baidu.platform.comapi.network.NetworkListener) loader.get(shownPage(a)))
                .onData("<html>502 Bad Gateway</html>".getBytes("UTF-8"));
        AppLauncher.settle();
        assertEquals(a.getString(R.string.load_err), toast());
        // After the failure, the feature page must no longer be on top.
        assertTrue(!FeatureRecommendPage.class.getName().equals(AppLauncher.topPage()));
    }
}
