/*
 * Robolectric tests of turn-by-turn guidance started by a navigation URI from another app and
 * driven by simulated location fixes. Each test launches the URI through AppLauncher. fix then
 * feeds a position to the location providers and settles the app, and the tests read the guidance
 * screen's text views, the junction view and the lines the text-to-speech shadow recorded. The
 * last two tests check that a repeated request registers a single GPS listener, and that losing
 * the voice pack's service falls back to the default voice and unbinds it.
 */
package com.baidu.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.navi.ui.NaviActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviGuidanceTest {

    @After
    public void endProcess() {
        NaviDevice.endProcess();
    }

    static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // With no TextToSpeech created yet, an empty list comes back. A contains check then fails
        // as an assertion instead of throwing NullPointerException.
        return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
    }

    static String text(Activity a, int id) {
        // The view must exist and be a TextView, otherwise this throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A location fix from the device, by GPS and by network. */
    static void fix(Activity a, double lat, double lon) {
        // Advancing the looper one second first also moves the Robolectric clock, so each fix
        // carries a later time and elapsed-realtime stamp than the previous one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // The same position goes to both GPS and network, so it arrives whichever provider the app
        // listens to.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm.simulateLocation(l);
        }
        AppLauncher.settle();
    }

    /** Another app asks for navigation from A to B; the car follows GPS fixes to the end. */
    @Test
    public void navigationUriGuidesOnGpsFixesToTheDestination() {
        Activity a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=39.915,116.404&destination=39.99,116.31")));

        assertTrue(a instanceof NaviActivity);
        // planned east/west then north/south: 8.0 km to the bend, 16.4 km in all
        assertEquals("8.0公里", text(a, R.id.remain_dist));
        assertEquals("16.4公里", text(a, R.id.remain_total_dist));
        assertEquals("32分钟", text(a, R.id.remain_total_time));

        fix(a, 39.915, 116.32);
        // 0.01° of longitude to the bend ≈ 854 m. With the 8.3 km north-south leg still ahead, the
        // total is 9.2 km.
        assertEquals("854米", text(a, R.id.remain_dist));
        assertEquals("9.2公里", text(a, R.id.remain_total_dist));

        fix(a, 39.915, 116.3125); // 213 m before the bend: the junction view and the turn prompt
        assertTrue(a.findViewById(R.id.nav_raster_layout).isShown());
        // The message argument prints everything spoken, so a missing turn prompt shows what was
        // said instead.
        assertTrue(spoken().toString(), spoken().contains("210米后右转"));

        fix(a, 39.99, 116.31);
        assertTrue(spoken().contains("到达目的地，本次导航结束"));
        assertTrue(a.isFinishing());
    }

    /** Guidance quit with the junction view up; the next guidance in the process shows its junction view. */
    @Test
    public void aSecondGuidanceShowsItsJunctionView() {
        Activity a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=39.915,116.404&destination=39.99,116.31")));
        fix(a, 39.915, 116.3125);
        assertTrue(a.findViewById(R.id.nav_raster_layout).isShown());
        // Guidance is left with the junction view still up. The second launch below must still
        // show its own junction view.
        a.onBackPressed();
        AppLauncher.settle();
        assertTrue(a.isFinishing());

        a = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=23.135,113.27&destination=23.2,113.35")));
        assertTrue(a instanceof NaviActivity);
        // 0.002° of longitude at 23.135° north ≈ 102.4 km × 0.002 ≈ 205 m short of the bend at
        // 23.135, 113.35.
        fix(a, 23.135, 113.348); // about 200 m before the bend
        assertTrue(a.findViewById(R.id.nav_raster_layout).isShown());
    }

    /** Another app asks for navigation again while guiding: the guidance listens to the GPS once, not once a request. */
    @Test
    public void aSecondNavigationRequestLeavesOneGpsListener() {
        Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=39.915,116.404&destination=39.99,116.31"));
        // Each launch gets its own copy of the same request.
        AppLauncher.launch(new Intent(nav));
        Activity a = AppLauncher.launch(new Intent(nav));
        assertTrue(a instanceof NaviActivity);
        int listeners = 0;
        for (android.location.LocationListener l : shadowOf((LocationManager) a.getSystemService(
                Context.LOCATION_SERVICE)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            // Only listeners whose class name starts with NavLocationService's are counted, which
            // includes its nested and anonymous classes. Listeners from other parts of the app are
            // ignored.
            if (l.getClass().getName().startsWith(com.baidu.navi.location.NavLocationService.class.getName())) {
                listeners++;
            }
        }
        assertEquals(1, listeners);
    }

    /** Guidance on the installed pack's voice; the pack's service goes away: the default voice takes over and the service is let go. */
    @Test
    public void packServiceGoneDuringGuidanceIsLetGo() {
        android.content.pm.PackageInfo pack = new android.content.pm.PackageInfo();
        pack.packageName = "com.baidu.navonline.ttsservice";
        pack.applicationInfo = new android.content.pm.ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        // A package with this name is installed before launch, and the first assertion expects the
        // guidance to start on the pack's voice.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "baidumap://map/direction?mode=navigation&origin=39.915,116.404&destination=39.99,116.31")));
        assertTrue(com.baidu.navi.tts.TTSPlayerManager.getInstance().isLyTtsActive());

        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        android.content.ServiceConnection service = null;
        for (android.content.ServiceConnection c : app.getBoundServiceConnections()) {
            // The last bound connection whose enclosing class is LyTtsPlayer is kept. If none is
            // bound, service stays null and the disconnect call throws.
            if (c.getClass().getEnclosingClass() == com.baidu.navi.tts.LyTtsPlayer.class) {
                service = c;
            }
        }
        // Calling onServiceDisconnected directly simulates the service going away during guidance.
        service.onServiceDisconnected(new android.content.ComponentName(pack.packageName, "TTSService"));
        AppLauncher.settle();
        assertTrue(com.baidu.navi.tts.TTSPlayerManager.getInstance().isEjTtsActive());
        // The connection must also be among the unbound ones, so the player actually released the
        // service.
        assertTrue(app.getUnboundServiceConnections().contains(service));
    }
}
