package com.baidu.baidumaps.poi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.poi.widget.common.pulltofresh.PullToRefreshListView;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.location.LocationManager2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the search part's pages, for the part's tests. */
final class PoiTestSteps {

    private PoiTestSteps() {
    }

    /**
     * Starts the app as the launcher does, with the map and the location as a fresh process has
     * them (Robolectric keeps static fields from test to test).
     */
    static Activity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the app with the intent (the launcher's or another app's), as a fresh process. */
    static Activity start(Intent intent) {
        MapViewManager.getInstance().destroy();
        try {
            for (String name : new String[] {"instance", "currentLocation", "convertedLocation"}) {
                java.lang.reflect.Field f = LocationManager2.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, name.equals("instance") ? null : new LocationManager2.LocationInfo());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity a = AppLauncher.launch(intent);
        // The search-key and place-field configs the app fetches at start (nearby hub, more, list filters).
        String cache = com.baidu.platform.comapi.util.DeviceInfo.getInstance().getCachePath();
        for (int i = 0; i < 100 && !(new java.io.File(cache, "AroundSearchKey.dat").exists()
                && new java.io.File(cache, "PlaceField_V2.dat").exists()
                && new java.io.File(cache, "PoiSearchKey.dat").exists()); i++) {
            AppLauncher.settle();
        }
        // A finger on the screen: lists select nothing by themselves.
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        return a;
    }

    /** The device reports a fix at the given degrees (GPS and network). */
    static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(20);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        AppLauncher.settle();
    }

    /** The device hands the map's surface its size, as Android does once the map view is laid out. */
    static void showMap() {
        com.baidu.platform.comapi.map.MapGLSurfaceView map = MapViewManager.getInstance().getMapView();
        map.surfaceChanged(map.getHolder(), 0, map.getWidth(), map.getHeight());
        AppLauncher.settle();
    }

    /** The screen point of a place (degrees) on the map. */
    static com.baidu.platform.comapi.geo.Point onMap(double lng, double lat) {
        double[] mc = com.baidu.platform.comjni.tools.GeoUtils.toMapUnits(lng, lat);
        return MapViewManager.getInstance().getMapView().getProjection().geoToPixel(
                new com.baidu.platform.comapi.geo.GeoPoint((int) mc[1], (int) mc[0]), null);
    }

    /** A finger taps the map at the place (degrees), and the app runs past the double-tap wait. */
    static void tapMap(double lng, double lat) {
        com.baidu.platform.comapi.geo.Point p = onMap(lng, lat);
        View map = MapViewManager.getInstance().getMapView();
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        AppLauncher.settle();
    }

    /** A finger drags the map (a few strokes) until the place (degrees) is in the middle of the map view. */
    static void dragMapTo(double lng, double lat) {
        View map = MapViewManager.getInstance().getMapView();
        int x = map.getWidth() / 2, y = map.getHeight() / 2;
        for (int stroke = 0; stroke < 6; stroke++) {
            com.baidu.platform.comapi.geo.Point p = onMap(lng, lat);
            if (Math.abs(p.x - x) < 5 && Math.abs(p.y - y) < 5) {
                return;
            }
            long t = android.os.SystemClock.uptimeMillis();
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
            for (int i = 1; i <= 10; i++) {
                map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                        p.x + (x - p.x) * i / 10, p.y + (y - p.y) * i / 10, 0));
            }
            map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            AppLauncher.settle();
        }
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppLauncher.settle();
    }

    static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edittext_searchbox_search_input)).setText(text);
        AppLauncher.settle();
    }

    /** Main page search box, the keyword, the search button. */
    static void search(Activity a, String keyword) {
        tap(a, R.id.tv_searchbox_home_text);
        type(a, keyword);
        tap(a, R.id.tv_searchbox_history_search);
    }

    /** Taps row (0 = first) of a list, below its header views. */
    static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        AppLauncher.settle();
    }

    static ListView resultList(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The view with the id in the list's rows, headers or footers (laid out or not). */
    static View inList(ListView list, int id) {
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            View v = list.getAdapter().getView(i, null, list).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The texts of every row, header and footer of the list (laid out or not). */
    static List<String> rowTexts(ListView list) {
        List<String> out = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(AppLauncher.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** A phone app that answers the link to the number. */
    static void installDialer(String number) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "phone.example";
        info.activityInfo.name = "phone.example.Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tel:" + number)), info);
    }

    /** The shown view under root whose text is the given one. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The class of the page shown on top. */
    static String page(Activity a) {
        String top = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                top = f.getClass().getName();
            }
        }
        return top;
    }

    /** The web view of the page on top. */
    static android.webkit.WebView shownWebView(Activity a) {
        View view = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a)
                .getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                view = f.getView();
            }
        }
        return webView(view);
    }

    private static android.webkit.WebView webView(View root) {
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView w = webView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The address the web view of the page on top last loaded. */
    static String shownUrl(Activity a) {
        return shadowOf(shownWebView(a)).getLastLoadedUrl();
    }

    /** The web view of the page on top tells the page its address has loaded, as the device's does. */
    static void pageLoaded(Activity a) {
        android.webkit.WebView web = shownWebView(a);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        AppLauncher.settle();
    }

    static List<String> texts(Activity a) {
        return AppLauncher.texts(a.getWindow().getDecorView());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
