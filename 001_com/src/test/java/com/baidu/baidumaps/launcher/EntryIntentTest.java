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
import android.location.Location;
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

    private MapsActivity activity;

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** The app is started by the intent, as the start command delivers it. */
    private Bundle open(Intent intent) {
        ShadowToast.reset();
        activity = (MapsActivity) AppLauncher.launch(intent);
        return pageArguments();
    }

    private Bundle open(String uri) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** The running app gets the intent (a notification's or shortcut's tap). */
    private Bundle send(Intent intent) {
        ShadowToast.reset();
        AppLauncher.controller.newIntent(intent);
        AppLauncher.settle();
        return pageArguments();
    }

    private Bundle pageArguments() {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        return page == null ? null : page.getArguments();
    }

    /** The device gets a location fix (the location service's provider is on from the start). */
    private void fix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        AppLauncher.settle();
    }

    private static void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static List<String> history() {
        List<String> pages = new ArrayList<String>();
        for (HistoryRecord record : TaskManagers.get().getHistory()) {
            pages.add(record.pageName.substring(record.pageName.lastIndexOf('.') + 1));
        }
        return pages;
    }

    @Test
    public void shortLinksOpenTheRouteShareOrStreetViewTheyLinkTo() {
        Bundle route = open("http://j.map.baidu.com/Rk3tq");
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        assertTrue(route.getBoolean("j_map_route"));
        assertEquals("1$$$$12947444,4846474$$西单$$", route.getString("sn"));

        assertEquals("774411", open("http://j.map.baidu.com/Zp8Lm").getString("aid"));
        assertEquals(SharelocationMapPage.class.getName(), AppLauncher.topPage());

        // a link the server does not know
        open("http://j.map.baidu.com/nothere");
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(activity.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openApiCommandsOpenTheirPages() {
        Bundle show = open("baidumap://map/show?center=39.9,116.4&zoom=12");
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(12, show.getInt("level"));
        assertTrue(show.getInt("ptx") > 12900000);

        Bundle marker = open("http://api.map.baidu.com/marker?location=39.9,116.4&title=Home&content=Here");
        assertEquals("Home", marker.getString("poi_name"));
        assertEquals("Here", marker.getString("poi_addr"));

        Bundle line = open("bdapp://map/line?region=%E5%8C%97%E4%BA%AC&name=300");
        assertEquals(PoiSearchPage.class.getName(), AppLauncher.topPage());
        assertEquals("300", line.getString("SearchKey"));

        Bundle route = open("baidumap://map/direction?origin=39.9,116.4&destination=name:%E5%A4%A9%E5%AE%89%E9%97%A8&mode=transit&region=%E5%8C%97%E4%BA%AC");
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
        assertEquals(1, route.getInt("route_type"));
        assertTrue(route.getBoolean("open_api_route"));

        Bundle search = open("baidumap://map/place/search?query=coffee&region=%E5%8C%97%E4%BA%AC");
        assertEquals("coffee", search.getString("SearchKey"));

        assertEquals("12345", open("baidumap://map/locshare/invite?aid=12345").getString("aid"));
        assertEquals(SharelocationMapPage.class.getName(), AppLauncher.topPage());

        // street view asks first whether to go on without Wi-Fi
        open("baidumap://map/streetscape?panoid=0100220000130817164838355J5&panotype=street");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        assertEquals(StreetscapePage.class.getName(), AppLauncher.topPage());
        assertEquals("0100220000130817164838355J5", pageArguments().getString("panoid"));

        // a command this version does not know
        open("baidumap://map/frobnicate?x=1");
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        assertEquals(activity.getString(R.string.please_update_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsThatWaitForALocationFix() {
        locationOn();
        open("baidumap://map/place/nearby?center=39.9,116.4");
        assertEquals(activity.getString(R.string.waiting_location), ShadowToast.getTextOfLatestToast());
        fix();
        assertEquals(NearbyPage.class.getName(), AppLauncher.topPage());
        assertTrue(pageArguments().getInt("CenterPtX") > 12900000);

        // no centre: around my location, found at once now
        Bundle here = open("baidumap://map/place/nearby");
        assertEquals(NearbyPage.class.getName(), AppLauncher.topPage());
        assertEquals(LaunchModeHelper.getMyLocation().x, here.getInt("CenterPtX"));

        send(new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/happiness_share")));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("baidumaps.intent.action.WEBSHELL", web.getAction());
        assertTrue(web.getBundleExtra("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE").getInt("LocX") > 12900000);
    }
}
