/*
 * Opens street and indoor panoramas the way another app would, through streetscape view intents,
 * and checks titles, page changes and what the map engine reports. openPanorama accepts the
 * no-Wi-Fi notice if one is showing. title reads the street name from the top bar, and the tests
 * wait for it to change before acting. count and tapText walk view trees: the first counts views
 * with an id, the second clicks a view by its text. After a switch, MapEngineManager.getEngineInfo
 * is compared with the expected panorama id.
 */
package com.baidu.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.components.street.page.IndoorScapePage;
import com.baidu.components.street.page.StreetscapePage;
import com.baidu.components.street.page.StreetscapeReportErrorPage;
import com.baidu.components.street.page.StreetscapeViewMapPage;
import com.baidu.mapframework.widget.MapClientWebView;
import com.baidu.platform.comapi.dataengine.MapEngineManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreetscapeTest {

    @Before
    public void newProcess() {
        ComponentTests.newProcess();
    }

    @After
    public void endProcess() {
        AppLauncher.endProcess();
    }

    /** Another app opens the panorama; the user accepts the no-Wi-Fi notice when it shows. */
    static Activity openPanorama(String uri) {
        Activity activity = AppLauncher.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // Only the latest dialog is checked, once, right after the launch; a notice that shows
        // later is not handled here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppLauncher.settle();
        }
        return activity;
    }

    /**
     * The title text sits inside the streetscape_title bar, so the lookup goes through that view
     * first.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.streetscape_title)
                .findViewById(R.id.tv_topbar_middle_detail)).getText().toString();
    }

    @Test
    public void sharedPanoramaOpensWithItsStreetAndSwitchesToNight() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P0101&panotype=street");
        ComponentTests.waitFor(() -> "东长安街".equals(title(activity)));

        assertEquals(StreetscapePage.class.getName(), AppLauncher.topPage());
        assertEquals("东长安街", title(activity));
        // Night mode arrives asynchronously through StreetState's geoInfo.mode, and the engine
        // then holds P0102 instead of P0101.
        activity.findViewById(R.id.night_scape_btn).performClick();
        ComponentTests.waitFor(() -> "night".equals(com.baidu.components.street.model.StreetState
                .getInstance().geoInfo.mode));
        assertEquals("P0102", com.baidu.platform.comapi.dataengine.MapEngineManager.getInstance()
                .getEngineInfo());
    }

    /**
     * Share asks the search engine for the panorama's share link (type 7) and offers the text with
     * it; the user sends it with the phone's messaging app.
     */
    @Test
    public void panoramaIsSharedWithItsLink() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P0101&panotype=street");
        ComponentTests.waitFor(() -> "东长安街".equals(title(activity)));
        // A messaging app is registered for plain-text SEND with a default category, and the
        // chooser row at position 0 must be labelled with its nonLocalizedLabel.
        android.content.pm.ResolveInfo sms = new android.content.pm.ResolveInfo();
        sms.nonLocalizedLabel = "信息";
        sms.activityInfo = new android.content.pm.ActivityInfo();
        sms.activityInfo.packageName = "com.android.mms";
        sms.activityInfo.name = "com.android.mms.ui.ComposeMessageActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), sms);

        activity.findViewById(R.id.iv_topbar_right_map).performClick();
        // The share link comes back asynchronously. The wait ends once the latest dialog is a
        // showing AlertDialog with a list view.
        ComponentTests.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue("no share link came back", choices != null);
        assertEquals("[信息]", AppLauncher.texts(choices.getAdapter().getView(0, null, choices)).toString());
        choices.performItemClick(null, 0, 0);
        AppLauncher.settle();
        // sms_body must consist of the title, a newline, an http link without spaces and the
        // bracketed tag; matches covers the whole string.
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(text, text.matches("东长安街\\nhttp://\\S+\\[示例应用全景\\]"));
    }

    @Test
    public void bottomBarShowsWhereYouAreReportsAProblemAndRoutesThere() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P0201&panotype=street");
        ComponentTests.waitFor(() -> "中山东一路".equals(title(activity)));

        // See-map shows the current position on a page inside page_container, and back returns to
        // the panorama.
        activity.findViewById(R.id.btn_see_map).performClick();
        AppLauncher.settle();
        assertEquals(StreetscapeViewMapPage.class.getName(), AppLauncher.topPage());
        View page = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.page_container).getView();
        assertTrue(AppLauncher.texts(page).contains("中山东一路"));
        assertEquals(activity.getString(R.string.streetscape_now_position),
                ((TextView) page.findViewById(R.id.titleTV)).getText().toString());
        activity.onBackPressed();
        AppLauncher.settle();

        activity.findViewById(R.id.btn_report_problem).performClick();
        AppLauncher.settle();
        assertEquals(StreetscapeReportErrorPage.class.getName(), AppLauncher.topPage());
        // The report page loads a form URL carrying the panorama id as extend_street_id. Sending
        // the close_report URL through the WebViewClient returns to the panorama page.
        WebView report = ((MapClientWebView) activity.findViewById(R.id.webview_content)).getWebView();
        String url = shadowOf(report).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://client.map.example/streetscape/report.html?"));
        assertTrue(url, url.contains("extend_street_id=P0201"));
        shadowOf(report).getWebViewClient().shouldOverrideUrlLoading(report,
                "bdapi://streetscape?type=close_report");
        AppLauncher.settle();
        assertEquals(StreetscapePage.class.getName(), AppLauncher.topPage());

        // Go-here opens route search from the panorama.
        activity.findViewById(R.id.btn_go_hereA).performClick();
        AppLauncher.settle();
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
    }

    @Test
    public void sharedIndoorPanoramaListsItsFloorsAndSwitchesFloor() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=I0301&panotype=inter");
        TextView title = (TextView) activity.findViewById(R.id.tv_topbar_middle_detail);
        ComponentTests.waitFor(() -> "王府井百货".equals(title.getText().toString()));

        assertEquals(IndoorScapePage.class.getName(), AppLauncher.topPage());
        Button floor = (Button) activity.findViewById(R.id.floornum_btn);
        assertEquals("1F", floor.getText().toString());
        // The floor button opens the floor list in h_list_view. Tapping 2F switches the engine to
        // I0301F2 and relabels the button.
        floor.performClick();
        AppLauncher.settle();
        tapText(activity.findViewById(R.id.h_list_view), "2F");
        ComponentTests.waitFor(() -> "I0301F2".equals(MapEngineManager.getInstance().getEngineInfo()));
        assertEquals("2F", floor.getText().toString());
    }

    @Test
    public void unknownPanoramaShowsTheLoadFailure() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P9999&panotype=street");
        // P9999 fails to load: the title shows the failure string and the map frame is visible.
        String failure = activity.getString(R.string.streetscape_load_failture);
        ComponentTests.waitFor(() -> failure.equals(title(activity)));

        assertEquals(failure, title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapview_frame).getVisibility());
    }

    /** The see-map page opened a second time shows one here-bubble, not one per opening. */
    @Test
    public void seeMapOpenedAgainShowsOneBubble() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P0201&panotype=street");
        ComponentTests.waitFor(() -> "中山东一路".equals(title(activity)));
        activity.findViewById(R.id.btn_see_map).performClick();
        AppLauncher.settle();
        activity.onBackPressed();
        AppLauncher.settle();

        // The second visit follows a first visit and a back. Exactly one titleTV in the page shows
        // the here-bubble was not added again.
        activity.findViewById(R.id.btn_see_map).performClick();
        AppLauncher.settle();
        assertEquals(StreetscapeViewMapPage.class.getName(), AppLauncher.topPage());
        View page = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.page_container).getView();
        assertEquals(1, count(page, R.id.titleTV));
    }

    /** After a failed load the page loads the panorama again once the network comes back. */
    @Test
    public void failedPanoramaLoadsAgainWhenTheNetworkReturns() {
        Activity activity = openPanorama("bdapp://map/streetscape?panoid=P9999&panotype=street");
        String failure = activity.getString(R.string.streetscape_load_failture);
        ComponentTests.waitFor(() -> failure.equals(title(activity)));
        // shown counts the dialogs before the network change; any dialog shown after it is taken
        // as the sign of a new load.
        int shown = ShadowDialog.getShownDialogs().size();

        // A connected Wi-Fi NetworkInfo, with its type name set by reflection, is made active
        // before CONNECTIVITY_ACTION is sent, so the receiver sees a connected network.
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        activity.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ComponentTests.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertTrue("no new load", ShadowDialog.getShownDialogs().size() > shown);
    }

    /** How many views in the tree have the id. */
    private static int count(View view, int id) {
        // Counts the view itself plus, recursively, every descendant. For example, a group with
        // the id holding one child with the id gives 2.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                n += count(group.getChildAt(i), id);
            }
        }
        return n;
    }

    /** Taps the shown view whose own text, or whose child's, is the text. */
    private static boolean tapText(View view, String text) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A clickable view is tapped when its texts include the text and, for a group, that text
        // is its only one. A row holding several labels is passed over and its children are
        // searched instead; the result of performClick is returned.
        if (view.isClickable() && AppLauncher.texts(view).contains(text)
                && (!(view instanceof android.view.ViewGroup) || AppLauncher.texts(view).size() == 1)) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search is depth first with children in order, and the first successful tap
                // ends it.
                if (tapText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
