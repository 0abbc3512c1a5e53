/*
 * Drives the app through intents from outside (view URIs, shortcut extras and content URIs) and
 * checks the results: which page ends on top, the arguments it received, the page history and the
 * latest toast. Each test either starts a fresh process with open or hands an intent to the
 * running activity with send. Both return the arguments of the fragment in the page container,
 * read through the shared activity field, so send needs an earlier open or launch in the same
 * test. Short links are created by keep, which posts a long URL to the short-link host and uses
 * the code it answers. The nested Contacts provider serves the postal-address rows that contacts
 * content URIs read.
 */
package com.baidu.baidumaps.launcher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMapPage;
import com.baidu.components.street.page.StreetscapePage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intents another app, the home screen or a notification sends to the app, through its start. */
@RunWith(RobolectricTestRunner.class)
public class EntryIntentTest {

    /**
     * JUnit makes a new test instance per test method, so this starts null in each test. It is set
     * by open or by a direct launch; open checks it to tell whether this test already started a
     * process, and send and pageArguments read the page container through it.
     */
    private MapsActivity activity;

    @After
    public void endProcess() {
        // Also covers tests that launched directly without open, whose process open never ended.
        AppLauncher.endProcess();
    }

    /** The app is started by the intent, as the start command delivers it: a new process, the last one ended. */
    private Bundle open(Intent intent) {
        // Only a process this test started is ended here; the first open in a test relies on the
        // @After of the previous test.
        if (activity != null) {
            AppLauncher.endProcess();
        }
        // Clearing toasts before the start means getTextOfLatestToast reports only this start's
        // toasts, and null when it shows none, as the bare API address case expects.
        ShadowToast.reset();
        // A start that ended in any other activity would fail here with ClassCastException.
        activity = (MapsActivity) AppLauncher.launch(intent);
        return pageArguments();
    }

    private Bundle open(String uri) {
        // An ACTION_VIEW intent with only the parsed URI and no extras, the form a browser or
        // another app sends.
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The running app gets the intent (a notification's or shortcut's tap). */
    private Bundle send(Intent intent) {
        ShadowToast.reset();
        // Delivers the intent to the existing activity through the launcher's controller, without
        // a new process. The arguments are read only after settle returns.
        AppLauncher.controller.newIntent(intent);
        AppLauncher.settle();
        return pageArguments();
    }

    private Bundle pageArguments() {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        // Null when the container holds no fragment, so callers that chain getString on the result
        // would throw NullPointerException.
        return page == null ? null : page.getArguments();
    }

    /** The device gets a location fix. */
    private static void fix() {
        // Always the same fix, at latitude 39.915 and longitude 116.404; commands that wait for a
        // location go on once it has been handed over.
        AppLauncher.handPosition(39.915, 116.404);
    }

    private static void locationOn() {
        // Granting fine location and enabling the network provider together give the app a
        // location source. Tests that wait for a fix call this first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static List<String> history() {
        List<String> pages = new ArrayList<String>();
        for (HistoryRecord record : TaskManagers.get().getHistory()) {
            // Keeps only the simple class name: for a name ending in ".NearbyPage" the text after
            // the last dot is "NearbyPage". A name with no dot stays whole, because lastIndexOf
            // gives -1 and substring(0) is the full string.
            pages.add(record.pageName.substring(record.pageName.lastIndexOf('.') + 1));
        }
        return pages;
    }

    @Test
    public void shortLinksOpenTheRouteShareOrStreetViewTheyLinkTo() {
        // A short code the server already holds resolves to a route search, and its sn argument
        // carries the start in the route page's $$-separated form.
        Bundle route = open("http://j.map.baidu.com/Rk3tq");
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        assertTrue(route.getBoolean("j_map_route"));
        assertEquals("1$$$$12947444,4846474$$西单$$", route.getString("sn"));
        // a route link naming its city, a strategy in words and a simple search without its words
        route = open("http://j.map.baidu.com/" + keep("http://map.example/mobile/?qt=nav&sn=1$$$$12947444,4846474$$"
                + "%E8%A5%BF%E5%8D%95$$&en=1$$$$12960334,4849694$$%E7%8E%8B%E5%BA%9C%E4%BA%95$$&sms=bt&sy=fast&s=s"
                + "&c=%E5%8C%97%E4%BA%AC"));
        // The percent-encoded start name in the kept long URL arrives decoded in sn, matching the
        // route link above.
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        assertEquals("1$$$$12947444,4846474$$西单$$", route.getString("sn"));

        // A resolved link carrying an aid opens the location-share map page with that aid as its
        // argument.
        assertEquals("774411", open("http://j.map.baidu.com/Zp8Lm").getString("aid"));
        assertEquals(SharelocationMapPage.class.getName(), AppLauncher.topPage());

        // a link the server does not know
        open("http://j.map.baidu.com/nothere");
        // An unknown code still ends on the map page, with the parse error toast rather than a
        // crash.
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(activity.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());

        // a shared point: the link names the share, which the server keeps with the point
        String share = keep("http://map.example/mobile/?qt=rgc&x=13522390&y=3662707&name=%E4%BA%BA%E6%B0%91%E5%B9%BF%E5%9C%BA"
                + "&address=%E4%B8%8A%E6%B5%B7%E5%B8%82%E9%BB%84%E6%B5%A6%E5%8C%BA");
        // Two levels of codes: the outer short code resolves to a URL with poiShareId, and that id
        // is itself a code the server resolves to the point's query.
        Bundle point = open("http://j.map.baidu.com/" + keep("http://map.example/mobile/?poiShareId=" + share));
        // The point's detail opens over the map page, so the history holds exactly these three
        // pages in this order.
        assertEquals("[MapFramePage, PoiDetailMapPage, PoiNormalDetailPage]", history().toString());
        assertEquals("人民广场", point.getString("poi_name"));
        // The coordinates pass through unchanged from the x and y of the kept query.
        assertEquals(13522390, point.getInt("poiX"));
        assertEquals(3662707, point.getInt("poiY"));
        // a share the server does not hold
        open("http://j.map.baidu.com/" + keep("http://map.example/mobile/?poiShareId=nothere"));
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        // When the inner share code is unknown, the start falls back to the map page with the
        // no-result toast.
        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
    }

    /** The short-link server keeps the long URL (as a share does) and gives its code. */
    private static String keep(String longUrl) {
        // Posts the long URL as UTF-8 and reads the whole response body as the code.
        // HttpURLConnection sends the request when the input stream is first opened, after the
        // body has been written.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://j.map.example/").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(longUrl.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Any IOException, such as no server answering, fails the test as an unchecked
            // exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void openApiCommandsOpenTheirPages() {
        // center is given as latitude,longitude while ptx is in map units; the test expects
        // longitude 116.4 to become an x above 12900000.
        Bundle show = open("baidumap://map/show?center=39.9,116.4&zoom=12");
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(12, show.getInt("level"));
        assertTrue(show.getInt("ptx") > 12900000);

        // The marker command's title and content become the detail page's poi_name and poi_addr.
        Bundle marker = open("http://api.map.baidu.com/marker?location=39.9,116.4&title=Home&content=Here");
        assertEquals("Home", marker.getString("poi_name"));
        assertEquals("Here", marker.getString("poi_addr"));

        Bundle line = open("bdapp://map/line?region=%E5%8C%97%E4%BA%AC&name=300");
        // A line query goes to the search page with the line name as its search key; the region
        // only scopes the search.
        assertEquals(PoiSearchPage.class.getName(), AppLauncher.topPage());
        assertEquals("300", line.getString("SearchKey"));

        Bundle route = open("baidumap://map/direction?origin=39.9,116.4&destination=name:%E5%A4%A9%E5%AE%89%E9%97%A8&mode=transit&region=%E5%8C%97%E4%BA%AC");
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        // Transit mode arrives as route_type 1, and open_api_route marks the route as coming from
        // an outside command.
        assertEquals(1, route.getInt("route_type"));
        assertTrue(route.getBoolean("open_api_route"));

        Bundle search = open("baidumap://map/place/search?query=coffee&region=%E5%8C%97%E4%BA%AC");
        assertEquals("coffee", search.getString("SearchKey"));

        assertEquals("12345", open("baidumap://map/locshare/invite?aid=12345").getString("aid"));
        assertEquals(SharelocationMapPage.class.getName(), AppLauncher.topPage());

        // street view asks first whether to go on without Wi-Fi (where the device's network is not Wi-Fi)
        open("baidumap://map/streetscape?panoid=0100220000130817164838355J5&panotype=street");
        // The Wi-Fi dialog appears only on a network that is not Wi-Fi, so its positive button is
        // clicked only when one is showing. Either way, the street page must end on top.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.settle();
        }
        assertEquals(StreetscapePage.class.getName(), AppLauncher.topPage());
        // The panoid passes through unchanged as a page argument.
        assertEquals("0100220000130817164838355J5", pageArguments().getString("panoid"));

        // a command this version does not know
        open("baidumap://map/frobnicate?x=1");
        // An unknown command under the known scheme falls back to the map page and asks the user
        // to update.
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(activity.getString(R.string.please_update_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsThatWaitForALocationFix() {
        locationOn();
        open("baidumap://map/place/nearby?center=39.9,116.4");
        // Until a fix arrives, only the waiting toast shows and the nearby page has not opened
        // yet.
        assertEquals(activity.getString(R.string.waiting_location), ShadowToast.getTextOfLatestToast());
        fix();
        assertEquals(NearbyPage.class.getName(), AppLauncher.topPage());
        // The centre comes through in map units, as the threshold above 12900000 shows.
        assertTrue(pageArguments().getInt("CenterPtX") > 12900000);

        // no centre: around my location, found at once now
        Bundle here = open("baidumap://map/place/nearby");
        assertEquals(NearbyPage.class.getName(), AppLauncher.topPage());
        // With no centre given, the page centres on the location LaunchModeHelper holds, so its x
        // must match exactly.
        assertEquals(LaunchModeHelper.getMyLocation().x, here.getInt("CenterPtX"));

        send(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/happiness_share")));
        // happiness_share leaves the app for the web-shell activity instead of opening a page,
        // carrying the location in a bundle extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("baidumaps.intent.action.WEBSHELL", web.getAction());
        assertTrue(web.getBundleExtra("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE").getInt("LocX") > 12900000);
    }

    @Test
    public void geoContactsPagesShortcutsAndCloudResourceOpenTheirPages() {
        locationOn();
        // The label in parentheses after the coordinates becomes poi_name, decoded from percent
        // encoding.
        Bundle geo = open("geo:39.915,116.404(%E5%A4%A9%E5%AE%89%E9%97%A8)");
        assertEquals("天安门", geo.getString("poi_name"));
        assertTrue(geo.getInt("poiX") > 12900000);
        // a label in full-width brackets, as a Chinese keyboard types them
        Bundle wide = open("geo:39.915,116.404%EF%BC%88%E5%A4%A9%E5%AE%89%E9%97%A8%EF%BC%89");
        assertEquals("天安门", wide.getString("poi_name"));
        assertTrue(wide.getInt("poiX") > 12900000);

        // With zero coordinates and a q parameter, the geo URI becomes a place search for the
        // query.
        assertEquals("coffee", open("geo:0,0?q=coffee").getString("SearchKey"));
        assertEquals(PoiSearchPage.class.getName(), AppLauncher.topPage());

        // a contact's postal address, as the contacts app sends it
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        assertEquals("北京市海淀区上地十街10号",
                open("content://com.android.contacts/data/7").getString("SearchKey"));

        Bundle page = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidu_lauch://com.baidu.baidumaps.sharelocation.page.SharelocationMainPage?launch_mode=MAP_MODE"))
                .putExtra("from", "notification"));
        assertEquals(SharelocationMainPage.class.getName(), AppLauncher.topPage());
        // Extras on the launch intent reach the launched page's arguments alongside the page named
        // in the URI.
        assertEquals("notification", page.getString("from"));

        open(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_key", "shortcut_nearby").putExtra("launch_mode", "NORMAL_MODE"));
        // shortcut_key chooses the page, and launch_mode is read from an extra here rather than
        // from a URI query.
        assertEquals(NearbyPage.class.getName(), AppLauncher.topPage());
        open(new Intent(Intent.ACTION_VIEW).putExtra("shortcut_key", "shortcut_sharelocation").putExtra("launch_mode", "MAP_MODE"));
        assertEquals(SharelocationMainPage.class.getName(), AppLauncher.topPage());

        // the desktop shortcut to the way home by bus
        open(new Intent(Intent.ACTION_VIEW).putExtra("nav_short_cut", "nav_home").putExtra("vechile", "公交"));
        fix();
        assertTrue(history().contains("RouteSearchPage"));

        // A cloudResource extra alone becomes a place search for its text.
        assertEquals("咖啡", open(new Intent(Intent.ACTION_VIEW).putExtra("cloudResource", "咖啡")).getString("SearchKey"));
    }

    @Test
    public void launchModesShapeThePageHistory() {
        // Launched directly instead of through open, so no process is ended first and the field is
        // set for send.
        activity = (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String nearby = "baidu_lauch://com.baidu.baidumaps.nearby.NearbyPage?launch_mode=";
        String share = "baidu_lauch://com.baidu.baidumaps.sharelocation.page.SharelocationMainPage?launch_mode=";
        List<String> before = history();
        send(new Intent(Intent.ACTION_VIEW, Uri.parse(nearby + "NORMAL_MODE")));
        List<String> pages = history();
        // NORMAL_MODE pushes the page on top: the earlier history must survive unchanged as a
        // prefix.
        assertEquals(before, pages.subList(0, before.size()));
        assertEquals("NearbyPage", pages.get(pages.size() - 1));

        // the history is not empty, so the root stays as it was and the pages stay
        HistoryRecord rootBefore = TaskManagers.get().getRootRecord();
        send(new Intent(Intent.ACTION_VIEW, Uri.parse(share + "NORMAL_MAP_MODE")));
        assertEquals(pages, history().subList(0, pages.size()));
        // Compared by identity, not equality: NORMAL_MAP_MODE on a non-empty history must keep the
        // very same root record object.
        assertTrue(rootBefore == TaskManagers.get().getRootRecord());

        send(new Intent(Intent.ACTION_VIEW, Uri.parse(nearby + "CLEAN_MODE")));
        // CLEAN_MODE drops every earlier record, leaving only the page it opens.
        assertEquals(java.util.Arrays.asList("NearbyPage"), history());
        // the pages below went with the history: the page opened is the task's only one
        assertEquals(1, activity.getPageStack().size());
        // The activity must stay running even though every page below was removed.
        assertTrue(!activity.isFinishing());

        send(new Intent(Intent.ACTION_VIEW, Uri.parse(share + "MAP_MODE")));
        HistoryRecord root = TaskManagers.get().getRootRecord();
        // MAP_MODE puts the map frame page as root, tagged with this activity's object id, and
        // then the share page on top of it.
        assertEquals(MapFramePage.class.getName(), root.pageName);
        assertEquals(HistoryRecord.objectIdString(activity), root.taskTag);
        assertEquals(SharelocationMainPage.class.getName(), AppLauncher.topPage());
    }

    /** A start from a link empties the history (CLEAN_MODE) but leaves the map's activity running. */
    @Test
    public void linkStartsKeepTheMapActivity() {
        open("baidumap://map/locshare/invite?aid=20831");
        assertEquals(SharelocationMapPage.class.getName(), AppLauncher.topPage());
        // A CLEAN_MODE start from a link must not finish the activity holding the map, checked
        // across two different link kinds.
        assertTrue(!activity.isFinishing());
        open("geo:31.2304,121.4737(%E4%BA%BA%E6%B0%91%E5%B9%BF%E5%9C%BA)");
        assertEquals("人民广场", pageArguments().getString("poi_name"));
        assertTrue(!activity.isFinishing());
    }

    /** A page launch records the page once; one back press leaves it. */
    @Test
    public void aLaunchedPageIsRecordedOnceAndBackLeavesIt() {
        activity = (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        send(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidu_lauch://com.baidu.baidumaps.nearby.NearbyPage?launch_mode=NORMAL_MODE")));
        // The launched page appears exactly once after the map page; a duplicate record would need
        // two back presses.
        assertEquals(java.util.Arrays.asList("MapFramePage", "NearbyPage"), history());

        activity.onBackPressed();
        AppLauncher.settle();
        assertEquals(java.util.Arrays.asList("MapFramePage"), history());
        // After one back press, the map frame page is again the fragment in the container, not
        // only in the history.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof MapFramePage);
    }

    /** An intent for the page on top is taken in: the map page shown again with the new place. */
    @Test
    public void anIntentForThePageOnTopIsTakenIn() {
        activity = (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A show command while the map page is already on top is taken in by that page; its new
        // arguments carry level 15 and an x east of 13400000.
        Bundle show = send(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/show?center=31.2304,121.4737&zoom=15")));
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(15, show.getInt("level"));
        assertTrue(show.getInt("ptx") > 13400000);
        // The map status is checked only after a second of main-looper time, once the new level
        // has been applied.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(15, (int) com.baidu.mapframework.common.mapview.MapStatusSourceImpl.getInstance().getMapStatus().level);
    }

    @Test
    public void faultyIntentsEndOnTheMapPage() throws Exception {
        // Row 2 of the test provider is empty, so its cursor has no rows and that content URI
        // cannot resolve to an address.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Each URI lacks a value its command needs or names something that does not exist, for
        // example a page class that cannot be found or an empty contacts row.
        String[] faulty = {"baidumap://map/marker?location=39.9,116.4", "baidumap://map/show",
                "baidumap://map/line?name=300", "baidumap://map/place/search", "baidumap://map/locshare/invite",
                "baidumap://map/direction?origin=name:a&destination=name:b&mode=navigation", "geo:abc",
                "baidu_lauch://com.baidu.baidumaps.nearby.NearbyPage", "baidu_lauch://com.example.NoPage?launch_mode=MAP_MODE",
                "content://com.android.contacts/data/2"};
        for (String uri : faulty) {
            open(uri);
            // The URI is used as the assertion message so a failure names the intent that broke.
            assertEquals(uri, MapFramePage.class.getName(), AppLauncher.topPage());
            assertEquals(uri, activity.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
        }
        // the bare API address opens the map without a word
        open("baidumap://map/");
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        // The bare address is not treated as an error: no toast at all, which holds only because
        // open reset the toasts.
        assertNull(ShadowToast.getTextOfLatestToast());

        locationOn();
        open(new Intent(Intent.ACTION_VIEW).putExtra("nav_short_cut", "nav_company").putExtra("vechile", "导航"));
        fix();
        // Without a saved company address, the navigation shortcut gives the not-set toast once a
        // fix has arrived.
        assertEquals(activity.getString(R.string.not_set_home_or_company), ShadowToast.getTextOfLatestToast());

        // back while the app waits for a place's details cancels the wait (the search engine's
        // answer, which comes over the network on a device and at once here, is held back)
        java.lang.reflect.Field engineHandler = com.baidu.platform.comapi.parser.SearchManager.class.getDeclaredField("handler");
        // The search manager's handler field is private, so reflection makes it reachable.
        engineHandler.setAccessible(true);
        android.os.Handler answers = (android.os.Handler) engineHandler.get(com.baidu.platform.comapi.parser.SearchManager.getInstance());
        // Unregistering the handler holds back the detail answer, so the waiting dialog stays
        // open. Registering it again right after open restores delivery for later searches.
        com.baidu.platform.comjni.engine.MessageProxy.unRegisterMessageHandler(2000, answers);
        open("baidumap://map/place/detail?uid=8a1d2e3f4b5c6d7e8f901234");
        com.baidu.platform.comjni.engine.MessageProxy.registerMessageHandler(2000, answers);
        android.app.Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Only a key-down back event is sent; it alone must dismiss the wait and return to the map
        // page.
        waiting.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        AppLauncher.settle();
        assertTrue(!waiting.isShowing());
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
    }

    /** The contacts app's postal addresses: row N holds the address of contact N. */
    public static class Contacts extends ContentProvider {
        /**
         * The index is the row number in the URI; an empty string means no address, and only
         * indexes 1 and 7 hold one.
         */
        private static final String[] ADDRESSES = {"", "上海市徐汇区漕溪北路88号", "", "", "", "", "",
                "北京市海淀区上地十街10号"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "data1", "data2"});
            // The last path segment is the row number, so data/7 reads index 7.
            int row = Integer.parseInt(uri.getLastPathSegment());
            // A row past the array or an empty entry gives a cursor with no rows, which callers
            // must treat as no address.
            if (row < ADDRESSES.length && !ADDRESSES[row].isEmpty()) {
                cursor.addRow(new Object[] {row, ADDRESSES[row], 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Returns the single-item postal-address type for every URI, whatever the row.
            return "vnd.android.cursor.item/postal-address_v2";
        }

        /**
         * Writes do nothing: insert returns null, and delete and update report zero rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
