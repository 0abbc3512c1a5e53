/*
 * Robolectric tests of searching from the home search box, from other apps' intents and from the
 * map. Each test uses the PoiTestSteps and AppLauncher helpers: it starts the activity, searches
 * or taps, and calls settle so pages finish opening. It then checks the top page's class name and
 * the texts of the window or of a list's rows. Some tests go past the UI: one parses a scene
 * config and renders it through its adapter, one reads the server's offer data over a plain URL,
 * and one sets a system property that serves as the route server's clock. Two private helpers read
 * the task's page stack and find the type menu in the view tree.
 */
package com.baidu.baidumaps.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.poi.page.BusStationDetailPage;
import com.baidu.baidumaps.poi.page.PoiDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiLineDetailPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.poi.page.PoiScenesPage;
import com.baidu.baidumaps.poi.page.PoiSearchPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.baidu.baidumaps.poi.PoiTestSteps.inList;
import static com.baidu.baidumaps.poi.PoiTestSteps.resultList;
import static com.baidu.baidumaps.poi.PoiTestSteps.rowTexts;
import static com.baidu.baidumaps.poi.PoiTestSteps.search;
import static com.baidu.baidumaps.poi.PoiTestSteps.start;
import static com.baidu.baidumaps.poi.PoiTestSteps.tap;
import static com.baidu.baidumaps.poi.PoiTestSteps.tapRow;
import static com.baidu.baidumaps.poi.PoiTestSteps.texts;
import static com.baidu.baidumaps.poi.PoiTestSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keyword search, the result list, the POI on the map and the place details. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

    /**
     * Runs after every test, passed or failed, and ends the process that AppLauncher started.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    @Test
    public void keywordShowsSuggestionsAndSeveralResultsOpenTheList() {
        Activity a = start();
        tap(a, R.id.tv_searchbox_home_text);
        type(a, "烤鸭");
        // rowTexts gathers the texts of the suggestion list's rows; both names must appear, in any
        // order.
        List<String> suggestions = rowTexts((ListView) a.findViewById(R.id.ListView_poi_search));
        assertTrue(suggestions.toString(), suggestions.containsAll(java.util.Arrays.asList(
                "大董烤鸭(东四十条店)", "四季民福烤鸭(故宫店)")));

        // With several results the search button opens the list page, unlike a name with one
        // result, which opens the place page directly.
        tap(a, R.id.tv_searchbox_history_search);

        assertEquals(PoiListPage.class.getName(), AppLauncher.topPage());
        // texts covers the whole window, while rowTexts covers only the result rows. The first
        // name is checked on screen, and the second is checked with its address among the rows.
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.contains("大董烤鸭(东四十条店)"));
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("四季民福烤鸭(故宫店)", "东城区南池子大街11号")));
    }

    @Test
    public void hotWordsOfTheCityAndMoreOpenItsCategories() throws Exception {
        Activity a = start();
        // A device has been up a while: the map looks up its city at most once a second of uptime.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // locate takes latitude then longitude, the reverse of the order that tapMap and dragMapTo
        // take further down.
        PoiTestSteps.locate(39.914, 116.414);
        PoiTestSteps.showMap();
        tap(a, R.id.tv_searchbox_home_text);
        List<String> shown = texts(a);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("美食", "景点", "银行", "超市", "更多 >")));

        // withText gives null when no view holds the text, which the loop below relies on. A
        // missing 更多 > link therefore fails here with a NullPointerException.
        PoiTestSteps.withText(a.getWindow().getDecorView(), "更多 >").performClick();
        AppLauncher.settle();

        assertEquals(PoiScenesPage.class.getName(), AppLauncher.topPage());
        ListView scenes = (ListView) a.findViewById(R.id.lv_poiscenes_container);
        assertTrue(rowTexts(scenes).toString(), rowTexts(scenes).containsAll(java.util.Arrays.asList(
                "[交通设施]", "地铁图", "[休闲娱乐]", "烤鸭")));
        // getView builds each row afresh with no view to reuse. The first row holding 烤鸭 is
        // clicked and the loop stops, so later matches are never clicked. If no row matches, the
        // page check below fails.
        for (int i = 0; i < scenes.getAdapter().getCount(); i++) {
            android.view.View kind = PoiTestSteps.withText(scenes.getAdapter().getView(i, null, scenes), "烤鸭");
            if (kind != null) {
                kind.performClick();
                AppLauncher.settle();
                break;
            }
        }

        assertEquals(PoiListPage.class.getName(), AppLauncher.topPage());
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("大董烤鸭(东四十条店)", "四季民福烤鸭(故宫店)")));

        // a config whose first scene has no secondary kinds: it and the scenes after it still show
        com.baidu.baidumaps.common.searchkey.PoiSearchConfig config = new com.baidu.baidumaps.common.searchkey.PoiSearchConfig();
        // The config maps city key 131 to style s. That style's first scene has only a primary,
        // and its second adds one secondary kind. Once parsed, the table must show [美食] with no
        // kinds under it, then [酒店] and 饭店.
        config.parseConfig("{\"citys\":{\"131\":\"s\"},\"styles\":{\"s\":{\"scene\":["
                + "{\"primary\":{\"title\":\"美食\",\"color\":\"orange\"}},"
                + "{\"primary\":{\"title\":\"酒店\",\"color\":\"blue\"},\"secondary\":[\"饭店\"]}]}}}", "poi_default");
        ListView scenesOfConfig = new ListView(a);
        // getSceneItems is asked for the same key, 131, that parseConfig was given.
        scenesOfConfig.setAdapter(new com.baidu.baidumaps.nearby.adapter.SceneTableAdapter(a, config.getSceneItems("131"), null, 131));
        List<String> shownScenes = rowTexts(scenesOfConfig);
        assertTrue(shownScenes.toString(), shownScenes.containsAll(java.util.Arrays.asList("[美食]", "[酒店]", "饭店")));
    }

    @Test
    public void resultListPagesAndARowOpensThePlace() {
        Activity a = start();
        search(a, "美食");
        ListView list = resultList(a);
        // inList finds the first view with that id inside the list, here the label showing the
        // current page.
        assertEquals("第1页", ((TextView) inList(list, R.id.cur_page)).getText().toString());

        inList(list, R.id.BtnNextPage).performClick();
        AppLauncher.settle();

        assertEquals("第2页", ((TextView) inList(list, R.id.cur_page)).getText().toString());
        List<String> rows = rowTexts(list);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                "肯德基(王府井店)", "麦当劳(东单店)", "姚记炒肝(鼓楼店)")));
        // The first result of page 1 is gone, so the next button replaced the rows rather than
        // adding to them.
        assertTrue(rows.toString(), !rows.contains("全聚德(前门店)"));

        tapRow(list, 1);

        assertEquals(PoiPlaceDetailPage.class.getName(), AppLauncher.topPage());
    }

    @Test
    public void aRowOfTheAccurateMatchesOpensItsOwnPlace() {
        Activity a = start();
        search(a, "酒店");
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.contains("王府井希尔顿酒店") && !rows.contains("北京饭店"));

        tapRow(resultList(a), 0);

        assertEquals(PoiPlaceDetailPage.class.getName(), PoiTestSteps.page(a));
        PoiTestSteps.pageLoaded(a);
        // The opened place is the tapped row's own, uid bj15, read from the script call after
        // load.
        assertTrue(PoiTestSteps.shownUrl(a), PoiTestSteps.shownUrl(a).contains("\"uid\":\"bj15\""));

        // a line's name: the stations whose tag names it are not shown, the line's row opens the line
        a.onBackPressed();
        a.onBackPressed();
        AppLauncher.settle();
        type(a, "52路");
        tap(a, R.id.tv_searchbox_history_search);
        assertTrue(rowTexts(resultList(a)).toString(), !rowTexts(resultList(a)).contains("木樨地"));
        tapRow(resultList(a), 0);
        assertEquals(PoiLineDetailPage.class.getName(), PoiTestSteps.page(a));
    }

    @Test
    public void offersKeywordListsThePlacesWithOffersAndARowOpensItsSalePage() throws Exception {
        Activity a = start();
        search(a, "优惠");
        List<String> rows = rowTexts(resultList(a));
        // each row shows its place's first offer and how many took it
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("东来顺(王府井店)", "工作日午市八折",
                "下载人数：128", "眉州东坡(王府井店)", "满200减30")) && !rows.contains("海底捞火锅(王府井店)"));

        tapRow(resultList(a), 0);

        assertEquals(com.baidu.baidumaps.poi.page.DiscountDetailPage.class.getName(), PoiTestSteps.page(a));
        assertEquals("file:///android_asset/place/pages/sale.html", PoiTestSteps.shownUrl(a));
        PoiTestSteps.pageLoaded(a);
        // The sale page opened from a row receives the same setPlaceInfo call as the one opened
        // from the place page, with uid bj02 first.
        assertTrue(PoiTestSteps.shownUrl(a), PoiTestSteps.shownUrl(a).startsWith("javascript:setPlaceInfo('{\"uid\":\"bj02\","));
        // what the page then asks the place server for
        String offers = new String(new java.net.URL("http://client.map.example/place/v4/sale?uid=bj02").openStream()
                .readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The request above goes straight to the place server, outside the app, to check what the
        // sale page would get: a total of 2 offers, including the title that the list row shows.
        assertTrue(offers, offers.contains("\"name\":\"东来顺(王府井店)\"") && offers.contains("\"total\":2")
                && offers.contains("\"title\":\"工作日午市八折\""));
    }

    @Test
    public void oneResultOpensThePlacePageAndItsCardOnTheMap() {
        Activity a = start();
        search(a, "东来顺");

        assertEquals(PoiPlaceDetailPage.class.getName(), AppLauncher.topPage());
        WebView web = (WebView) a.findViewById(R.id.webview);
        // A single result skips the list: the place page's WebView loads the index page from the
        // app's assets.
        assertEquals("file:///android_asset/place/pages/index.html", shadowOf(web).getLastLoadedUrl());

        a.onBackPressed();
        AppLauncher.settle();

        assertEquals(PoiDetailMapPage.class.getName(), AppLauncher.topPage());
        // Back from the place page shows the place's card on the map, its title numbered as the
        // first result.
        assertEquals("1.东来顺(王府井店)",
                ((TextView) a.findViewById(R.id.tv_poidetail_itemtitle)).getText().toString());
        // installDialer runs before the tap, with the number the card should dial. Robolectric
        // only records the dial intent, so its tel URI is read back.
        PoiTestSteps.installDialer("010-65139661");
        tap(a, R.id.btn_poidetail_phone);
        assertEquals("tel:010-65139661", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardGoHereFillsTheRoutePageWithThePlace() {
        Activity a = start();
        search(a, "东来顺");
        a.onBackPressed();
        AppLauncher.settle();

        tap(a, R.id.btn_poidetail_nav);

        assertEquals(com.baidu.baidumaps.route.page.RouteSearchPage.class.getName(), PoiTestSteps.page(a));
        assertEquals("我的位置", ((TextView) a.findViewById(R.id.EditText_navsearch_start)).getText().toString());
        assertEquals("东来顺(王府井店)", ((TextView) a.findViewById(R.id.EditText_navsearch_end)).getText().toString());

        // a hotel row's 到这去
        for (int i = 0; i < 5 && a.findViewById(R.id.tv_searchbox_home_text) == null; i++) {
            // Each pass presses back once; the bound of five ends the loop even if the home search
            // box never comes back.
            a.onBackPressed();
            AppLauncher.settle();
        }
        search(a, "酒店");
        // inList returns the first route button among the rows, which belongs to the first hotel
        // listed, 如家酒店(前门店).
        inList(resultList(a), R.id.button_route_layout).performClick();
        AppLauncher.settle();
        assertEquals(com.baidu.baidumaps.route.page.RouteSearchPage.class.getName(), PoiTestSteps.page(a));
        assertEquals("如家酒店(前门店)", ((TextView) a.findViewById(R.id.EditText_navsearch_end)).getText().toString());
    }

    @Test
    public void keywordOnlyInOtherCitiesOffersTheCities() {
        Activity a = start();
        search(a, "点都德");

        AlertDialog cities = (AlertDialog) PoiTestSteps.dialog();
        // The dialog's texts are its title, then one entry per city with its result count in
        // brackets.
        assertEquals("[在下列城市找到相关, 上海市(1), 广州市(1)]",
                AppLauncher.texts(cities.getWindow().getDecorView()).toString());
        // Clicks the list item at position 1 with id 1. The place page then opens directly, and
        // back shows the chosen place's card.
        cities.getListView().performItemClick(null, 1, 1);
        AppLauncher.settle();

        assertEquals(PoiPlaceDetailPage.class.getName(), AppLauncher.topPage());
        a.onBackPressed();
        AppLauncher.settle();
        assertEquals("1.点都德(聚福楼)",
                ((TextView) a.findViewById(R.id.tv_poidetail_itemtitle)).getText().toString());
    }

    @Test
    public void emptyKeywordAndUnknownPlaceGiveTheirMessages() {
        Activity a = start();
        search(a, "  ");
        assertEquals("请输入要查询的词", ShadowToast.getTextOfLatestToast());

        type(a, "火星餐厅");
        tap(a, R.id.tv_searchbox_history_search);

        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
        // An unknown keyword leaves the search page on top, with only the no-results toast.
        assertEquals(PoiSearchPage.class.getName(), AppLauncher.topPage());
    }

    /**
     * The route server's clock is passed as epoch milliseconds in a system property set before
     * start. The two next-bus rows at the station and the six on the line depend on it, and it is
     * cleared before the line-map part.
     */
    @Test
    public void stationShowsItsLinesAndALineItsStops() {
        // the route server's clock (a station's next bus too) at 09:10 China time, while the lines run (05:00-23:00)
        System.setProperty("route.server.time", String.valueOf(
                java.time.OffsetDateTime.parse("2025-03-03T09:10+08:00").toInstant().toEpochMilli()));
        Activity a = start();
        search(a, "天安门东");
        tapRow(resultList(a), 0);

        assertEquals(BusStationDetailPage.class.getName(), AppLauncher.topPage());
        ListView lines = (ListView) a.findViewById(R.id.PassbySubwayline);
        assertTrue(rowTexts(lines).toString(), rowTexts(lines).containsAll(java.util.Arrays.asList(
                "1路", "木樨地-东单路口西", "52路", "北京西站南广场-北京站口东")));
        // each line's next bus here from its timetable
        assertTrue(rowTexts(lines).toString(), rowTexts(lines).stream().filter(t -> t.startsWith("下一班")).count() == 2);

        tapRow(lines, 2);

        assertEquals(PoiLineDetailPage.class.getName(), AppLauncher.topPage());
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("52路", "北京西站南广场", "北京站口东",
                "首末班时间:05:00~23:00")));
        List<String> stops = rowTexts((ListView) a.findViewById(R.id.PassbySubwayline));
        assertTrue(stops.toString(), stops.containsAll(java.util.Arrays.asList("天安门东", "东单路口西", "北京站口东")));
        assertTrue(stops.toString(), stops.stream().filter(t -> t.startsWith("下一班")).count() == 6);
        System.clearProperty("route.server.time");

        // the line map without a line to show goes back
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(a,
                com.baidu.baidumaps.poi.page.BusLineMapPage.class.getName());
        // Started with no line, the line map page goes back, so after settling the line page is on
        // top again.
        AppLauncher.settle();
        assertEquals(PoiLineDetailPage.class.getName(), AppLauncher.topPage());
    }

    @Test
    public void subwayStationNameOpensItsLineTable() {
        Activity a = start();
        search(a, "天安门东");
        tapRow(resultList(a), 1);
        assertEquals(BusStationDetailPage.class.getName(), PoiTestSteps.page(a));

        // Tapping the station's name opens its subway line table, with the first and last times.
        tap(a, R.id.StationName);

        assertEquals(PoiDeepDetailPage.class.getName(), PoiTestSteps.page(a));
        List<String> table = texts(a);
        assertTrue(table.toString(), table.containsAll(java.util.Arrays.asList("建国门", "05:10", "23:15")));

        // the line's page: its times and its fare, as a ride its length costs
        a.onBackPressed();
        AppLauncher.settle();
        // a station whose line has neither a first nor a last time yet: an empty table
        android.os.Bundle untimed = new android.os.Bundle();
        // A page for the untimed station is started directly, with one-entry arrays in the Bundle
        // and empty first and last times. The check after settle shows that the page opens with
        // them rather than leaving.
        untimed.putInt("poideeptype", 5);
        untimed.putIntArray("poideepcolor", new int[] {0xE4002B});
        untimed.putStringArray("poideepabbr", new String[] {"1"});
        untimed.putStringArray("poideepterminal", new String[] {"四惠东"});
        untimed.putStringArray("poideepfirst", new String[] {""});
        untimed.putStringArray("poideeplast", new String[] {""});
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(a, PoiDeepDetailPage.class.getName(), untimed);
        AppLauncher.settle();
        assertEquals(PoiDeepDetailPage.class.getName(), PoiTestSteps.page(a));
        a.onBackPressed();
        AppLauncher.settle();
        // Back on the station page, row 1 opens the line page. The fare text must match exactly,
        // its double space included.
        tapRow((ListView) a.findViewById(R.id.PassbySubwayline), 1);
        assertEquals(PoiLineDetailPage.class.getName(), PoiTestSteps.page(a));
        assertTrue(texts(a).toString(), texts(a).containsAll(java.util.Arrays.asList("首末班时间:05:10~23:15",
                "票价：  3.00元 |月票信息：允许月票")));
    }

    @Test
    public void anotherAppsGeoQueryIsSearched() {
        // An ACTION_VIEW geo URI at 0,0 carries no place, only the URL-encoded q keyword, which
        // the app searches as if it had been typed.
        Activity a = start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("geo:0,0?q=%E7%83%A4%E9%B8%AD")));

        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("大董烤鸭(东四十条店)", "四季民福烤鸭(故宫店)")));
    }

    @Test
    public void anotherAppsSearchInANamedRegionFindsItThere() {
        Activity a = start(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("baidumap://map/place/search?query=%E6%97%A9%E8%8C%B6&region=%E5%B9%BF%E5%B7%9E")));
        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        List<String> rows = rowTexts(resultList(a));
        // The region parameter narrows the results: 点都德(来福士店) matches the keyword but must not be
        // listed.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("陶陶居(上下九店)", "点都德(聚福楼)"))
                && !rows.contains("点都德(来福士店)"));

        // a line search in another region, handed to the running app
        AppLauncher.controller.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("bdapp://map/line?region=%E4%B8%8A%E6%B5%B7&name=%E5%9C%B0%E9%93%81")));
        // controller.newIntent delivers the intent to the running activity through onNewIntent.
        // The list then shows the other region's line results, with a row offering all four.
        AppLauncher.settle();
        rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("地铁2号线", "显示全部4个结果")) && !rows.contains("地铁1号线"));
    }

    @Test
    public void reSearchAfterAMapPlaceFindsTheKeywordInTheMovedView() {
        Activity a = start();
        search(a, "美食");
        tap(a, R.id.tv_topbar_right_map);
        assertEquals(PoiDetailMapPage.class.getName(), PoiTestSteps.page(a));
        // The map button switches the results to the map page, which shows the first result's
        // numbered title.
        assertTrue(texts(a).toString(), texts(a).contains("1.全聚德(前门店)"));
        PoiTestSteps.showMap();

        // a place of the map itself (its page opens, back to its card on the map), then the map moved to 鼓楼
        PoiTestSteps.tapMap(116.40396, 39.91512);
        // tapMap takes longitude then latitude.
        assertEquals(PoiPlaceDetailPage.class.getName(), PoiTestSteps.page(a));
        a.onBackPressed();
        AppLauncher.settle();
        PoiTestSteps.dragMapTo(116.403, 39.947);
        android.view.View again = a.findViewById(R.id.map_search);
        assertEquals(android.view.View.VISIBLE, again.getVisibility());
        again.performClick();
        AppLauncher.settle();

        assertEquals(PoiDetailMapPage.class.getName(), PoiTestSteps.page(a));
        assertTrue(texts(a).toString(), texts(a).contains("1.庆丰包子铺(鼓楼店)"));

        // the stack was cleared before the new results opened, and is again by the clear-map
        // button: back does not return to the pages below, it leaves the app
        assertEquals(java.util.Arrays.asList("PoiDetailMapPage"), taskPages(a));
        // taskPages lists the page stack's simple class names, so a single entry proves the
        // earlier pages were dropped, not just covered.
        tap(a, R.id.map_clear);
        assertEquals(java.util.Arrays.asList("MapFramePage"), taskPages(a));
        assertEquals(com.baidu.baidumaps.base.MapFramePage.class.getName(), PoiTestSteps.page(a));
        a.onBackPressed();
        AppLauncher.settle();
        // With MapFramePage as the only page, back finishes the activity.
        assertTrue(a.isFinishing());
    }

    /**
     * The cast requires the activity to be the framework's BaseTask; the names come in the order
     * that getPageStack iterates.
     */
    private static List<String> taskPages(Activity a) {
        List<String> pages = new java.util.ArrayList<String>();
        for (Object page : ((com.baidu.mapframework.app.fpstack.BaseTask) a).getPageStack()) {
            pages.add(page.getClass().getSimpleName());
        }
        return pages;
    }

    @Test
    public void resultsOnTheMapCloseUpOfferTheArViewWithAnOrientationSensor() {
        // The orientation sensor is added to Robolectric's sensor manager before start, so it is
        // already present when the app starts.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION));
        Activity a = start();
        search(a, "王府井");
        tap(a, R.id.tv_topbar_right_map);
        PoiTestSteps.showMap();
        android.view.View ar = a.findViewById(R.id.map_ar);

        // Zooms in up to 16 times while the map level is below 16, checking before each tap that
        // the AR button is still hidden. For example, a start at level 13 takes three taps. A
        // level still below 16 after 16 taps makes the visibility check below fail.
        for (int i = 0; i < 16 && com.baidu.mapframework.common.mapview.MapViewManager.getInstance().getMapView()
                .getMapStatus().level < 16; i++) {
            assertEquals(android.view.View.GONE, ar.getVisibility());
            tap(a, R.id.zoom_in);
        }

        assertEquals(android.view.View.VISIBLE, ar.getVisibility());
        ar.performClick();
        // The click starts the AR activity, which Robolectric records as the next started intent.
        assertEquals(com.baidu.baidumaps.ar.ARTask.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cardNearbySearchesAroundThePlace() {
        Activity a = start();
        search(a, "北京饭店");
        a.onBackPressed();
        AppLauncher.settle();

        tap(a, R.id.btn_poidetail_nearby);
        // The card's nearby button opens the nearby page. Its own search box takes the keyword,
        // and the results come back as the list page.
        assertEquals(com.baidu.baidumaps.nearby.NearbyPage.class.getName(), PoiTestSteps.page(a));
        tap(a, R.id.text_searchbox_search);
        type(a, "烤鸭");
        tap(a, R.id.tv_searchbox_history_search);

        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        List<String> rows = rowTexts(resultList(a));
        // The order check also fails when either name is missing, since indexOf then gives -1.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("四季民福烤鸭(故宫店)", "900米"))
                && rows.indexOf("四季民福烤鸭(故宫店)") < rows.indexOf("大董烤鸭(东四十条店)"));
    }

    @Test
    public void categoryFilterSearchesTheChosenKind() {
        Activity a = start();
        search(a, "美食");
        tap(a, R.id.spinner_type);
        // typeMenu walks the window's view tree to find the menu; the menu's first two children
        // are the group list and the kind list.
        com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu menu = typeMenu(a.getWindow().getDecorView());
        ListView groups = (ListView) menu.getChildAt(0);
        ListView kinds = (ListView) menu.getChildAt(1);

        // Items are clicked with a row built by getView, group 1 first and then kind 0. settle
        // after each click lets the page update before the next step.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        AppLauncher.settle();
        kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
        AppLauncher.settle();

        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.contains("护国寺小吃") && !rows.contains("全聚德(前门店)"));

        ((android.view.View) inList(resultList(a), R.id.showHiddenText).getParent()).performClick();
        AppLauncher.settle();

        // The click above goes to the parent of the showHiddenText view. Afterwards more rows of
        // the chosen kind are listed, still without the unfiltered result.
        rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("护国寺小吃", "庆丰包子铺(鼓楼店)", "姚记炒肝(鼓楼店)")));
        assertTrue(rows.toString(), !rows.contains("全聚德(前门店)"));
    }

    /**
     * Depth-first search that returns the first menu found in child order, or null when there is
     * none. The caller does not check for null, so a missing menu fails at its getChildAt call.
     */
    private static com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu typeMenu(android.view.View root) {
        if (root instanceof com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu) {
            return (com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                com.baidu.baidumaps.poi.widget.PoilistTypeSelectMenu m = typeMenu(g.getChildAt(i));
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
