/*
 * Tests the radar component. openRadar taps the radar tool on the launched map, scans started
 * activities for the radar MainActivity and builds it; locateAt feeds a network fix through the
 * shadow LocationManager. shown reads the radar screen as its header text followed by each list
 * item's string, and the tests wait on it until the asynchronous lookup lands. Other tests cover
 * the settings shortcut broadcast and the start-up tip that enables the launcher entrance; both
 * dialog helpers search Robolectric's list of shown dialogs.
 */
package com.baidu.components;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.components.radar.RadarEntranceActivity;
import com.baidu.map.components.radar.MainActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Before
    public void newProcess() {
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Starts the app, taps the radar tool and opens the radar screen it asks for. */
    private static MainActivity openRadar() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.tapTool(activity, R.string.tools_radar);
        Intent next;
        do {
            // Skips other activities the launch queued. The radar intent found is then built into
            // a real activity so that its own start code runs.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!MainActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("map", next.getStringExtra("from"));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The phone's network location service reports the fix. */
    private static void locateAt(double lon, double lat) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static List<String> shown(MainActivity radar) {
        List<String> out = new ArrayList<String>();
        // Expects the content view's first child to be a group with the header TextView at index 0
        // and the ListView at index 1. The result is the header followed by String.valueOf of each
        // adapter item.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) radar
                .findViewById(android.R.id.content)).getChildAt(0);
        out.add(((TextView) root.getChildAt(0)).getText().toString());
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    @Test
    public void radarToolCountsThePlacesAroundTheFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity radar = openRadar();
        locateAt(116.4040, 39.9150);
        // A size greater than 1 means at least one category row has arrived after the header.
        ComponentTests.waitFor(() -> shown(radar).size() > 1);

        List<String> shown = shown(radar);
        // The header shows the city for the fix, and the rows carry category counts. contains is
        // used, so other categories and their order do not matter.
        assertEquals("北京市", shown.get(0));
        assertTrue(shown.toString(), shown.contains("银行（2）"));
        assertTrue(shown.toString(), shown.contains("美食（3）"));
        assertTrue(shown.toString(), shown.contains("超市（1）"));
    }

    @Test
    public void fixInNoCityShowsTheNetworkTip() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity radar = openRadar();
        String tip = radar.getString(R.string.component_radar_tips_net_fail);
        // For a fix at 125, 35 the screen ends up with only the network tip: the header and no
        // rows, which the final equality checks.
        locateAt(125.0, 35.0);
        ComponentTests.waitFor(() -> shown(radar).get(0).equals(tip));

        assertEquals(java.util.Arrays.asList(tip), shown(radar));
    }

    @Test
    public void settingsRadarItemAsksTheLauncherForAShortcutToTheRadar() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ComponentTests.tapTool(activity, R.string.tools_setting);
        // The shortcut item sends the launcher's INSTALL_SHORTCUT broadcast, taken here as the
        // newest broadcast.
        activity.findViewById(R.id.set_radar_shortcut_layout).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(activity.getString(R.string.component_radar_name),
                shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's target intent must name the radar MainActivity and produce a content view
        // when built.
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(MainActivity.class, target).setup().get()
                .findViewById(android.R.id.content) != null);
    }

    /** The start's nearby-shortcut tip: accepted, the launcher's entrance becomes the radar's. */
    @Test
    public void nearbyShortcutTipSwitchesTheLauncherEntranceToTheRadar() {
        Activity activity = AppLauncher.launch(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Up to six rounds. Each round waits until either tip shows and declines any showing
        // AlertDialog with its negative button, so the tips shown earlier get out of the way. The
        // loop stops once the nearby tip is showing.
        for (int i = 0; i < 6 && nearbyTip() == null; i++) {
            ComponentTests.waitFor(() -> nearbyTip() != null || otherTip() != null);
            if (otherTip() != null) {
                otherTip().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
                AppLauncher.settle();
            }
        }
        android.app.Dialog tip = nearbyTip();
        assertTrue(tip != null);
        // Accepting shows the toast and enables RadarEntranceActivity. That entrance, once built,
        // starts the radar MainActivity.
        tip.findViewById(R.id.usertip_nearby_OK).performClick();
        AppLauncher.settle();

        assertEquals("快捷入口身边雷达已添加", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageManager pm = activity.getPackageManager();
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new android.content.ComponentName(activity,
                        RadarEntranceActivity.class)));
        Robolectric.buildActivity(RadarEntranceActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A start tip shown before it (location accuracy...), which the user declines. */
    private static android.app.AlertDialog otherTip() {
        // Returns the first showing AlertDialog among all dialogs shown so far, or null; isShowing
        // skips dialogs already closed.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
                return (android.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The start's nearby-shortcut tip, while it shows. */
    private static android.app.Dialog nearbyTip() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // A dialog counts as the nearby tip while it is showing and contains the
            // usertip_nearby_OK view.
            if (dialog.isShowing() && dialog.findViewById(R.id.usertip_nearby_OK) != null) {
                return dialog;
            }
        }
        return null;
    }
}
