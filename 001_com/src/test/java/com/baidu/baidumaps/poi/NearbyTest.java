/*
 * Robolectric tests of the nearby hub and the pages it leads to. locate supplies a location fix,
 * and taps on category grid items, hot items or scene rows open result lists, whose row texts are
 * checked for contents, order, hidden matches, group-buy deals and distance filtering. Other tests
 * cover a place's own nearby categories, the my-location bar and its detail tabs, and the hub's
 * subway, top-list and tour entries. The helpers tapCategory, tapInList and tapHot find an item by
 * index or text, click it and call AppLauncher.settle before the test reads the page. The @After
 * hook ends the process after every test.
 */
package com.baidu.baidumaps.poi;

import android.app.Activity;
import android.widget.GridView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.poi.page.PoiListPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.baidu.baidumaps.poi.PoiTestSteps.locate;
import static com.baidu.baidumaps.poi.PoiTestSteps.resultList;
import static com.baidu.baidumaps.poi.PoiTestSteps.rowTexts;
import static com.baidu.baidumaps.poi.PoiTestSteps.start;
import static com.baidu.baidumaps.poi.PoiTestSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The nearby hub: categories searched around my location. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    private static void tapCategory(Activity a, int index) {
        GridView grid = (GridView) a.findViewById(R.id.grid_content);
        // performItemClick fires the grid's OnItemClickListener, not the item view's own click
        // handler; the index is passed as both position and id, and the item view is built fresh
        // from the adapter.
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        AppLauncher.settle();
    }

    @Test
    public void categoryIsSearchedAroundMyLocationWithOtherMatchesHidden() {
        Activity a = start();
        locate(39.914, 116.414);
        tap(a, R.id.nearby);
        assertEquals(NearbyPage.class.getName(), PoiTestSteps.page(a));

        // Category 1 opens a result list; the checks that follow need a distance label in the rows
        // and a set order between two of the places.
        tapCategory(a, 1);

        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("王府井希尔顿酒店", "540米", "如家酒店(前门店)"))
                && rows.indexOf("王府井希尔顿酒店") < rows.indexOf("如家酒店(前门店)"));
        // Two places that match the category are left out of the first list.
        assertTrue(rows.toString(), !rows.contains("北京饭店") && !rows.contains("锦江饭店"));

        ((android.view.View) PoiTestSteps.inList(resultList(a), R.id.showHiddenText).getParent()).performClick();
        AppLauncher.settle();

        // the hidden match follows the accurate ones
        rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.indexOf("北京饭店") > rows.indexOf("如家酒店(前门店)")
                && rows.indexOf("王府井希尔顿酒店") < rows.indexOf("如家酒店(前门店)"));
    }

    @Test
    public void groupBuyButtonListsTheDealsAroundMeAndARowOpensTheGroupBuyPage() {
        Activity a = start();
        locate(39.914, 116.414);
        // the discount check counts the offers around the fix: a red point on 附近, 2 group-buys on 团购
        assertTrue(a.findViewById(R.id.redpoint_img).isShown());
        tap(a, R.id.nearby);
        GridView grid = (GridView) a.findViewById(R.id.grid_content);
        // Grid item 7 is the group-buy category that is tapped below, and its extra holds the
        // offer count as text.
        assertEquals("2", ((com.baidu.baidumaps.nearby.adapter.NearbyGridAdapter) grid.getAdapter()).getGridItem(7).extra);
        // no pictures off Wi-Fi: the phone is on mobile data, its Wi-Fi radio on but not connected
        com.baidu.mapframework.common.prefs.AppPrefs.getInstance().setPoiListShowImageWithoutWifi(2);

        tapCategory(a, 7);

        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        List<String> rows = rowTexts(resultList(a));
        // each row shows its place's first deal: price, regular price, bought
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("东来顺(王府井店)", "双人涮肉套餐", "￥168", "￥238",
                "已1520人购买", "海底捞火锅(王府井店)")) && !rows.contains("眉州东坡(王府井店)"));
        assertEquals(android.view.View.GONE, PoiTestSteps.inList(resultList(a), R.id.ImageContainer).getVisibility());

        PoiTestSteps.tapRow(resultList(a), 0);

        assertEquals(com.baidu.baidumaps.poi.page.GrouponDetailPage.class.getName(), PoiTestSteps.page(a));
        // The detail page first loads the local asset page; after pageLoaded, the shown URL is a
        // javascript: call that passes the place's info as JSON, starting with uid bj02.
        assertEquals("file:///android_asset/place/pages/groupon.html", PoiTestSteps.shownUrl(a));
        PoiTestSteps.pageLoaded(a);
        assertTrue(PoiTestSteps.shownUrl(a), PoiTestSteps.shownUrl(a).startsWith("javascript:setPlaceInfo('{\"uid\":\"bj02\","));
    }

    @Test
    public void withoutALocationTheCategoryIsNotSearched() {
        Activity a = start();
        tap(a, R.id.nearby);

        tapCategory(a, 0);

        // Without a locate call, category 0 only shows a toast and the hub stays on top.
        assertEquals("暂时无法获取您的位置", ShadowToast.getTextOfLatestToast());
        assertEquals(NearbyPage.class.getName(), PoiTestSteps.page(a));
    }

    @Test
    public void distanceFilterKeepsThePlacesWithinIt() {
        Activity a = start();
        locate(39.914, 116.414);
        tap(a, R.id.nearby);
        tapCategory(a, 0);
        List<String> rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.contains("麦当劳(东单店)"));

        tap(a, R.id.spinner_distance);
        // The "500米" option is looked up by its text from the window's decor view, not from the
        // result list.
        android.view.View option = PoiTestSteps.withText(a.getWindow().getDecorView(), "500米");
        option.performClick();
        AppLauncher.settle();

        rows = rowTexts(resultList(a));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("东来顺(王府井店)", "250米", "海底捞火锅(王府井店)")));
        // A place that was in the list before the filter must be gone after it.
        assertTrue(rows.toString(), !rows.contains("麦当劳(东单店)"));
    }

    /**
     * Scans the adapter's rows in order, building each one with no convertView, and clicks the
     * first view whose text matches. ListView.getAdapter returns the header-wrapping adapter when
     * there are headers, so header rows are scanned too. If no row matches, it throws an
     * AssertionError that lists every row text.
     */
    private static void tapInList(android.widget.ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View v = PoiTestSteps.withText(list.getAdapter().getView(i, null, list), text);
            if (v != null) {
                v.performClick();
                AppLauncher.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rowTexts(list));
    }

    @Test
    public void aPlacesMoreCategoriesAreTheDownloadedOnesAndATapSearchesAroundIt() {
        Activity a = start();
        PoiTestSteps.search(a, "北京饭店");
        a.onBackPressed();
        AppLauncher.settle();
        // The nearby button on the place's page opens the hub for that place; this test never
        // calls locate.
        tap(a, R.id.btn_poidetail_nearby);

        assertEquals(NearbyPage.class.getName(), PoiTestSteps.page(a));
        android.widget.ListView scenes = (android.widget.ListView) a.findViewById(R.id.lv_nearbyscenes_container);
        List<String> rows = rowTexts(scenes);
        // The scene list mixes bracketed group headers with the category names under them.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("[交通设施]", "地铁站", "[休闲娱乐]", "高等院校", "烤鸭")));

        tapInList(scenes, "地铁站");

        assertEquals(PoiListPage.class.getName(), PoiTestSteps.page(a));
        rows = rowTexts(resultList(a));
        // The subway category lists stations only, and none of the restaurants from the food
        // results.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("天安门东站", "王府井站")) && !rows.contains("东来顺(王府井店)"));
    }

    @Test
    public void locationButtonShowsMyPlaceAndItsPageGivesTheAddress() {
        Activity a = start();
        locate(39.914, 116.414);
        // the map touched (it no longer follows me), then the location button
        android.view.View layer = (android.view.View) a.findViewById(R.id.zoom_in).getParent().getParent();
        long t = android.os.SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 150, 150, 0));
        layer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 150, 150, 0));
        AppLauncher.settle();
        tap(a, R.id.location);

        android.view.View bar = a.findViewById(R.id.mylocationbar);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        // Clicking the bar's content opens the detail page for my location.
        bar.findViewById(R.id.rl_content).performClick();
        AppLauncher.settle();

        assertEquals(com.baidu.baidumaps.mylocation.page.MyLocationDetailPage.class.getName(), PoiTestSteps.page(a));
        assertTrue(PoiTestSteps.texts(a).toString(), PoiTestSteps.texts(a).contains("北京市东城区东长安街33号"));
        // its tabs: the places of each kind around me, nearest first
        android.widget.ListView nearby = (android.widget.ListView) a.findViewById(R.id.lvPoiList);
        List<String> rows = rowTexts(nearby);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("东来顺(王府井店)", "256米", "南门涮肉(天坛店)"))
                && rows.indexOf("东来顺(王府井店)") < rows.indexOf("南门涮肉(天坛店)") && !rows.contains("北京饭店"));
        // The tabs refill the same list view, so the nearby reference stays valid and only the
        // rows are read again.
        tap(a, R.id.btn_hotel);
        rows = rowTexts(nearby);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("北京饭店", "171米", "王府井希尔顿酒店"))
                && !rows.contains("东来顺(王府井店)") && !rows.contains("锦江饭店"));
        tap(a, R.id.btn_traffic);
        assertTrue(rowTexts(nearby).toString(), rowTexts(nearby).containsAll(Arrays.asList("王府井", "王府井站", "341米")));

        // opened without arguments (at my location), its top-bar back and the back key leave it
        String detail = com.baidu.baidumaps.mylocation.page.MyLocationDetailPage.class.getName();
        // The page is started with no arguments; the two exits checked below are the top-bar back
        // button and the back key.
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(a, detail);
        AppLauncher.settle();
        assertEquals(detail, PoiTestSteps.page(a));
        tap(a, R.id.iv_topbar_left_back);
        assertTrue(!detail.equals(PoiTestSteps.page(a)));
        // The page is opened again, because the top-bar back has already left it.
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(a, detail);
        AppLauncher.settle();
        a.onBackPressed();
        AppLauncher.settle();
        assertTrue(!detail.equals(PoiTestSteps.page(a)));
    }

    /** Taps the hot item with the text on whichever page of the hub's grid it lies. */
    private static void tapHot(Activity a, String text) {
        // Walks the pages that are children of the pager, each with its own grid_content, and
        // scans their items by text; the first match gets an item click and a settle. If no page
        // holds the text, it throws.
        android.view.ViewGroup pager = (android.view.ViewGroup) a.findViewById(R.id.nearby_viewpager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.grid_content);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                android.view.View item = grid.getAdapter().getView(i, null, grid);
                if (PoiTestSteps.withText(item, text) != null) {
                    grid.performItemClick(item, i, i);
                    AppLauncher.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no hot item " + text);
    }

    @Test
    public void hubOpensTheSubwayMapTheTopListsAndTheTours() {
        Activity a = start();
        locate(31.236, 121.48);
        // the city of the fix, as the first fix of a new process stores it (this process knows a city from before)
        com.baidu.mapframework.common.prefs.AppPrefs.getInstance().setLastLocCityId(289);
        tap(a, R.id.nearby);
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.nearby_viewpager)).setCurrentItem(1);
        AppLauncher.settle();

        tapHot(a, "地铁图");
        // The subway map is a separate activity, so it is read from the started activities
        // Robolectric recorded, not from the page stack.
        android.content.Intent subway = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.baidu.baidumaps.subway.SubwayTask.class.getName(), subway.getComponent().getClassName());
        assertEquals(289, subway.getBundleExtra("com.baidu.BaiduMap.SEARCH_BUNDLE").getInt("CityId"));

        tapHot(a, "榜单推荐");
        assertEquals(com.baidu.baidumaps.ugc.usercenter.page.ListRecommendPage.class.getName(), PoiTestSteps.page(a));
        // Going back returns to the hub, so the next step can use its scene list.
        a.onBackPressed();
        AppLauncher.settle();

        android.widget.ListView scenes = (android.widget.ListView) a.findViewById(R.id.lv_nearbyscenes_container);
        // the fifth row (below the hot items' header), the tours: its primary button
        scenes.getAdapter().getView(scenes.getHeaderViewsCount() + 4, null, scenes).findViewById(R.id.scene_primary_button).performClick();
        AppLauncher.settle();
        assertEquals(com.baidu.baidumaps.tour.FeatureRecommendPage.class.getName(), PoiTestSteps.page(a));
        a.onBackPressed();
        AppLauncher.settle();

        // Tapping a scene row by its text opens the recommendation detail page, unlike the primary
        // button above, which opens the feature page.
        tapInList(scenes, "著名景点");
        assertEquals(com.baidu.baidumaps.tour.RecommendDetailPage.class.getName(), PoiTestSteps.page(a));
    }
}
