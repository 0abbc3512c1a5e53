/*
 * Drives the car-unit component under Robolectric and plays the car unit's side of the link. Most
 * tests pair a Bluetooth device named SYNC, launch the app, run the BluetoothService start that
 * the launch queues, and wait until SyncProxyALM.current() yields a proxy. The tests then call the
 * proxy listener's callbacks: HMI status, commands, button presses, vehicle data and audio
 * pass-through. They check what the app sends back through sent() and spoken(), which activities
 * and broadcasts it starts, and which page is on top. SyncProxyALM, FordCommander, NaviMapManager
 * and LockScreenPage are reached through static accessors, and the Before and After hooks wrap
 * every test in a fresh process.
 */
package com.baidu.components;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.car.ford.FordCommander;
import com.baidu.components.platform.api.map.BluetoothService;
import com.ford.syncV4.proxy.RPCRequest;
import com.ford.syncV4.proxy.SyncProxyALM;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.ui.NaviActivity;
import com.baidu.test.ford.LockScreenPage;
import com.ford.syncV4.proxy.rpc.AddCommand;
import com.ford.syncV4.proxy.rpc.Alert;
import com.ford.syncV4.proxy.rpc.PerformAudioPassThru;
import com.ford.syncV4.proxy.rpc.Show;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FordComponentTest {

    /**
     * Runs before every test so that state and started-intent queues from an earlier test do not
     * carry over; endProcess in the After hook is its counterpart.
     */
    @Before
    public void newProcess() {
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Bluetooth is on and the car unit "SYNC" is paired; the app starts and its service runs. */
    private SyncProxyALM startWithCarUnit() {
        // The adapter is enabled and given one bonded device named SYNC before the launch, so the
        // pairing is already in place when the app starts.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice unit = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(unit).setName("SYNC");
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<BluetoothDevice>();
        bonded.add(unit);
        shadowOf(adapter).setBondedDevices(bonded);
        AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Components must finish loading before the started-service queue is read.
        ComponentTests.waitForComponents();
        Intent service;
        // Skips any other started services until the BluetoothService intent. The launch must have
        // queued one; a drained queue yields null, and the loop then stops on it.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BluetoothService.class.getName().equals(service.getComponent().getClassName()));
        // Started services are only recorded, so the test builds the service from the captured
        // intent and delivers the start itself with start id 1. The proxy appears asynchronously,
        // hence the wait.
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 1);
        ComponentTests.waitFor(() -> SyncProxyALM.current() != null);
        return SyncProxyALM.current();
    }

    @Test
    public void pairedCarUnitStartsTheSimpleComponentWhoseSyncMenuReachesTheMap() {
        SyncProxyALM proxy = startWithCarUnit();
        assertNotNull(proxy);

        // The HMI status moves the commander to connected, and the menu requests are read only
        // after it.
        proxy.getListener().onOnHMIStatus(true, true);
        assertTrue(FordCommander.getInstance().isConnected());
        List<Integer> commands = new ArrayList<Integer>();
        String menuTitle = null;
        // AddCommand ids are collected in send order, and menuTitle keeps the text of the last
        // Show only, since a later Show overwrites it. The list assert below therefore also checks
        // the order 10002 to 10006.
        for (RPCRequest request : proxy.sent()) {
            if (request instanceof AddCommand) {
                commands.add(((AddCommand) request).cmdID);
            } else if (request instanceof Show) {
                menuTitle = ((Show) request).mainField1;
            }
        }
        assertEquals(java.util.Arrays.asList(10002, 10003, 10004, 10005, 10006), commands);
        assertEquals("百度地图", menuTitle);

        // This test stores no home preference, so command 10002 answers with the spoken prompt
        // checked below, the newest entry of spoken().
        proxy.getListener().onOnCommand(10002);
        assertEquals("抱歉家未设置，请打开地图设置", last(proxy.spoken()));
    }

    /** The car unit found at the start opens the component's page on the phone, over the map. */
    @Test
    public void carUnitSessionOpensThePhonePage() {
        // The lock page goes on top as soon as the proxy exists, with no HMI status sent, and its
        // view holds exactly the one text asserted.
        startWithCarUnit();
        assertEquals(LockScreenPage.class.getName(), AppLauncher.topPage());
        assertEquals("[已连接车机，请在车机上操作]", AppLauncher.texts(LockScreenPage.getInstance().getView()).toString());
    }

    @Test
    public void carUnitNavigatesHomeQuitsCallsAndFindsGasStationsOnLowFuel() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Home is stored as a name plus an x,y pair. commit writes synchronously, so the values
        // exist before connectAt starts the app. The x value 12947400 is the endx the navigation
        // intent must carry.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("shortcut_home_address", "北京市海淀区上地十街")
                .putString("shortcut_home_geo", "12947400,4846400").commit();
        SyncProxyALM proxy = connectAt(manager, 116.404, 39.915);

        // Button 100 starts NaviActivity to the stored home. The spoken log is the assert message,
        // so a failure shows what the car unit was told instead.
        proxy.getListener().onOnButtonPress(100);
        Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(proxy.spoken().toString(), navi);
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("北京市海淀区上地十街", navi.getStringExtra("NavEndName"));
        assertEquals(12947400, navi.getIntExtra("endx", 0));
        // The cast expects a Show to be the last request sent after navigation starts.
        assertEquals("导航中请在手机端", ((Show) last(proxy.sent())).mainField1);

        // Command 10006 during navigation sends the quit-navigation broadcast; only the newest
        // broadcast is checked.
        proxy.getListener().onOnCommand(10006);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.baidu.navi.quitnavi", broadcasts.get(broadcasts.size() - 1).getAction());

        // Button 210 at this point finds no number and speaks the fallback line. The same button
        // at the end dials, so its result depends on the station chosen in between.
        proxy.getListener().onOnButtonPress(210);
        assertEquals("抱歉，未找到电话号码，系统默认退出", last(proxy.spoken()));

        // Vehicle data true raises a low-fuel Alert. reminder keeps that object so the wait below
        // can tell a newer Alert from it by reference.
        proxy.getListener().onOnVehicleData(true);
        Alert reminder = (Alert) last(proxy.sent());
        assertEquals("油量不足", reminder.alertText1);
        proxy.getListener().onOnButtonPress(200);
        assertEquals("正在查找附近加油站", last(proxy.spoken()));
        // The station search finishes asynchronously. Waiting for an Alert other than reminder
        // keeps the test from reading the reminder again.
        ComponentTests.waitFor(() -> last(proxy.sent()) instanceof Alert && last(proxy.sent()) != reminder);
        Alert stations = (Alert) last(proxy.sent());
        assertEquals("中石化德胜门加油站", stations.alertText1);
        assertEquals("中石油新街口加油站", stations.alertText2);
        // Button 203 picks the station shown in alertText2, and navigation starts to it.
        proxy.getListener().onOnButtonPress(203);
        navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("中石油新街口加油站", navi.getStringExtra("NavEndName"));

        proxy.getListener().onOnButtonPress(210);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:010-62041234", call.getDataString());
    }

    /** Bluetooth off (command 2) ends the car unit's session and closes its phone page; on again (1) opens them. */
    @Test
    public void bluetoothTurningOffStopsTheCarUnitSession() {
        // The session must be live and connected before the off broadcast, so the test sees a
        // running session being taken down.
        SyncProxyALM proxy = startWithCarUnit();
        proxy.getListener().onOnHMIStatus(true, true);
        assertTrue(FordCommander.getInstance().isConnected());

        // A STATE_TURNING_OFF broadcast makes the app start BluetoothService with command 2.
        // settle lets the broadcast be delivered before the service queue is read.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        AppLauncher.settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2, service.getIntExtra("command", 0));
        // A fresh service instance runs each captured command under a new start id (2 here, 3
        // below). The proxy goes away asynchronously, hence the wait for null.
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 2);
        ComponentTests.waitFor(() -> SyncProxyALM.current() == null);

        assertEquals(null, SyncProxyALM.current());
        assertFalse(FordCommander.getInstance().isConnected());
        // the session's phone page goes with it, back to the map; Bluetooth on again opens both
        assertEquals("com.baidu.baidumaps.base.MapFramePage", AppLauncher.topPage());
        // STATE_ON queues command 1, which builds a new proxy and puts the lock page back on top.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppLauncher.settle();
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, service.getIntExtra("command", 0));
        Robolectric.buildService(BluetoothService.class, service).create().startCommand(0, 3);
        ComponentTests.waitFor(() -> SyncProxyALM.current() != null);
        assertEquals(LockScreenPage.class.getName(), AppLauncher.topPage());
        // the map closed (command 8) takes the page too
        AppLauncher.controller.pause().stop().destroy();
        // Once the destroy has settled, LockScreenPage.getInstance must return null.
        AppLauncher.settle();
        assertEquals(null, LockScreenPage.getInstance());
    }

    /** Navigation started on the phone connects the car unit (command 3), unless it is connected. */
    @Test
    public void navigationOnThePhoneConnectsTheCarUnit() {
        // Bluetooth is on but no device is bonded, so the launch leaves no proxy, as asserted
        // below. That leaves the navigation start as the step that connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        android.app.Activity maps = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        assertEquals(null, SyncProxyALM.current());

        // startRouteNavi only queues a NaviActivity intent, so the test builds and sets up that
        // activity itself to run its start code.
        NaviMapManager.getInstance().startRouteNavi(maps, 12958160, 4825907, 12959200, 4826600,
                "天安门", "王府井", 2);
        Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NaviActivity.class, navi).setup();
        ComponentTests.waitFor(() -> SyncProxyALM.current() != null);
        SyncProxyALM proxy = SyncProxyALM.current();
        assertNotNull(proxy);
        // isCarConnected is checked after the HMI status, together with the lock page being
        // present.
        proxy.getListener().onOnHMIStatus(true, true);
        assertTrue(NaviMapManager.getInstance().isCarConnected());
        assertNotNull(LockScreenPage.getInstance());
    }

    /**
     * The car unit's microphone as it passes it through: 16 kHz 16-bit PCM, a packet each 0.1 s,
     * 0.3 s of quiet, a voice at the given pitch for the given time, then 0.5 s of quiet; then the
     * car unit ends the pass-through.
     */
    private static void speakToTheCar(SyncProxyALM proxy, double hz, double seconds) throws InterruptedException {
        // Each packet is rate / 10 = 1600 samples, or 3200 bytes. The loop covers 0.8 s of quiet
        // plus the voice. For seconds = 1.0 that is 1.8 × 16000 = 28800 samples, so from runs 0,
        // 1600, …, 27200, giving 18 packets. For 0.02 it is 13120 samples, giving 9 packets.
        int rate = 16000;
        for (int from = 0; from < (0.8 + seconds) * rate; from += rate / 10) {
            byte[] packet = new byte[rate / 10 * 2];
            for (int i = 0; i < rate / 10; i++) {
                double t = (double) (from + i) / rate;
                // t comes from the absolute sample index, so the sine continues across packet
                // borders. Outside 0.3 to 0.3 + seconds the sample is 0; inside, it swings up to
                // ±8000.
                short s = t < 0.3 || t > 0.3 + seconds ? 0 : (short) (8000 * Math.sin(2 * Math.PI * hz * t));
                // Little-endian: the low byte goes first, then the high byte.
                packet[2 * i] = (byte) s;
                packet[2 * i + 1] = (byte) (s >> 8);
            }
            proxy.getListener().onOnAudioPassThru(packet);
            // The 100 ms sleep per packet matches the 0.1 s of audio each packet holds.
            Thread.sleep(100);
        }
        // The pass-through response comes only after the last packet, so the app has received all
        // the audio before the end.
        proxy.getListener().onPerformAudioPassThruResponse(true);
    }

    /** 附近 on the car unit: a click is too short; a spoken place: the places of that name around the fix are listed there; the second is navigated to. */
    @Test
    public void spokenPlaceNearbyIsListedOnTheCarUnitAndNavigatedTo() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A connected Wi-Fi NetworkInfo becomes the active network. Its mTypeName is set by
        // reflection so that getTypeName reports WIFI.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        SyncProxyALM proxy = connectAt(manager, 116.409, 39.912);

        // Button 103 must answer with a PerformAudioPassThru request; the spoken log is the assert
        // message.
        proxy.getListener().onOnButtonPress(103);
        assertTrue(String.valueOf(proxy.spoken()), last(proxy.sent()) instanceof PerformAudioPassThru);
        Thread.sleep(300);
        // A 0.02 s voice is rejected with the too-short-or-long prompt. The check looks for that
        // prompt anywhere in the spoken log, not only as the last entry.
        speakToTheCar(proxy, 360, 0.02);
        ComponentTests.waitFor(() -> proxy.spoken().contains("语音太短或太长"));
        assertTrue(proxy.spoken().toString(), proxy.spoken().contains("语音太短或太长"));

        proxy.getListener().onOnButtonPress(103);
        Thread.sleep(300);
        // A 1.0 s voice at the same pitch yields an Alert listing three place names, in alertText1
        // to alertText3, for the fix given in connectAt.
        speakToTheCar(proxy, 360, 1.0);
        ComponentTests.waitFor(() -> last(proxy.sent()) instanceof Alert);
        assertTrue(proxy.spoken().toString(), last(proxy.sent()) instanceof Alert);
        Alert places = (Alert) last(proxy.sent());
        assertEquals("天安门东站", places.alertText1);
        assertEquals("天安门东", places.alertText2);
        assertEquals("天安门", places.alertText3);

        // Button 215 navigates to the place in alertText2.
        proxy.getListener().onOnButtonPress(215);
        Intent navi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("天安门东", navi.getStringExtra("NavEndName"));
    }

    /** Leaving the app by back on the map page tells the car unit (commands 9, 8): its session ends. */
    @Test
    public void leavingTheAppEndsTheCarUnitSession() {
        SyncProxyALM proxy = startWithCarUnit();
        proxy.getListener().onOnHMIStatus(true, true);
        assertTrue(FordCommander.getInstance().isConnected());

        // controller drives the launched map activity, and get returns that activity.
        android.app.Activity maps = AppLauncher.controller.get();
        maps.onBackPressed(); // leaves the car unit's phone page
        AppLauncher.settle();
        // The second back on the map page finishes the activity. The controller then drives it to
        // destroy, after which the proxy is gone and the commander is disconnected.
        maps.onBackPressed();
        assertTrue(maps.isFinishing());
        AppLauncher.controller.pause().stop().destroy();
        AppLauncher.settle();

        assertEquals(null, SyncProxyALM.current());
        assertFalse(FordCommander.getInstance().isConnected());

        // without a car unit the component is first loaded by these commands, as the map ends
        AppLauncher.endProcess();
        // These lines repeat the After and Before hooks within the test, so the second run starts
        // with no pairing and no proxy.
        ComponentTests.newProcess();
        maps = AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.waitForComponents();
        maps.onBackPressed();
        AppLauncher.controller.pause().stop().destroy();
        AppLauncher.settle();
        assertFalse(FordCommander.getInstance().isConnected());
    }

    /** Starts with the car unit, gives the device a fix there and lets the car unit's screen come up. */
    private SyncProxyALM connectAt(LocationManager manager, double longitude, double latitude) {
        // Order: app and proxy first, then the fix, then settle so the app takes the fix in, and
        // the HMI status last. The location is therefore in place when the car screen comes up.
        SyncProxyALM proxy = startWithCarUnit();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        AppLauncher.settle();
        proxy.getListener().onOnHMIStatus(true, true);
        return proxy;
    }

    /**
     * Returns null for an empty list instead of throwing. The callers cast or test the result, so
     * an empty list gives a null Alert or Show, and instanceof on it is false.
     */
    private static <T> T last(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
