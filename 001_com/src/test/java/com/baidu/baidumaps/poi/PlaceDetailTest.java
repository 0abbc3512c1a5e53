/*
 * Robolectric tests of the place page and the pages its links lead to. Each test starts the app
 * through PoiTestSteps and searches a name with a single result, so the place page opens. It then
 * passes a bdapi link straight to the page WebView's client with follow, and checks the
 * framework's top page and the URL that page shows. Some checks look past the UI: the statistics
 * log file is found by reflection, and the script call the page receives once loaded is read back.
 * AppLauncher.endProcess runs after each test.
 */
package com.baidu.baidumaps.poi;

import android.app.Activity;
import android.webkit.WebView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.poi.page.PlaceDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiErrorReportPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.baidu.baidumaps.poi.PoiTestSteps.page;
import static com.baidu.baidumaps.poi.PoiTestSteps.resultList;
import static com.baidu.baidumaps.poi.PoiTestSteps.rowTexts;
import static com.baidu.baidumaps.poi.PoiTestSteps.search;
import static com.baidu.baidumaps.poi.PoiTestSteps.shownUrl;
import static com.baidu.baidumaps.poi.PoiTestSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place's web page: its links open the deep pages, the error report and a nearby search. */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    /**
     * JUnit runs this after every test, passed or failed, so each test starts only after
     * AppLauncher has ended the previous process.
     */
    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** The place page's link, as the page sends it when the user taps it. */
    private static WebView follow(Activity a, String link) {
        // findViewById searches the activity's current layout, so the link goes to whichever
        // page's WebView is shown now. The client's return value is ignored, and settle runs
        // before returning so callers can check page(a) at once.
        WebView web = (WebView) a.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        AppLauncher.settle();
        return web;
    }

    @Test
    public void placeLinksOpenTheCommentsPageAndTheErrorReport() throws Exception {
        Activity a = start();
        search(a, "东来顺");
        assertEquals(PoiPlaceDetailPage.class.getName(), page(a));
        // the page's log statistic goes to the log under its act
        follow(a, "bdapi://WebLogStat?type=offline&act=place_comment_click&src=index");
        // (the log of the statistics engine this process writes to)
        Object stats = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(
                com.baidu.platform.comapi.statistics.StatisticsManager.getInstance(), "engine"), "engine");
        // The file is reached through two fields both named engine and then one named log, all
        // read with ReflectionHelpers. Renaming any of them makes this test fail when it runs, not
        // when it compiles.
        java.io.File file = org.robolectric.util.ReflectionHelpers.getField(stats, "log");
        String log = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(log, log.contains("\tplace_comment_click\t"));
        // a prompt whose text is not URL-encoded is left to the WebView
        WebView place = PoiTestSteps.shownWebView(a);
        // onJsPrompt returning false means the client did not handle the prompt. In "100%" the
        // percent sign has no two hex digits after it, so the text cannot be URL-decoded.
        assertTrue(!shadowOf(place).getWebChromeClient().onJsPrompt(place, "", "100%", "", null));

        follow(a, "bdapi://newwindow?page=/pages/comment.html&uid=bj02");

        assertEquals(PlaceDeepDetailPage.class.getName(), page(a));
        // The link's page parameter is a path, so the deep page resolves it under the place folder
        // of the app's assets.
        assertEquals("file:///android_asset/place/pages/comment.html", shownUrl(a));
        WebView deep = PoiTestSteps.shownWebView(a);
        assertTrue(!shadowOf(deep).getWebChromeClient().onJsPrompt(deep, "", "100%", "", null));
        a.onBackPressed();
        AppLauncher.settle();
        // the link's values reach the page's script with their quotes
        follow(a, "bdapi://newwindow?page=/pages/photo.html&uid=bj02&name=Joe%27s%20%22Grill%22");
        // Once the page has loaded, the shown URL is the script call that hands the place to the
        // page. Traced through, the link's encoded quotes reach the URL as Joe\'s \\"Grill\\". The
        // single quote is escaped for the single-quoted script string, and each double quote is
        // escaped for JSON, with that backslash escaped again for the script string.
        PoiTestSteps.pageLoaded(a);
        assertTrue(shownUrl(a), shownUrl(a).contains(",\"name\":\"Joe\\'s \\\\\"Grill\\\\\"\""));

        a.onBackPressed();
        AppLauncher.settle();
        // The link names no place, yet the report address carries uid=bj02, the uid of the place
        // page the link was followed from.
        follow(a, "bdapi://poi_correction");

        assertEquals(PoiErrorReportPage.class.getName(), page(a));
        assertTrue(shownUrl(a), shownUrl(a).startsWith("http://client.map.example/correction/poi?uid=bj02"));
        // another page over the report, then back: the report is shown again
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(a,
                com.baidu.baidumaps.poi.page.PoiSearchPage.class.getName());
        // startPage pushes a search page over the report, and back pops it again; the report must
        // still show the address it had before.
        AppLauncher.settle();
        a.onBackPressed();
        AppLauncher.settle();
        assertEquals(PoiErrorReportPage.class.getName(), page(a));
        assertTrue(shownUrl(a), shownUrl(a).startsWith("http://client.map.example/correction/poi?uid=bj02"));
    }

    @Test
    public void placeWithOffersLinksToItsSaleAndGroupBuyPages() throws Exception {
        Activity a = start();
        search(a, "东来顺");
        PoiTestSteps.pageLoaded(a);
        assertTrue(shownUrl(a), shownUrl(a).contains("\"premium\":\"1\",\"groupon\":\"1\""));
        // URLEncoder with UTF-8 percent-escapes every byte of the Chinese name and its
        // parentheses, so the name cannot break the link's query.
        String place = "uid=bj02&name=" + java.net.URLEncoder.encode("东来顺(王府井店)", "UTF-8");

        follow(a, "bdapi://newwindow?page=/pages/sale.html&" + place);

        assertEquals(com.baidu.baidumaps.poi.page.DiscountDetailPage.class.getName(), page(a));
        assertEquals("file:///android_asset/place/pages/sale.html", shownUrl(a));
        assertTrue(PoiTestSteps.texts(a).toString(), PoiTestSteps.texts(a).contains("优惠详情"));

        a.onBackPressed();
        AppLauncher.settle();
        follow(a, "bdapi://newwindow?page=/pages/groupon.html&" + place);

        assertEquals(com.baidu.baidumaps.poi.page.GrouponDetailPage.class.getName(), page(a));
        assertEquals("file:///android_asset/place/pages/groupon.html", shownUrl(a));
        PoiTestSteps.pageLoaded(a);
        assertTrue(shownUrl(a), shownUrl(a).startsWith("javascript:setPlaceInfo('{\"uid\":\"bj02\",")
                && shownUrl(a).contains("\"name\":\"东来顺"));
    }

    @Test
    public void placeServerPagesLoadOverHttps() {
        Activity a = start();
        search(a, "东来顺");

        follow(a, "bdapi://newwindow?page=http://client.map.example/place/v4/comment.html&uid=bj02");
        assertEquals(PlaceDeepDetailPage.class.getName(), page(a));
        // The link's page is an http address on the place server; the deep page loads it with
        // https and keeps the host and path unchanged.
        assertEquals("https://client.map.example/place/v4/comment.html", shownUrl(a));

        a.onBackPressed();
        AppLauncher.settle();
        // After back, refresh on the place page leaves it showing the server's place directory
        // over https, rather than the asset index it first loaded.
        follow(a, "bdapi://refresh");
        assertEquals("https://client.map.example/place/v4/", shownUrl(a));
    }

    /**
     * The clearCache call reaches the page factory by class name and through getInstance, both by
     * reflection, so those names must stay exactly as written.
     */
    @Test
    public void correctionButtonReportsTheAddressAndThePhone() throws Exception {
        // a new process has no pages cached by an earlier one
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(org.robolectric.util.ReflectionHelpers.callStaticMethod(
                Class.forName("com.baidu.mapframework.app.fpstack.PageFactoryImpl"), "getInstance"), "clearCache");
        Activity a = start();
        search(a, "东来顺");

        PoiTestSteps.tap(a, R.id.btn_poidetail_place_correct);

        assertEquals(PoiErrorReportPage.class.getName(), page(a));
        PoiTestSteps.pageLoaded(a);
        assertTrue(shownUrl(a), shownUrl(a).contains("\"poiaddress\":\"东城区王府井大街198号\",\"poitel\":\"010-65139661\""));
    }

    @Test
    public void nearbyLinkSearchesAroundThePlace() {
        Activity a = start();
        search(a, "北京饭店");

        follow(a, "bdapi://nearbysearch?wd=%E7%83%A4%E9%B8%AD");

        assertEquals(PoiListPage.class.getName(), page(a));
        List<String> rows = rowTexts(resultList(a));
        // indexOf gives -1 for a missing name, so the order check also fails when 大董烤鸭(东四十条店) is
        // absent: no index of the first name is below -1.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("四季民福烤鸭(故宫店)", "900米"))
                && rows.indexOf("四季民福烤鸭(故宫店)") < rows.indexOf("大董烤鸭(东四十条店)"));
    }

    @Test
    public void commentNeedsASignedInUser() {
        Activity a = start();
        search(a, "东来顺");

        PoiTestSteps.tap(a, R.id.btn_poidetail_place_comment);
        assertTrue(PoiTestSteps.texts(a).toString(), PoiTestSteps.texts(a).containsAll(
                java.util.Arrays.asList("东来顺(王府井店)", "满意", "一般", "不满意")));
        ((android.widget.EditText) a.findViewById(R.id.add_comment_et)).setText("涮肉不错");
        PoiTestSteps.tap(a, R.id.confirm_container);

        // Robolectric records the sign-in intent instead of starting it, so the test checks its
        // class name and then plays the return by hand.
        assertEquals(com.baidu.sapi2.ui.LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back from the sign-in screen without signing in: the panel is shown again with the text.
        AppLauncher.controller.pause().resume();
        AppLauncher.settle();
        assertEquals("涮肉不错", ((android.widget.EditText) a.findViewById(R.id.add_comment_et)).getText().toString());
        a.onBackPressed();
        AppLauncher.settle();
        assertEquals(PoiPlaceDetailPage.class.getName(), page(a));
        assertTrue(!a.findViewById(R.id.add_comment_et).isShown());
    }

    @Test
    public void signedInCommentIsKeptAndTheSameTextAgainIsRefused() {
        Activity a = start();
        search(a, "东来顺");
        PoiTestSteps.tap(a, R.id.btn_poidetail_place_comment);
        ((android.widget.EditText) a.findViewById(R.id.add_comment_et)).setText("羊肉很嫩");
        PoiTestSteps.tap(a, R.id.confirm_container);

        // Asked to sign in: the account screen signs in, and back on the place the comment is sent.
        AppLauncher.controller.pause().stop();
        // The place activity is paused and stopped first, as Android does while the sign-in screen
        // covers it. The sign-in activity is built from the exact intent the app sent, so that
        // intent's extras reach it.
        org.robolectric.android.controller.ActivityController<com.baidu.sapi2.ui.LoginActivity> login =
                org.robolectric.Robolectric.buildActivity(com.baidu.sapi2.ui.LoginActivity.class,
                        shadowOf(a).getNextStartedActivity()).setup();
        // The form is the first child of the content view, with the name field at index 0 and the
        // button at index 1. Any change to the order of the sign-in layout breaks these lookups.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) login.get()
                .findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(0)).setText("alice");
        form.getChildAt(1).performClick();
        login.pause().stop().destroy();
        // The sign-in activity is destroyed before the place activity is restarted and resumed, as
        // when a covering screen finishes. The success toast shows that the comment was sent on
        // that return.
        AppLauncher.controller.restart().resume();
        AppLauncher.settle();
        assertEquals(a.getString(R.string.sumbit_sucessfull_des), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        PoiTestSteps.tap(a, R.id.btn_poidetail_place_comment);
        ((android.widget.EditText) a.findViewById(R.id.add_comment_et)).setText("羊肉很嫩");
        PoiTestSteps.tap(a, R.id.confirm_container);
        assertEquals(a.getString(R.string.samecomment_fail_des), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a pay too large to be a number is not sent, and the user is told
        PoiTestSteps.tap(a, R.id.btn_poidetail_place_comment);
        ((android.widget.EditText) a.findViewById(R.id.add_comment_et)).setText("锅底很香");
        ((android.widget.EditText) a.findViewById(R.id.avgpay_input_et)).setText("99999999999");
        // The pay value has eleven digits, more than the ten of Integer.MAX_VALUE (2147483647).
        // The toast expected here is the general failure one, not the duplicate one.
        PoiTestSteps.tap(a, R.id.confirm_container);
        assertEquals(a.getString(R.string.sumbit_fail_des), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
