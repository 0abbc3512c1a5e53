/*
 * Robolectric tests that launch the app and reach the social features as a user would. They cover
 * the user centre and sign-in, favourites and their cloud sync, location sharing with chat and
 * notices, place sharing by SMS, WeChat and Weibo, sending a place to a car over Bluetooth, the AR
 * view, measuring and ranked theme lists. The activity field holds the launched map activity, and
 * page, find, tap and texts work on the fragment in its page container. Screens the app starts,
 * such as login, the favourites picker and share tasks, are built by hand from the started
 * intents, with the map activity paused and stopped around them. Work on other threads is awaited
 * by bounded sleep-and-settle loops. The @After method resets singletons, caches and files so each
 * test starts as a new device.
 */
package com.baidu.baidumaps.social;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMapPage;
import com.baidu.baidumaps.ugc.favourite.FavoritePage;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterPage;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoritePoi;
import com.baidu.sapi2.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social part's jobs, from the app's start as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Set by start, or by the launch in the invitation test; the page helpers below read it.
     */
    private MapsActivity activity;

    /**
     * Ends the app's process: besides what AppLauncher ends, the engines and singletons of this part
     * go as they would with the process (the next test is a new device).
     */
    @After
    public void endProcess() throws Exception {
        // AppLauncher's own teardown runs first, then the resets for this part.
        AppLauncher.endProcess();
        // The page framework's cache of built pages (a new process has none).
        java.lang.reflect.Method pages = Class.forName("com.baidu.mapframework.app.fpstack.PageFactoryImpl")
                .getDeclaredMethod("getInstance");
        // Both getInstance and clearCache are reached by reflection, with access forced, because
        // the test cannot call them directly.
        pages.setAccessible(true);
        Object factory = pages.invoke(null);
        java.lang.reflect.Method clear = factory.getClass().getDeclaredMethod("clearCache");
        clear.setAccessible(true);
        clear.invoke(factory);
        // Releases the share manager and empties the favourites store so the next test finds
        // neither a running share nor stored places.
        com.baidu.platform.comapi.sharelocation.ShareLocationManager.release();
        FavPoiManager.getInstance().clearAll();
        // The signed-in session a test left (a new process has none).
        com.baidu.mapframework.common.util.AccountUtils.cachedBduss = "";
        // The engine's store lives in the cache the app keeps for the whole run; a new device has none.
        new java.io.File(com.baidu.platform.comapi.util.DeviceInfo.getInstance().getSecondCache(),
                "sharelocation.json").delete();
        // Location updates are stopped first, then the static currentLocation is replaced with an
        // empty LocationInfo, so the next test does not start from this test's last fix.
        com.baidu.mapframework.location.LocationManager2.getInstance().stop();
        java.lang.reflect.Field fix = com.baidu.mapframework.location.LocationManager2.class.getDeclaredField("currentLocation");
        fix.setAccessible(true);
        fix.set(null, new com.baidu.mapframework.location.LocationManager2.LocationInfo());
        // Each of these classes keeps its singleton in a static field named instance. Setting it
        // to null makes the next getInstance build a new one; a class without such a field fails
        // the teardown with NoSuchFieldException.
        for (Class<?> held : new Class<?>[] {com.baidu.mapframework.location.LocationManager2.class,
                com.baidu.baidumaps.sharelocation.event.ShareMessageHub.class,
                com.baidu.baidumaps.sharelocation.controller.ShareLocationController.class,
                com.baidu.baidumaps.share.WechatShareManager.class}) {
            java.lang.reflect.Field instance = held.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A new fix, a few seconds after the last (the location requests ask for one every 3 s at most). */
    private void moveTo(double latitude, double longitude) {
        // The main looper's clock moves 4 s before the fix is made, so the fix is stamped after
        // that wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix with 20 m accuracy, with both the wall-clock time and the elapsed-realtime
        // stamp set.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to the listeners the app registered.
        shadowOf(lm).simulateLocation(fix);
        AppLauncher.settle();
    }

    /**
     * With located true, the GPS provider is enabled before launch, so it is already enabled when
     * the app registers for updates.
     */
    private void start(boolean located) {
        if (located) {
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        activity = (MapsActivity) AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The device's task list: the app's task on top, as while the user is in it.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // One running task with this activity as both base and top.
        task.baseActivity = activity.getComponentName();
        task.topActivity = activity.getComponentName();
        // Set after the launch, since the component name comes from the launched activity.
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // The first fix comes only after the task list is set up, at the point later moves are
        // measured from.
        if (located) {
            moveTo(39.915, 116.404);
        }
    }

    private Fragment page() {
        // The fragment now in the page container, which changes as the app moves between pages.
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    private View find(int id) {
        // Looks only inside the current page's view. Ids on the activity outside the page, such as
        // the tools or to_personal buttons, are found through activity.findViewById.
        return page().getView().findViewById(id);
    }

    private void tap(int id) {
        // Like the route steps' tap, but the view is looked up in the current page.
        find(id).performClick();
        AppLauncher.settle();
    }

    private List<String> texts() {
        // Texts of the current page's view only, not of the bars around it.
        return AppLauncher.texts(page().getView());
    }

    /** Taps the tools page entry with the menu id. */
    private void openTool(int toolId) throws Exception {
        // Unlike RouteSteps.openTool, the menu item's getId is called by reflection, and the
        // current page is cast to the child-click listener and called with id 0.
        activity.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        ExpandableListView list = (ExpandableListView) find(R.id.el_list);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object item = list.getExpandableListAdapter().getChild(g, c);
                if ((Integer) item.getClass().getMethod("getId").invoke(item) == toolId) {
                    ((ExpandableListView.OnChildClickListener) page()).onChildClick(list, null, g, c, 0);
                    AppLauncher.settle();
                    return;
                }
            }
        }
        // Fails the test when no tool in any group has that id.
        throw new AssertionError("no tool " + toolId);
    }

    /** The share tool, "choose friends", share with no contacts picked, and the nickname given. */
    private Dialog startShareWithNickname(String nick) throws Exception {
        // Picking no contacts and pressing share still opens the nickname dialog; its input and
        // confirm button are found in that dialog.
        openTool(6);
        tap(R.id.goto_contacts_select);
        tap(R.id.btn_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(nick);
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        // The dialog is returned so callers can check whether a refused nickname left it showing.
        return dialog;
    }

    @Test
    public void locationShareIsCreatedChattedInAndListed() throws Exception {
        // A located start, since a share needs a fix.
        start(true);
        startShareWithNickname("Tom");

        assertTrue(page() instanceof SharelocationMapPage);
        assertTrue(texts().contains("Tom发起的共享位置邀请"));
        // Two messages are typed and sent in order through the chat box, each with its own settle.
        for (String message : new String[] {"hello", "on my way"}) {
            ((EditText) find(R.id.chat_input)).setText(message);
            tap(R.id.chat_send);
        }
        ListView chat = (ListView) find(R.id.chat_content);
        // Each message text is followed by '|', so contains("hello|") needs "hello" to end a
        // message and not just start one.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            shown.append(((com.baidu.baidumaps.sharelocation.object.ChatMessage) chat.getAdapter().getItem(i)).text).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("hello|") && shown.toString().contains("on my way|"));
        // and each reached the share, so the other members get it
        StringBuilder sent = new StringBuilder();
        // The same check against the controller's stored items, read with getItems(0, 49).
        for (com.baidu.baidumaps.sharelocation.object.ChatMessage m
                : com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance().getItems(0, 49)) {
            sent.append(m.text).append('|');
        }
        assertTrue(sent.toString(), sent.toString().contains("hello|") && sent.toString().contains("on my way|"));

        // Back from the share map must land on the share main page, which still lists the share by
        // its invitation title.
        activity.onBackPressed();
        AppLauncher.settle();
        assertTrue(page() instanceof SharelocationMainPage);
        assertTrue(texts().contains("Tom发起的共享位置邀请"));
    }

    /** Taps the user centre's login button and signs in on the account SDK's login screen. */
    private void signIn(String user) {
        // The login button starts the account SDK's LoginActivity; the map activity is paused and
        // stopped as a covered activity would be.
        tap(R.id.user_center_login);
        AppLauncher.controller.pause().stop();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The login screen is built from the intent the app started. Its form is the first child
        // of the content view.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(user);
        form.getChildAt(1).performClick();
        // The login screen is torn down before the map activity restarts and resumes, and settle
        // then lets the user centre refresh.
        screen.pause().stop().destroy();
        AppLauncher.controller.restart().resume();
        AppLauncher.settle();
    }

    @Test
    public void userCentreSignsInAndOut() throws Exception {
        start(false);
        // The personal button is on the activity, outside the page, so it is clicked through the
        // activity.
        activity.findViewById(R.id.to_personal).performClick();
        AppLauncher.settle();
        assertTrue(page() instanceof UserCenterPage);
        // Before sign-in the user centre shows its login label.
        assertTrue(texts().contains(activity.getString(R.string.user_center_login)));

        signIn("alice");

        // After sign-in the user's name replaces the login label.
        assertTrue(texts().toString(), texts().contains("alice"));
        assertFalse(texts().contains(activity.getString(R.string.user_center_login)));

        ExpandableListView menu = (ExpandableListView) find(R.id.el_list);
        // Moves the menu to its last position before the logout button is looked up.
        menu.setSelection(menu.getCount() - 1);
        AppLauncher.settle();
        tap(R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout finishes off the main thread. The loop polls up to 50 times, sleeping 100 ms,
        // while the account manager still reports a login, so it waits 5 s at most.
        for (int i = 0; i < 50 && com.baidu.sapi2.BDAccountManager.getInstance().isLogin(); i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        AppLauncher.settle();
        // Back to the top of the menu, where the name or the login label is shown.
        menu.setSelection(0);
        AppLauncher.settle();
        assertFalse(com.baidu.sapi2.BDAccountManager.getInstance().isLogin());
        assertFalse(texts().toString(), texts().contains("alice"));
        assertTrue(texts().contains(activity.getString(R.string.user_center_login)));
    }

    @Test
    public void footmarksOfTheSignedInUserAreListed() throws Exception {
        // On Wi-Fi: the footmark page takes an unknown mobile radio type for no network.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before the app starts.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        start(false);
        activity.findViewById(R.id.to_personal).performClick();
        AppLauncher.settle();

        // Not signed in, the server refuses the footmarks (error 3): the wait closes and the login screen opens.
        ActivityController<com.baidu.baidumaps.ugc.usercenter.page.UserCenterFootmarkTask> anonymous = Robolectric.buildActivity(
                com.baidu.baidumaps.ugc.usercenter.page.UserCenterFootmarkTask.class,
                new Intent().putExtra("com.baidu.BaiduMap.USER_CENTER_BUNDLE", new android.os.Bundle())).setup();
        // No started activity yet. The loop assigns in its condition and stops at the first one,
        // polling 100 times 100 ms, so 10 s at most.
        Intent login = null;
        for (int i = 0; i < 100 && (login = shadowOf(anonymous.get()).getNextStartedActivity()) == null; i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        // The refused request must end in the login screen being started and the wait dialog being
        // closed.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The anonymous footmark screen is torn down before the real sign-in.
        anonymous.pause().stop().destroy();

        signIn("alice");
        // Once signed in, the footmark button starts the footmark task, and its intent is taken
        // for the next build.
        tap(R.id.btn_user_center_footmark);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // the signed-in session's footmarks come over https only
        ActivityController<com.baidu.baidumaps.ugc.usercenter.page.UserCenterFootmarkTask> task = AppLauncher.httpsOnly(() -> {
            // Inside httpsOnly the task is built and polled until it lists at least four groups,
            // for 10 s at most; the controller is returned out of the lambda.
            ActivityController<com.baidu.baidumaps.ugc.usercenter.page.UserCenterFootmarkTask> footmarks = Robolectric.buildActivity(
                    com.baidu.baidumaps.ugc.usercenter.page.UserCenterFootmarkTask.class, open).setup();
            ExpandableListView rows = (ExpandableListView) footmarks.get().findViewById(R.id.user_footmark_list);
            for (int i = 0; i < 100 && rows.getExpandableListAdapter().getGroupCount() < 4; i++) {
                Thread.sleep(100);
                AppLauncher.settle();
            }
            return footmarks;
        });
        ExpandableListView list = (ExpandableListView) task.get().findViewById(R.id.user_footmark_list);
        // Exactly four groups must be listed.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // The list is laid out at 480 by 4000 pixels so its rows are created and their texts can
        // be read.
        list.layout(0, 0, 480, 4000);
        List<String> shown = AppLauncher.texts(list);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Drum Tower", "Noodle House", "Great view from the top")));
        // With footmarks shown, the empty view is gone.
        assertEquals(View.GONE, task.get().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void newMessagesOfTheMessageCentreShowTheRedDot() throws Exception {
        start(false);
        // The red dot is on the activity's bottom bar. It is polled up to 100 times 100 ms until
        // visible, because the message check answers off the main thread.
        View dot = activity.findViewById(R.id.redpoint_mine);
        for (int i = 0; i < 100 && dot.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The settings singleton must agree that there are new messages.
        assertTrue(com.baidu.baidumaps.ugc.usercenter.data.UserCenterSettings.getInstance().hasNewMessages());
    }

    /** Searches the place from the main page's search box: its page opens. */
    private void openPlace(String keyword) {
        // The same search-box sequence as the route steps' enter, started from the main page's
        // home search text.
        activity.findViewById(R.id.tv_searchbox_home_text).performClick();
        AppLauncher.settle();
        ((EditText) activity.findViewById(R.id.edittext_searchbox_search_input)).setText(keyword);
        AppLauncher.settle();
        activity.findViewById(R.id.tv_searchbox_history_search).performClick();
        AppLauncher.settle();
    }

    /** Taps the place page's share link: the share chooser. */
    private Dialog sharePlace() throws InterruptedException {
        android.webkit.WebView web = (android.webkit.WebView) activity.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bdapi://share");
        // Up to 50 rounds of 100 ms. Each round scans the shown dialogs newest first and returns
        // the first one still showing whose texts include the chooser title.
        for (int i = 0; i < 50; i++) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int d = dialogs.size() - 1; d >= 0; d--) {
                Dialog shown = dialogs.get(d);
                if (shown.isShowing() && AppLauncher.texts(shown.getWindow().getDecorView()).contains("分享方式")) {
                    return shown;
                }
            }
            Thread.sleep(100);
            AppLauncher.settle();
        }
        // No chooser within about 5 s fails the test.
        throw new AssertionError("no share chooser");
    }

    /** An app on the device with an activity that takes shared text. */
    private static void installSharingApp(String pkg, String activityName) {
        // The activity is added only when absent, so repeated installs of the same component do
        // not duplicate it.
        org.robolectric.shadows.ShadowPackageManager apps =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        android.content.ComponentName target = new android.content.ComponentName(pkg, activityName);
        apps.addActivityIfNotPresent(target);
        // ACTION_SEND with the DEFAULT category and a text/plain type, so a plain-text share
        // intent resolves to this activity.
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            // A rejected MIME type becomes an AssertionError.
            throw new AssertionError(e);
        }
        apps.addIntentFilterForActivity(target, send);
    }

    /** Taps the chooser's entry with the label. */
    private static void choose(Dialog chooser, String label) {
        // The chooser's items are ResolveInfo objects, matched by their loaded label.
        ListView list = ((AlertDialog) chooser).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.content.pm.ResolveInfo target = (android.content.pm.ResolveInfo) list.getAdapter().getItem(i);
            // contentEquals is used because loadLabel returns a CharSequence.
            if (label.contentEquals(target.loadLabel(RuntimeEnvironment.getApplication().getPackageManager()))) {
                // Clicked with a null view and i as both position and id; the first matching label
                // wins.
                list.performItemClick(null, i, i);
                AppLauncher.settle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The next activity the app started whose class is named so, waiting for it 5 s at most. */
    private Intent started(String className) throws InterruptedException {
        // 50 rounds. A null intent costs a 100 ms sleep and a settle. A started intent for another
        // class, or one with no component, is dropped and the next round starts at once. For
        // example, an unrelated intent followed by the target is dropped in round 1, and the
        // target is returned in round 2.
        for (int i = 0; i < 50; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(100);
                AppLauncher.settle();
            } else if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // The wanted class not started within the rounds fails the test.
        throw new AssertionError("not started: " + className);
    }

    @Test
    public void aPlaceIsSharedBySmsWeChatAndWeibo() throws Exception {
        // Three apps that take shared text are installed: the SMS app, WeChat and Weibo.
        installSharingApp("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        installSharingApp(com.tencent.mm.sdk.openapi.WXAPIFactory.WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI");
        installSharingApp(com.weibo.sdk.android.Weibo.WEIBO_PACKAGE, "com.sina.weibo.EditActivity");
        // SHARED and POSTED are static lists of what was sent. They are cleared first so only this
        // test's sends are counted.
        com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.clear();
        com.weibo.sdk.android.api.StatusesAPI.POSTED.clear();
        start(false);

        openPlace("东来顺");
        Dialog chooser = sharePlace();
        ListView targets = ((AlertDialog) chooser).getListView();
        // Chooser entry 0 must start the SMS compose activity.
        targets.performItemClick(null, 0, 0);
        AppLauncher.settle();
        Intent sms = started("com.android.mms.ui.ComposeMessageActivity");
        // (?s) lets .* cross the line breaks of the SMS body. The body must hold the place name,
        // then the place's link, then the tag at its end.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body")
                .matches("(?s)这里是：东来顺\\(王府井店\\).*详情：http://map.example/mobile/\\?qt=inf&uid=bj02 -\\[百度地图\\]"));

        // A fresh chooser is opened for each target, since choosing closes the previous one.
        choose(sharePlace(), activity.getString(R.string.share_weixin));
        // The WeChat send is polled up to 50 times 100 ms; its first entry must be a web page
        // object with the place link.
        for (int i = 0; i < 50 && com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.isEmpty(); i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        com.tencent.mm.sdk.openapi.WXWebpageObject link = (com.tencent.mm.sdk.openapi.WXWebpageObject)
                com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.get(0).message.mediaObject;
        assertEquals("http://map.example/mobile/?qt=inf&uid=bj02", link.webpageUrl);

        choose(sharePlace(), activity.getString(R.string.share_sina_weibo));
        // The Weibo entry starts the app's own Weibo task; its intent is taken for the builds
        // below.
        Intent weibo = started(com.baidu.mapframework.ui.SinaWeiboTask.class.getName());
        // The post screen is built twice from the same intent. Round 0 must post and show the
        // success toast; round 1, with the same text, must show the repeat toast. Both rounds must
        // finish their screen.
        for (int round = 0; round < 2; round++) {
            ActivityController<com.baidu.mapframework.ui.SinaWeiboTask> post =
                    Robolectric.buildActivity(com.baidu.mapframework.ui.SinaWeiboTask.class, weibo).setup();
            String text = ((EditText) post.get().findViewById(R.id.share_edit)).getText().toString();
            assertTrue(text, text.startsWith("这里是#东来顺(王府井店)#：http://map.example/mobile/?qt=inf&uid=bj02"));
            post.get().findViewById(R.id.share).performClick();
            // Idling the main looper runs what the share click posted, including the toast.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The same text again is refused as a repeat.
            assertEquals(activity.getString(round == 0 ? R.string.share_success : R.string.share_repeat),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(post.get().isFinishing());
        }
        // Only the first round's text was posted.
        assertEquals(1, com.weibo.sdk.android.api.StatusesAPI.POSTED.size());
    }

    @Test
    public void aWeiboPostClosesItsOwnScreenWhenTheScreenIsOpenTwice() throws Exception {
        installSharingApp(com.weibo.sdk.android.Weibo.WEIBO_PACKAGE, "com.sina.weibo.EditActivity");
        com.weibo.sdk.android.api.StatusesAPI.POSTED.clear();
        start(false);
        openPlace("东来顺");
        choose(sharePlace(), activity.getString(R.string.share_sina_weibo));
        Intent weibo = started(com.baidu.mapframework.ui.SinaWeiboTask.class.getName());
        // Two post screens are built from one intent, as when the screen is opened twice.
        ActivityController<com.baidu.mapframework.ui.SinaWeiboTask> first =
                Robolectric.buildActivity(com.baidu.mapframework.ui.SinaWeiboTask.class, weibo).setup();
        ActivityController<com.baidu.mapframework.ui.SinaWeiboTask> second =
                Robolectric.buildActivity(com.baidu.mapframework.ui.SinaWeiboTask.class, weibo).setup();
        // Only the first screen posts and shows success. It must finish, and the second screen
        // stays open.
        first.get().findViewById(R.id.share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(first.get().isFinishing());
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void withoutWeChatAndWeiboAPlaceShareOffersNeitherAndWeiboSignInFails() throws Exception {
        // No sharing apps are installed in this test.
        com.weibo.sdk.android.api.StatusesAPI.POSTED.clear();
        start(false);
        openPlace("东来顺");
        Dialog chooser = sharePlace();
        List<String> offered = AppLauncher.texts(chooser.getWindow().getDecorView());
        // Without WeChat installed, the chooser must not offer it.
        assertFalse(offered.toString(), offered.contains(activity.getString(R.string.share_weixin)));

        // Choosing Weibo without the app installed must end in the authorization-failed toast,
        // with nothing posted.
        choose(chooser, activity.getString(R.string.share_sina_weibo));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(com.weibo.sdk.android.api.StatusesAPI.POSTED.isEmpty());
    }

    /** The share page's bottom panel. */
    private Fragment getChildPanel() {
        // The bottom panel is a child fragment of the current page, held in its fragmentLayout.
        return page().getChildFragmentManager().findFragmentById(R.id.fragmentLayout);
    }

    /**
     * A friend on another phone starts a share and invites this one: the request reaches the share
     * server (the engine's stand-in) as it does from the friend's engine. Returns the share's id.
     */
    private static String friendStartsAShare(String nick) throws Exception {
        // The share manager's engine client and its JNI share object are read by reflection, with
        // the client's handle.
        Object client = org.robolectric.util.ReflectionHelpers.getField(
                com.baidu.platform.comapi.sharelocation.ShareLocationManager.getInstance(), "engine");
        Object engine = org.robolectric.util.ReflectionHelpers.getField(client, "jniShareLocation");
        int handle = (Integer) org.robolectric.util.ReflectionHelpers.getField(client, "handle");
        // The request carries the friend's device id, nick, a position in (x,y) form and a
        // duration of 3600.
        android.os.Bundle share = new android.os.Bundle();
        share.putString("deviceid", nick + "-phone");
        share.putString("nick", nick);
        share.putString("anceloc", "(12958000,4825000)");
        share.putInt("duration", 3600);
        ((com.baidu.platform.comjni.map.sharelocation.JNIShareLocation) engine).CreateActivity(handle, share);
        android.os.Bundle all = new android.os.Bundle();
        ((com.baidu.platform.comjni.map.sharelocation.JNIShareLocation) engine).GetActivities(handle, all);
        org.json.JSONArray shares = new org.json.JSONObject(all.getString("ret")).getJSONArray("activities");
        return shares.getJSONObject(shares.length() - 1).getString("aid");
    }

    @Test
    public void anInviteeOpensTheInvitationLinkAndJoins() throws Exception {
        // The friend's share exists before the app starts.
        String aid = friendStartsAShare("Lily");
        // The app is launched from the invitation link with the share's aid, not from the
        // launcher.
        activity = (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("baidumap://map/locshare/invite?aid=" + aid)));
        AppLauncher.settle();
        assertTrue(page() instanceof SharelocationMapPage);
        assertTrue(texts().toString(), texts().contains("Lily发起的邀请"));

        // Accepting asks for a nickname first; the confirm then shows the success toast.
        tap(R.id.btnShareAccept);
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.input)).setText("Ann");
        nick.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertEquals("接受邀请成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof SharelocationMapPage);
        // After joining, the share map's bottom panel is the chat.
        assertTrue(getChildPanel() instanceof com.baidu.baidumaps.sharelocation.widget.ChatFragment);
        com.baidu.baidumaps.sharelocation.controller.ShareLocationController shares =
                com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance();
        // The share now has two partners, and the one at index 1 is this device's nick.
        assertEquals(2, shares.fetchPartners(aid).length);
        assertEquals("Ann", shares.fetchPartners(aid)[1].getNick());
    }

    /**
     * The address is made from the name. addPoi must return 1, or the test fails at once.
     */
    private static void addFavourite(String name, int x, int y) {
        FavoritePoi poi = new FavoritePoi();
        poi.name = name;
        poi.address = name + " Road";
        poi.point = new com.baidu.platform.comapi.geo.Point(x, y);
        // Callers sleep 5 ms between additions so each place gets a different time; later tests
        // read the store's keys as epoch milliseconds.
        assertEquals(1, FavPoiManager.getInstance().addPoi(name, poi));
    }

    @Test
    public void favouritesAreListedRenamedAndDeleted() throws Exception {
        start(false);
        // Cafe is added before Library.
        addFavourite("Cafe", 12958000, 4825000);
        Thread.sleep(5);
        addFavourite("Library", 12959000, 4826000);
        openFavourites();

        assertTrue(page() instanceof FavoritePage);
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Cafe", "Library")));

        ListView list = (ListView) find(R.id.ListView_favorite);
        // The long click on row 0 registers which row the context menu acts on, and context item 0
        // is then handled by the page.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        page().onContextItemSelected(new RoboMenuItem(0));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEdit(rename.getWindow().getDecorView());
        // Row 0 is Library, the place added last, and the rename dialog starts with its name.
        assertEquals("Library", name.getText().toString());
        name.setText("Town Library");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // After confirming, the list shows the new name beside Cafe.
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Cafe", "Town Library")));

        // Row 1 is Cafe. Context item 3 asks for deletion, which the positive button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        page().onContextItemSelected(new RoboMenuItem(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        assertTrue(texts().contains("Town Library"));
        assertFalse(texts().contains("Cafe"));
        // One key is left in the store.
        assertEquals(1, FavPoiManager.getInstance().getSortedPoiKeys().size());
    }

    private static EditText findEdit(View view) {
        // Depth first: the view itself, then each child in order. The first EditText found is
        // returned; a tree without one gives null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void weChatTakesAShareInviteOnceInstalledAndAnswersThroughTheCallback() throws Exception {
        // WeChat is installed as a package only, without any share activity, so the app finds it
        // installed.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = com.tencent.mm.sdk.openapi.WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.clear();
        start(true);
        openTool(6);
        tap(R.id.goto_contacts_select);
        // The contacts list mixes several item types. The loop keeps the last ContactItem of type
        // WEIXIN, and -1 means none.
        ListView contacts = (ListView) find(R.id.ListView_frilsadd);
        int row = -1;
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            Object item = contacts.getAdapter().getItem(i);
            if (item instanceof com.baidu.baidumaps.sharelocation.object.ContactItem
                    && ((com.baidu.baidumaps.sharelocation.object.ContactItem) item).type
                    == com.baidu.baidumaps.sharelocation.object.ContactItem.WEIXIN) {
                row = i;
            }
        }
        assertTrue("WeChat row", row >= 0);
        // Clicking the WeChat row asks for a nickname before sending.
        contacts.performItemClick(null, row, row);
        AppLauncher.settle();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.input)).setText("Ann");
        nick.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();

        // One send reached WeChat, a web page whose link is the share invitation with its aid.
        assertEquals(1, com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.size());
        com.tencent.mm.sdk.openapi.WXWebpageObject link = (com.tencent.mm.sdk.openapi.WXWebpageObject)
                com.tencent.mm.sdk.openapi.WXAPIFactory.SHARED.get(0).message.mediaObject;
        assertTrue(link.webpageUrl, link.webpageUrl.startsWith("baidumap://map/locshare/invite?aid="));
        // The intent the app started next is delivered to WXEntryActivity, which stands for WeChat
        // answering through the callback.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(com.baidu.BaiduMap.fute.wxapi.WXEntryActivity.class, answer).setup();
        AppLauncher.settle();
        // The answer leaves the share map on top with the invitation under the given nick.
        assertTrue(page() instanceof SharelocationMapPage);
        assertTrue(texts().contains("Ann发起的共享位置邀请"));
    }

    /** A finger's tap on the view at (x, y), and the wait for the double-tap timeout. */
    private static void tapAt(View view, float x, float y) {
        // Down and up share the down time now, as a real gesture's do; the up comes 50 ms later at
        // the same point.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock 500 ms after each tap, then settles.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        AppLauncher.settle();
    }

    @Test
    public void measuringAddsTheTappedPointsAndUndoes() throws Exception {
        start(false);
        // Opens tool 10; its total-distance text starts at zero metres.
        openTool(10);
        // Taps go to the map view held by MapViewManager, not to a view in the page.
        View map = com.baidu.mapframework.common.mapview.MapViewManager.getInstance().getMapView();
        android.widget.TextView total = (android.widget.TextView) find(R.id.total_dis_tv);
        assertEquals("0米", total.getText().toString());

        tapAt(map, 100, 100);
        tapAt(map, 300, 500);
        String two = total.getText().toString();
        // Two points give a non-zero distance, and a third changes it again.
        assertFalse(two.equals("0米"));
        tapAt(map, 300, 100);
        assertFalse(two.equals(total.getText().toString()));
        // The back button removes the last point, so the total returns to the two-point value.
        tap(R.id.caldis_btn_back);
        assertEquals(two, total.getText().toString());
    }

    @Test
    public void aShareNeedsANicknameAndALocationFix() throws Exception {
        // Not located, so no fix exists when the share is tried.
        start(false);
        // A blank nickname is refused: the dialog stays open with the
        // special-characters-and-spaces toast.
        Dialog nick = startShareWithNickname("   ");
        assertTrue(nick.isShowing());
        assertEquals("昵称中不能含有特殊字符及空格", ShadowToast.getTextOfLatestToast());

        ((EditText) nick.findViewById(R.id.input)).setText("Tom");
        // A valid nickname passes the check, but without a fix the no-GPS toast is shown and no
        // share map opens.
        nick.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.sharelocation_nogps_des), ShadowToast.getTextOfLatestToast());
        assertFalse(page() instanceof SharelocationMapPage);
        activity.onBackPressed();
        AppLauncher.settle();
        // Back on the share main page, no share was created.
        assertFalse(texts().contains("Tom发起的共享位置邀请"));
    }

    /** A big address book: reading it lasts until the gate opens. */
    public static class SlowContacts extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered and read by query on whichever thread
         * loads contacts.
         */
        static java.util.concurrent.CountDownLatch gate;
        @Override public boolean onCreate() { return true; }
        /**
         * Blocks until the gate opens, then returns an empty cursor with _id and display_name
         * columns, as a book with no entries.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // An interrupted wait keeps the thread's interrupt flag and still returns the
                // empty cursor.
                Thread.currentThread().interrupt();
            }
            return new android.database.MatrixCursor(new String[] {"_id", "display_name"});
        }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cancellingTheContactLoadingGivesTheScreenBackAtOnce() throws Exception {
        // One count, so a single countDown opens the gate.
        SlowContacts.gate = new java.util.concurrent.CountDownLatch(1);
        // Registered under the contacts authority, so the app's contact queries reach
        // SlowContacts.
        Robolectric.setupContentProvider(SlowContacts.class, android.provider.ContactsContract.AUTHORITY);
        start(true);
        openTool(6);
        // Opening contact selection starts the load, which blocks in query, with a loading dialog
        // shown.
        tap(R.id.goto_contacts_select);
        // A daemon timer opens the gate after 3 s, so the blocked load ends even if the test never
        // reaches its own countDown.
        new java.util.Timer(true).schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                SlowContacts.gate.countDown(); // the book is read at last
            }
        }, 3000);
        // The time is measured from the cancel of the loading dialog until the main looper is
        // idle.
        long cancelled = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long took = System.currentTimeMillis() - cancelled;
        // Opens the gate so the blocked loader returns; a second countDown from the timer does
        // nothing.
        SlowContacts.gate.countDown();
        AppLauncher.settle();
        // The screen must come back in under 1000 ms, well before the 3 s read ends.
        assertTrue(took + " ms", took < 1000);
    }

    @Test
    public void favouriteRenameTakesOnlyANewNonEmptyName() throws Exception {
        start(false);
        // Library is added first, then Cafe, so Cafe is the first sorted key.
        addFavourite("Library", 12959000, 4826000);
        Thread.sleep(5);
        addFavourite("Cafe", 12958000, 4825000);
        // A place carried over from the old favourites store has an empty tag: its row has no date,
        // and the next row keeps its own.
        List<String> keys = FavPoiManager.getInstance().getSortedPoiKeys();
        FavoritePoi cafe = FavPoiManager.getInstance().getPoi(keys.get(0));
        cafe.tag = "";
        assertTrue(FavPoiManager.getInstance().updatePoi(keys.get(0), cafe));
        openFavourites();
        ListView list = (ListView) find(R.id.ListView_favorite);
        // Row 0, with the empty tag, shows an empty ItemText.
        assertEquals("", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("ItemText"));
        // Row 1's date is its key parsed as epoch milliseconds and formatted yyyy-MM-dd in the
        // default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(keys.get(1)))),
                ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("ItemText"));
        // The same long click and item 0 open the rename dialog for row 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        page().onContextItemSelected(new RoboMenuItem(0));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEdit(rename.getWindow().getDecorView());
        View ok = rename.getButton(DialogInterface.BUTTON_POSITIVE);

        // The OK button starts disabled while the name is unchanged. It stays disabled for a blank
        // name and for the old name with a trailing space. Only a different non-empty name enables
        // it.
        assertFalse(ok.isEnabled());
        name.setText("  ");
        assertFalse(ok.isEnabled());
        name.setText("Cafe ");
        assertFalse(ok.isEnabled());
        name.setText("Corner Cafe");
        assertTrue(ok.isEnabled());
    }

    /** The user centre's menu entry "my favourites". */
    private void openFavourites() {
        // Opens the user centre, then calls the page's child-click handler with group 1, child 0.
        activity.findViewById(R.id.to_personal).performClick();
        AppLauncher.settle();
        ExpandableListView menu = (ExpandableListView) find(R.id.el_list);
        ((ExpandableListView.OnChildClickListener) page()).onChildClick(menu, null, 1, 0, 0);
        AppLauncher.settle();
    }

    @Test
    public void rankedThemeListsOpenTheirPlaces() throws Exception {
        start(false);
        // The nearby button is on the activity.
        activity.findViewById(R.id.nearby).performClick();
        AppLauncher.settle();
        ((com.baidu.baidumaps.nearby.NearbyPage) page()).handleCategoryClick("榜单推荐");
        AppLauncher.settle();
        ListView list = (ListView) find(R.id.theme_map_list);
        // Polled until at least four items are listed, for 10 s at most.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 4; i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        List<String> titles = new java.util.ArrayList<String>();
        // Null items are skipped. With four items of which one is null, three titles remain, and
        // these must be the expected three in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object theme = list.getAdapter().getItem(i);
            if (theme != null) {
                titles.add(((com.baidu.baidumaps.ugc.usercenter.model.ThemeMapListItem) theme).title);
            }
        }
        assertEquals(java.util.Arrays.asList("Old town walks", "Noodle shops", "Riverside cafes"), titles);

        // Opening the first theme leads to its details page, titled with the theme.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        AppLauncher.settle();
        assertTrue(page() instanceof com.baidu.baidumaps.ugc.usercenter.page.ListRecommendDetailsPage);
        assertTrue(texts().contains("Old town walks"));
        ListView places = (ListView) find(R.id.list);
        // Polled until at least five items are listed. Only items that are SearchParams are
        // places, and there must be three of them.
        for (int i = 0; i < 100 && places.getAdapter().getCount() < 5; i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        int shown = 0;
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            shown += places.getAdapter().getItem(i) instanceof com.baidu.baidumaps.common.jump.SearchParams ? 1 : 0;
        }
        assertEquals(3, shown);
    }

    @Test
    public void favouritesSyncToTheCloudAfterSignIn() throws Exception {
        start(false);
        addFavourite("Cafe", 12958000, 4825000);
        Thread.sleep(5);
        addFavourite("Library", 12959000, 4826000);
        activity.findViewById(R.id.to_personal).performClick();
        AppLauncher.settle();
        // The user centre is opened first because signIn taps its login button. Back then returns
        // to the main page before favourites are opened.
        signIn("bob");
        activity.onBackPressed();
        AppLauncher.settle();
        openFavourites();

        tap(R.id.btnSync);
        // A fixed 500 ms sleep and a settle are given to the first sync before its toast is
        // checked.
        Thread.sleep(500);
        AppLauncher.settle();

        assertEquals("地点同步已完成", ShadowToast.getTextOfLatestToast());
        FavPoiManager favourites = FavPoiManager.getInstance();
        java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
        for (String key : favourites.getSortedPoiKeys()) {
            // After sync every place has rank 3, and the two places carry kinds 1 and 2 between
            // them.
            assertEquals(3, favourites.getPoi(key).getRank());
            ids.add(favourites.getPoi(key).getKind());
        }
        assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(1, 2)), ids);

        // A synced place deleted here is kept, marked, until the next sync deletes it on the server.
        ListView list = (ListView) find(R.id.ListView_favorite);
        // Row 1 is Cafe; item 3 with the positive button deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        page().onContextItemSelected(new RoboMenuItem(3));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        // getPoiKeys still counts the deleted place, kept marked until the next sync.
        assertEquals(2, favourites.getPoiKeys().size());
        // Clears the earlier toast so awaitToast waits for the second sync's own toast.
        ShadowToast.reset();
        tap(R.id.btnSync);
        awaitToast("地点同步已完成");
        // After the second sync only Library is left.
        assertEquals(1, favourites.getPoiKeys().size());
        assertEquals("Library", favourites.getPoi(favourites.getPoiKeys().get(0)).name);
    }

    @Test
    public void aNewDevicesFavouriteIsKeptBesideTheCloudOnes() throws Exception {
        start(false);
        for (int i = 0; i < 10; i++) {
            // Ten places a few metres apart, with 5 ms between additions so each gets its own
            // time.
            addFavourite("Shop " + i, 12958000 + 100 * i, 4825000);
            Thread.sleep(5);
        }
        activity.findViewById(R.id.to_personal).performClick();
        AppLauncher.settle();
        signIn("carol");
        activity.onBackPressed();
        AppLauncher.settle();
        openFavourites();
        tap(R.id.btnSync);
        awaitToast("地点同步已完成");

        // The same user on a new device: an empty store, one place added there, then a sync.
        FavPoiManager favourites = FavPoiManager.getInstance();
        // The store is emptied to act as a new device, with the same user still signed in.
        favourites.clearAll();
        addFavourite("Library", 12959000, 4826000);
        ShadowToast.reset();
        tap(R.id.btnSync);
        awaitToast("地点同步已完成");

        java.util.Set<String> names = new java.util.HashSet<String>();
        for (String key : favourites.getSortedPoiKeys()) {
            names.add(favourites.getPoi(key).name);
        }
        // Ten cloud places plus the new one give eleven distinct names.
        assertEquals(11, names.size());
        assertTrue(names.contains("Library"));
    }

    /** Lets the app run until the toast shows (the servers answer on their own threads), 10 s at most. */
    private static void awaitToast(String text) throws InterruptedException {
        // Up to 100 rounds of 100 ms, so 10 s, ending as soon as the latest toast has the text.
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            AppLauncher.settle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFavouriteIsPickedAsTheRouteStart() throws Exception {
        start(false);
        addFavourite("Cafe", 12958000, 4825000);
        // The route button is on the activity; the start field and favourites button are then in
        // the route page.
        activity.findViewById(R.id.route).performClick();
        AppLauncher.settle();
        tap(R.id.EditText_navsearch_start);
        tap(R.id.favorite_container);
        // The picker returns the favourite's bundle, which must carry its name and point.
        Intent result = pickFirstFavourite();

        android.os.Bundle start = result.getBundleExtra("com.baidu.BaiduMap.NAV_SEARCH_BUNDLE");
        assertEquals("Cafe", start.getString("NearByName"));
        assertEquals(12958000, start.getInt("CenterPtX"));
        assertEquals(4825000, start.getInt("CenterPtY"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField reads only fields declared on the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Bluetooth on, with one paired device of the class given. */
    private static void pairDevice(int deviceClass) throws Exception {
        // The Bluetooth permissions are granted before the adapter is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN);
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // One device with a fixed address, whose class is built through BluetoothClass's int
        // constructor by reflection.
        android.bluetooth.BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        java.lang.reflect.Constructor<android.bluetooth.BluetoothClass> kind =
                android.bluetooth.BluetoothClass.class.getDeclaredConstructor(int.class);
        kind.setAccessible(true);
        shadowOf(device).setBluetoothClass(kind.newInstance(deviceClass));
        // That device is the only bonded one.
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<android.bluetooth.BluetoothDevice>(java.util.Collections.singleton(device)));
    }

    /** The intent the POI share page's "send to car" link sends, for the place given. */
    private ActivityController<com.baidu.baidumaps.share.carconnect.bluetooth.SendToLexusTask> sendToCar(String name) {
        // The bundle carries the place's name, address, phone and point under the keys the
        // send-to-car screen reads.
        android.os.Bundle poi = new android.os.Bundle();
        poi.putString("poi_name", name);
        poi.putString("poi_addr", "1 Bell St");
        poi.putString("tel", "(010)12345678");
        poi.putInt("poiX", 12958000);
        poi.putInt("poiY", 4831000);
        Intent send = new Intent("baidumaps.intent.action.SENDTOLEXUS").putExtra("com.baidu.BaiduMap.POI_BUNDLE", poi);
        // The custom action is resolved through the package manager, and the intent is pointed at
        // the component found, as when the link sends it.
        android.content.pm.ResolveInfo target = activity.getPackageManager().resolveActivity(send, 0);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(com.baidu.baidumaps.share.carconnect.bluetooth.SendToLexusTask.class, send).setup();
    }

    @Test
    public void withNoPairedCarUnitNothingIsSent() throws Exception {
        // A paired phone is not a car unit.
        pairDevice(android.bluetooth.BluetoothClass.Device.PHONE_SMART);
        start(false);
        ActivityController<com.baidu.baidumaps.share.carconnect.bluetooth.SendToLexusTask> task = sendToCar("Drum Tower");
        // The main looper's clock moves 1.5 s so the screen finishes looking for a device.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));

        // The state text says the phone is not connected, and the button offers to turn Bluetooth
        // on and connect.
        assertEquals("手机尚未与导航仪建立蓝牙连接",
                ((android.widget.TextView) task.get().findViewById(R.id.tv_state_one)).getText().toString());
        assertEquals("开启蓝牙并创建连接",
                ((android.widget.Button) task.get().findViewById(R.id.btn_send)).getText().toString());
        // No controller was made, so nothing was sent.
        assertEquals(null, field(task.get(), "controller"));
    }

    @Test
    public void aPlaceIsSentToTheCarOverBluetooth() throws Exception {
        // A hands-free audio device is taken as the car unit.
        pairDevice(android.bluetooth.BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE);
        start(false);

        ActivityController<com.baidu.baidumaps.share.carconnect.bluetooth.SendToLexusTask> task = sendToCar("Drum Tower");
        Object controller = null;
        // The screen's controller is polled in 100 ms clock steps, 50 at most.
        for (int i = 0; i < 50 && controller == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            controller = field(task.get(), "controller");
        }
        // The controller's socket is a shadow socket. Its output sink gives what the phone wrote,
        // and its input feeder supplies what the phone reads.
        android.bluetooth.BluetoothSocket socket = (android.bluetooth.BluetoothSocket) field(controller, "socket");
        org.robolectric.shadows.ShadowBluetoothSocket line = shadowOf(socket);
        java.io.InputStream fromPhone = line.getOutputStreamSink();
        // The first KML the phone writes carries an EX_Confirm value. It is extracted with a (?s)
        // regex and echoed back in the same tag to complete the handshake.
        String handshake = readKml(fromPhone);
        String id = handshake.replaceAll("(?s).*<EX_Confirm>(.*)</EX_Confirm>.*", "$1");
        line.getInputStreamFeeder().write(("<EX_Confirm>" + id + "</EX_Confirm>").getBytes("UTF-8"));
        line.getInputStreamFeeder().flush();
        android.widget.Button sendButton = (android.widget.Button) task.get().findViewById(R.id.btn_send);
        android.widget.TextView state = (android.widget.TextView) task.get().findViewById(R.id.tv_state_one);
        // Up to 100 rounds of a 20 ms real sleep and a 10 ms clock step, until the state shows the
        // connected text.
        for (int i = 0; i < 100 && !"手机已与导航仪建立蓝牙连接".contentEquals(state.getText()); i++) {
            Thread.sleep(20); // the phone's reader thread takes the echo in real time
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertEquals("手机已与导航仪建立蓝牙连接", state.getText().toString());
        ((EditText) task.get().findViewById(R.id.et_illustration)).setText("meet here");
        sendButton.performClick();
        // The send click is followed by 1.6 s of clock so the placemark is written.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        String placemark = readKml(fromPhone);
        assertTrue(placemark, placemark.contains("<name>Drum Tower</name>"));
        assertTrue(placemark.contains("<EX_Address>1 Bell St</EX_Address>"));
        // The phone number given as (010)12345678 reaches the car as 010-12345678.
        assertTrue(placemark.contains("<EX_Phone>010-12345678</EX_Phone>"));
        assertTrue(placemark.contains("<description>meet here</description>"));
        // a note with markup characters reaches the car as the same text
        com.baidu.baidumaps.share.carconnect.bluetooth.PoiInfo marked = new com.baidu.baidumaps.share.carconnect.bluetooth.PoiInfo();
        marked.setSenderName("百度地图");
        marked.setPhone("");
        marked.setDescription("Tom & <Ann>");
        org.w3c.dom.Document note = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(
                new java.io.StringReader(com.baidu.baidumaps.share.carconnect.bluetooth.KmlWriter.buildSenderKml(marked))));
        assertEquals("Tom & <Ann>", note.getElementsByTagName("description").item(0).getTextContent());
        // The text inside coordinates is split at commas. Element 1 is parsed as a long and
        // divided by 921600.0, and the result must be within 0.01 of 116.404.
        String[] latLon = placemark.replaceAll("(?s).*<coordinates>(.*)</coordinates>.*", "$1").split(",");
        assertEquals(116.404, Long.parseLong(latLon[1]) / 921600.0, 0.01);
        // Thirty more rounds give the reader thread time to take the car's answer and show the
        // result dialog.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppLauncher.texts(done.getWindow().getDecorView()).contains("成功发送到您的汽车"));

        // back on the sending dialog cancels a send; leaving the screen while a send waits is safe
        done.dismiss();
        // A second send shows the sending dialog, and back on it must dismiss it.
        sendButton.performClick();
        Dialog sending = ShadowDialog.getLatestDialog();
        sending.onBackPressed();
        assertFalse(sending.isShowing());
        // A third send is left waiting while the screen pauses and stops. The 1.6 s of clock after
        // that must pass without an error.
        sendButton.performClick();
        task.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
    }

    /** What the phone wrote, read up to the end of one KML document. */
    private static String readKml(java.io.InputStream in) throws java.io.IOException {
        StringBuilder text = new StringBuilder();
        byte[] buffer = new byte[4096];
        // Reads chunks until the text holds </kml> or the stream ends. Bytes read after </kml> in
        // the same chunk stay in the returned text.
        while (!text.toString().contains("</kml>")) {
            int n = in.read(buffer);
            if (n < 0) {
                break;
            }
            // Each chunk is decoded as UTF-8 on its own.
            text.append(new String(buffer, 0, n, "UTF-8"));
        }
        return text.toString();
    }

    @Test
    public void arViewShowsTheNearbyPlacesOfTheSearchInRange() throws Exception {
        start(true);
        // The first fix from start(true) is the position the places are placed from.
        com.baidu.mapframework.location.LocationManager2.LocationInfo here =
                com.baidu.mapframework.location.LocationManager2.getInstance().getLocation(null);
        // The place search the POI page came from: places at known distances east of my position.
        com.baidu.platform.comapi.parser.PlaceResult search = new com.baidu.platform.comapi.parser.PlaceResult();
        java.util.ArrayList<com.baidu.platform.comapi.parser.PlaceResult.PlaceItem> places =
                new java.util.ArrayList<com.baidu.platform.comapi.parser.PlaceResult.PlaceItem>();
        String[] names = {"Near Cafe", "Corner Shop", "Far Museum", "Next Town"};
        int[] eastMetres = {300, 900, 5000, 60000};
        for (int i = 0; i < names.length; i++) {
            com.baidu.platform.comapi.parser.PlaceResult.PlaceItem place = search.new PlaceItem();
            place.name = names[i];
            place.uid = "u" + i;
            // Each place's x is the position's longitude cast to int plus its offset, and y is the
            // latitude cast to int.
            place.point = new com.baidu.platform.comapi.geo.Point((int) here.longitude + eastMetres[i], (int) here.latitude);
            places.add(place);
        }
        search.setPoiInfo(places);
        // The result is stored in SearchResultFacade with the arguments 1 and 1, where the AR
        // screen reads the search it came from.
        com.baidu.mapframework.search.result.SearchResultFacade.getInstance().setResult(1, search, 1);

        android.os.Bundle ar = new android.os.Bundle();
        // A map level of 17 lets the AR screen stay open.
        ar.putInt("maplevel", 17);
        ar.putBoolean("istation", false);
        Intent open = new Intent(activity, com.baidu.baidumaps.ar.ARTask.class).putExtra("com.baidu.BaiduMap.AR_BUNDLE", ar);
        ActivityController<com.baidu.baidumaps.ar.ARTask> task = Robolectric.buildActivity(com.baidu.baidumaps.ar.ARTask.class, open).setup();
        AppLauncher.settle();

        assertFalse(task.get().isFinishing());
        List<String> shown = new java.util.ArrayList<String>();
        for (com.baidu.baidumaps.ar.ArPointManager.ArPoint point
                : com.baidu.baidumaps.ar.ArDataHolder.getInstance().getPointManager().points) {
            shown.add(point.title);
        }
        // Only the places at offsets 300 and 900 are shown; those at 5000 and 60000 are left out,
        // so the cut-off lies between 900 and 5000.
        assertEquals(java.util.Arrays.asList("Near Cafe", "Corner Shop"), shown);
    }

    @Test
    public void arViewNeedsAStreetLevelMap() {
        start(true);
        android.os.Bundle ar = new android.os.Bundle();
        // At map level 12 the AR screen finishes right after setup.
        ar.putInt("maplevel", 12);
        Intent open = new Intent(activity, com.baidu.baidumaps.ar.ARTask.class).putExtra("com.baidu.BaiduMap.AR_BUNDLE", ar);
        ActivityController<com.baidu.baidumaps.ar.ARTask> task = Robolectric.buildActivity(com.baidu.baidumaps.ar.ARTask.class, open).setup();
        assertTrue(task.get().isFinishing());
    }

    /** My position as the share's members see it. */
    private static String myPositionInTheShare() {
        com.baidu.baidumaps.sharelocation.controller.ShareLocationController shares =
                com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance();
        // Partner 0 of the current share is taken as this device, and getLoc gives its position
        // string.
        return shares.fetchPartners(shares.getActivityId())[0].getLoc();
    }

    @Test
    public void myPositionIsReportedToTheShareOnlyOnARealMove() throws Exception {
        // A located start, and the share is begun at that first fix.
        start(true);
        startShareWithNickname("Tom");
        String atStart = myPositionInTheShare();

        moveTo(39.915, 116.40423); // about 20 m east
        assertEquals(atStart, myPositionInTheShare());

        moveTo(39.915, 116.4052); // about 100 m east
        String moved = myPositionInTheShare();
        assertFalse(atStart.equals(moved));
        // A reported position has the form (digits,digits).
        assertTrue(moved, moved.matches("\\(\\d+,\\d+\\)"));
    }

    @Test
    public void aRunningShareKeepsANoticeWhileTheAppIsInTheBackground() throws Exception {
        start(true);
        android.app.NotificationManager notices = (android.app.NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The launcher's earlier screens stay counted as visible in this host, so the app's own
        // background and foreground callbacks are called as Android's lifecycle would.
        com.baidu.baidumaps.BaiduMapApplication app = com.baidu.baidumaps.BaiduMapApplication.getInstance();
        app.onBackground();
        // Backgrounding without a share posts no notice.
        assertEquals(0, shadowOf(notices).size());
        app.onForeground();

        startShareWithNickname("Tom");
        app.onBackground();
        // With a running share, backgrounding posts exactly one notice with the
        // running-in-background ticker.
        assertEquals(1, shadowOf(notices).size());
        assertEquals("您正在与好友共享位置，百度地图后台运行中",
                String.valueOf(shadowOf(notices).getAllNotifications().get(0).tickerText));

        app.onForeground();
        // Returning to the foreground removes it.
        assertEquals(0, shadowOf(notices).size());
    }

    /** A request from a member's phone (its deviceid and nick in the request) reaches the share server. */
    private static void fromAMember(String call, android.os.Bundle request) throws Exception {
        Object client = org.robolectric.util.ReflectionHelpers.getField(
                com.baidu.platform.comapi.sharelocation.ShareLocationManager.getInstance(), "engine");
        Object engine = org.robolectric.util.ReflectionHelpers.getField(client, "jniShareLocation");
        int handle = (Integer) org.robolectric.util.ReflectionHelpers.getField(client, "handle");
        // The engine method named by call is found by reflection with an (int, Bundle) signature,
        // invoked with the client's handle, and the app is then settled.
        engine.getClass().getMethod(call, int.class, android.os.Bundle.class).invoke(engine, handle, request);
        AppLauncher.settle();
    }

    @Test
    public void anotherMembersJoinAndMessagesBecomeNoticesWhileTheAppIsInTheBackground() throws Exception {
        start(true);
        startShareWithNickname("Tom");
        String aid = com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance().getActivityId();
        android.app.NotificationManager notices = (android.app.NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The map activity is paused and stopped, so the app is in the background when the
        // member's requests arrive.
        AppLauncher.controller.pause().stop();

        android.os.Bundle join = new android.os.Bundle();
        join.putString("aid", aid);
        // op "in" is a join from Lily's device.
        join.putString("op", "in");
        join.putString("deviceid", "Lily-phone");
        join.putString("nick", "Lily");
        fromAMember("RespondActivity", join);
        // Notice 1000 announces the join.
        assertEquals("Lily加入了位置共享", String.valueOf(shadowOf(notices).getNotification(1000).tickerText));

        android.os.Bundle chat = new android.os.Bundle();
        chat.putString("aid", aid);
        // A chat message with key 1, from the same member.
        chat.putInt("key", 1);
        chat.putString("gossip", "我到门口了");
        chat.putString("deviceid", "Lily-phone");
        chat.putString("nick", "Lily");
        fromAMember("CommitSessionText", chat);
        // The same notice id 1000 now shows the message as nick and text, and the share has two
        // partners.
        assertEquals("Lily：我到门口了", String.valueOf(shadowOf(notices).getNotification(1000).tickerText));
        assertEquals(2, com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance()
                .fetchPartners(aid).length);
    }

    @Test
    public void aShareIsRenamedAndLeft() throws Exception {
        start(true);
        startShareWithNickname("Tom");
        // The title's right button opens the modify page.
        tap(R.id.title_btn_right);
        assertTrue(page() instanceof com.baidu.baidumaps.sharelocation.page.ModifyPage);

        tap(R.id.group_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("Picnic");
        // The rename dialog's confirm sets the name, and the right button then saves it with a
        // toast and returns to the share map.
        rename.findViewById(R.id.btn_confirm).performClick();
        tap(R.id.title_btn_right);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof SharelocationMapPage);
        assertTrue(texts().toString(), texts().contains("Picnic"));

        // The right button opens the modify page again, and exit with its positive confirmation
        // leaves the share.
        tap(R.id.title_btn_right);
        tap(R.id.exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.settle();
        assertTrue(page() instanceof SharelocationMainPage);
        assertFalse(texts().contains("Picnic"));
        // The share no longer runs in the manager.
        assertFalse(com.baidu.platform.comapi.sharelocation.ShareLocationManager.getInstance().isRunning());
    }

    @Test
    public void aShareGetsAFavouriteAsItsDestination() throws Exception {
        start(true);
        addFavourite("Cafe", 12958000, 4825000);
        openTool(6);
        tap(R.id.goto_destination_set);
        // offline, voice search cannot start, and the voice button stays usable
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved, removed for the voice tap and then restored.
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        tap(R.id.btn_destination_voice);
        // The voice button must still be enabled after the failed start.
        assertTrue(find(R.id.btn_destination_voice).isEnabled());
        shadowOf(net).setActiveNetworkInfo(online);
        tap(R.id.btn_destination_favorite);
        // Picking the favourite leads to the add-friend page, where the share is started.
        pickFirstFavourite();
        assertTrue(page() instanceof com.baidu.baidumaps.sharelocation.page.AddFriendPage);
        tap(R.id.btn_share);
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.input)).setText("Tom");
        nick.findViewById(R.id.btn_confirm).performClick();
        AppLauncher.settle();
        assertTrue(page() instanceof SharelocationMapPage);
        // The share map shows the gathering invitation and the favourite's name.
        assertTrue(texts().toString(), texts().containsAll(java.util.Arrays.asList("Tom发起的聚会邀请", "Cafe")));
        com.baidu.baidumaps.sharelocation.object.response.BasicInfo share =
                com.baidu.baidumaps.sharelocation.controller.ShareLocationController.getInstance().getCurrentShareInfo();
        assertEquals("Cafe", share.destDesc);
        // The share's destination is the favourite's name and its point in (x,y) form.
        assertEquals("(12958000,4825000)", share.destLoc);
    }

    /**
     * Picks the favourite in row 0 of the favourites list the page asked for, as Android runs it: the
     * map activity stops under the list, restarts, gets the result and resumes; a page the result
     * opens arrives as an intent to it. Returns the list's result.
     */
    private Intent pickFirstFavourite() {
        // The pending for-result intent the page started.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<? extends android.app.Activity> maps = AppLauncher.controller;
        maps.pause().stop();
        ActivityController<com.baidu.baidumaps.ugc.favourite.FavSelectTask> favourites =
                Robolectric.buildActivity(com.baidu.baidumaps.ugc.favourite.FavSelectTask.class, pick).setup();
        // Row 0 must be the favourite, and clicking it must finish the picker.
        ListView list = (ListView) favourites.get().findViewById(R.id.ListView_favoriteselect);
        assertTrue(AppLauncher.texts(list).contains("Cafe"));
        list.performItemClick(null, 0, 0);
        assertTrue(favourites.get().isFinishing());
        // The picker is paused before its result is read.
        favourites.pause();
        Intent result = shadowOf(favourites.get()).getResultIntent();
        maps.restart();
        // The result goes back with the picker's own result code, between the map activity's
        // restart and resume. The picker is stopped and destroyed only after that resume.
        shadowOf(activity).receiveResult(pick, shadowOf(favourites.get()).getResultCode(), result);
        maps.resume();
        favourites.stop().destroy();
        // One started intent, if any, is forwarded to the map activity. None means the result was
        // handled in place.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            maps.newIntent(next);
        }
        AppLauncher.settle();
        return result;
    }
}
