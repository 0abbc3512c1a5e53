/*
 * Tests push messages end to end: the app starts from the launcher, a JSON message goes to
 * PushManager.deliver as the push service would send it, and the test looks up the posted
 * notification in the shadow NotificationManager by the layout id it expects for that message
 * type. A tap replays the notification's saved content intent into the running activity through
 * AppLauncher.controller. The test then checks what follows: the page in page_container, a dialog,
 * a started activity or a saved setting. AppLauncher.endProcess runs after each test, and each
 * test begins with start().
 */
package com.baidu.baidumaps.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.BaiduMap.fute.R;
import com.baidu.android.pushservice.PushManager;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: registration on start, each message type into a notification, and its tap. */
@RunWith(RobolectricTestRunner.class)
public class EntryPushTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Starts the app from the launcher and waits for the push registration it schedules. */
    private MapsActivity start() throws InterruptedException {
        // The launcher intent starts the app as a tap on its icon would. The 3.5 second real-time
        // sleep and the settle after it give the push registration that the start schedules time
        // to run, so getApiKey has its value when a test checks it.
        Activity activity = AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Thread.sleep(3500);
        AppLauncher.settle();
        return (MapsActivity) activity;
    }

    /**
     * Returns the notification posted under id, or null when there is none. The assert only
     * requires that deliver accepts the message, and that is not the same as posting a
     * notification: in the last test a message with no type is accepted yet posts nothing.
     */
    private Notification push(String json, int id) {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(PushManager.deliver(app, json));
        AppLauncher.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification: its intent reaches the running map activity. */
    private Fragment tap(Notification notification, MapsActivity activity) {
        // The PendingIntent's saved intent goes to the activity that is already running as a new
        // intent, not as a fresh start, and the returned page is whatever that intent left in
        // page_container.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        AppLauncher.controller.newIntent(intent);
        AppLauncher.settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /**
     * The ext text is appended after the mi field, so it must be empty or begin with a comma. For
     * example, message("view", "T", "") gives
     * {"aps":{"alert":"T"},"ext":{"t":"view","mi":"m-view"}}. Title and ext are pasted in
     * unescaped, so they must keep the whole string valid JSON.
     */
    private static String message(String type, String title, String ext) {
        return "{\"aps\":{\"alert\":\"" + title + "\"},\"ext\":{\"t\":\"" + type + "\",\"mi\":\"m-" + type + "\"" + ext + "}}";
    }

    @Test
    public void startRegistersAndADiscountTapSearchesAroundItsPoint() throws Exception {
        MapsActivity activity = start();
        assertNotNull(PushManager.getApiKey());

        // The discount's d object carries the keyword wd, a point x, y and a radius r.
        Notification n = push(message("discount", "附近咖啡八折", ",\"d\":{\"wd\":\"咖啡\",\"x\":12957588,\"y\":4851421,\"r\":1000,\"s\":\"三家店\"}"),
                R.layout.discount_notification);
        assertEquals("附近咖啡八折", n.tickerText.toString());
        tap(n, activity);
        // The tap first shows an AlertDialog, and only its positive button goes on to the search.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
        assertTrue(page instanceof PoiSearchPage);
        assertEquals("咖啡", page.getArguments().getString("SearchKey"));
        // The search area's left-bottom x is the point's x less the radius: 12957588 - 1000 =
        // 12956588.
        assertEquals(12957588 - 1000, page.getArguments().getInt("LeftBottomPtX"));
    }

    @Test
    public void layerDownloadAndOtherMessagesOpenWhatTheyName() throws Exception {
        MapsActivity activity = start();

        // The lyr list "sat,indoor" turns on two settings at once, the satellite base layer and
        // the indoor-layer switch, and the tap ends on the map page.
        Notification layer = push(message("lyr", "卫星图上线", ",\"d\":{\"lyr\":\"sat,indoor\"}"),
                R.layout.undefined_push_notification);
        assertTrue(tap(layer, activity) instanceof MapFramePage);
        assertEquals(MapViewConfig.MapLayerType.SATELLITE, MapViewConfig.getInstance().getMapLayerType());
        assertTrue(AppPrefs.getInstance().isIndoorLayerSwitch());

        Notification download = push(message("download", "新版地图", ",\"l\":\"http://download.example/map.apk\""),
                R.layout.undefined_push_notification);
        // This case needs no tap: the download notification's own content intent is a plain VIEW
        // of the link.
        Intent browser = shadowOf(download.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://download.example/map.apk", browser.getDataString());

        Notification other = push(message("act", "春节活动", ",\"l\":\"http://promote.example/lifecost/lifecost.html\""),
                R.layout.undefined_push_notification);
        // Tapping an act message makes the map activity start the web shell activity, with the
        // link in the search bundle as placedeepurl.
        tap(other, activity);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("baidumaps.intent.action.WEBSHELL", web.getAction());
        assertEquals("http://promote.example/lifecost/lifecost.html",
                web.getBundleExtra("com.baidu.BaiduMap.SEARCH_BUNDLE").getString("placedeepurl"));

        // A view message carries no link, so only its ticker title is checked.
        Notification view = push(message("view", "只看标题", ""), R.layout.undefined_push_notification);
        assertEquals("只看标题", view.tickerText.toString());
    }

    @Test
    public void pushTurnedOffInSettingsUnregistersAndFaultyMessagesPostNothing() throws Exception {
        MapsActivity activity = start();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a discount message without its point, and one without any type
        assertNull(push(message("discount", "缺少位置", ",\"d\":{\"wd\":\"咖啡\"}"), R.layout.discount_notification));
        // A message with no ext is still accepted by deliver. The zero count below shows that
        // neither it nor the discount without a point posted a notification.
        assertTrue(PushManager.deliver(app, "{\"aps\":{\"alert\":\"无类型\"}}"));
        AppLauncher.settle();
        assertEquals(0, shadowOf(nm).size());

        // a notification intent naming no push handler ends on the map page
        AppLauncher.controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("push_type", "java.lang.String")
                .putExtra("timestamp", 5L));
        AppLauncher.settle();
        // push_type names a class that is no push handler, and the intent ends on the map page.
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());

        // The settings page is opened straight on the page stack. One tap on the notify row turns
        // push off, because start() left it on.
        com.baidu.mapframework.app.fpstack.TaskManagers.get().startPage(activity,
                com.baidu.baidumaps.setting.page.SettingPage.class.getName());
        AppLauncher.settle();
        activity.findViewById(R.id.set_notify_layout).performClick();
        AppLauncher.settle();
        // Turning push off also clears the API key, and later deliveries are refused with false.
        assertFalse(PushSettings.getInstance(app).isPushEnabled());
        assertNull(PushManager.getApiKey());
        assertFalse(PushManager.deliver(app, message("view", "不再送达", "")));
    }
}
