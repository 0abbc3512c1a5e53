/*
 * Static steps that act as a user on the app running under Robolectric. The action steps click,
 * type, press back or click a list row on a view found by id in the given activity. They then call
 * AppLauncher.settle so posted work is done before the test looks at anything. Other helpers only
 * read state: the fragment in the page container, the window's texts, the latest toast and whether
 * a view is visible. locate pushes a network fix straight into the app's location client by
 * reflection.
 */
package com.baidu.baidumaps.route;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.common.event.MenuItem2;
import com.baidu.baidumaps.tools.page.ToolsPage;
import com.baidu.location.LocationClient;
import com.baidu.mapframework.location.LocationManager2;

import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What a user does on the route screens, for the route part's tests. */
final class RouteSteps {
    /**
     * No instances; the class only holds static steps.
     */
    private RouteSteps() {
    }

    static Activity launch() {
        // The launcher intent, as when the user taps the app icon.
        return AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The main map page's route button. */
    static void openRoutePage(Activity a) {
        a.findViewById(R.id.route).performClick();
        AppLauncher.settle();
    }

    /** Taps a start or end field, types the text on the input page and confirms it. */
    static void enter(Activity a, int field, String text) {
        // Each view is looked up only after the previous step has settled. The input box and the
        // confirm button belong to the page the field tap opens.
        a.findViewById(field).performClick();
        AppLauncher.settle();
        ((EditText) a.findViewById(R.id.edittext_searchbox_search_input)).setText(text);
        AppLauncher.settle();
        a.findViewById(R.id.tv_searchbox_history_search).performClick();
        AppLauncher.settle();
    }

    /** Picks a tab (car, bus or foot button) and taps search. */
    static void search(Activity a, int tab) {
        // Both clicks run back to back and a single settle follows them.
        a.findViewById(tab).performClick();
        a.findViewById(R.id.iv_topbar_right_search).performClick();
        AppLauncher.settle();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppLauncher.settle();
    }

    static void back(Activity a) {
        a.onBackPressed();
        AppLauncher.settle();
    }

    static void tapRow(ListView list, int position) {
        // The row's view is built from the adapter with no recycled view. It is passed with its
        // position and id, so the list's item listener gets what a real tap gives it, without the
        // list being laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        AppLauncher.settle();
    }

    /** Taps the tool with that id on the tools page. */
    static void openTool(Activity a, int id) {
        // Goes to the tools page and walks every group and child of its expandable list for a
        // MenuItem2 whose id matches.
        tap(a, R.id.tools);
        ToolsPage page = (ToolsPage) shownPage(a);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.el_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((MenuItem2) adapter.getChild(g, c)).getId() == id) {
                    // The page's child-click handler is called directly, with a null view and c as
                    // both child position and row id; the first match wins.
                    page.onChildClick(list, null, g, c, c);
                    AppLauncher.settle();
                    return;
                }
            }
        }
        // No tool with that id in any group fails the test here.
        throw new AssertionError("no tool " + id);
    }

    static Fragment shownPage(Activity a) {
        // Only works when the activity is a FragmentActivity; otherwise the cast throws.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    static List<String> texts(Activity a) {
        // Every text under the window's decor view, so it covers the page in front and the bars
        // around it.
        return AppLauncher.texts(a.getWindow().getDecorView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The device reports a network fix at that place (degrees). */
    static void locate(double lat, double lng) {
        // A network-provider fix with 30 m accuracy, stamped with the current wall-clock time.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        try {
            // The private locationClient of the LocationManager2 singleton is read by reflection,
            // and the fix is given to its onLocationChanged. This bypasses the system location
            // service.
            java.lang.reflect.Field client = LocationManager2.class.getDeclaredField("locationClient");
            client.setAccessible(true);
            ((LocationClient) client.get(LocationManager2.getInstance())).onLocationChanged(fix);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, such as a renamed field, becomes an unchecked exception that
            // fails the test.
            throw new IllegalStateException(e);
        }
        AppLauncher.settle();
    }

    static boolean shown(View v) {
        // A null view counts as not shown, and so do INVISIBLE and GONE.
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
