package com.baidu.baidumaps.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.baidumaps.BaiduMapApplication;
import com.baidu.baidumaps.MapsActivity;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the intents MapEntryController reads back (shortcut keys, baidu_lauch page URIs) and
 * parses the URL parameters of entry intents.
 */
public class LaunchModeHelper {

    /** How MapEntryController prepares the history before opening the target. */
    public enum LaunchMode {
        MAP_MODE, CLEAN_MODE, NORMAL_MAP_MODE, NORMAL_MODE
    }

    /** The mode with this name; MAP_MODE for null or an unknown name. */
    public static LaunchMode parseLaunchMode(String name) {
        for (LaunchMode mode : LaunchMode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return LaunchMode.MAP_MODE;
    }

    public static LaunchMode parseMode(String name) {
        return parseLaunchMode(name);
    }

    /** An intent to MapsActivity; not ACTION_MAIN, so its extras go through MapEntryController. */
    public static Intent createLaunchIntent() {
        Intent intent = new Intent(BaiduMapApplication.getInstance(), MapsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    public static Intent createIntent() {
        return createLaunchIntent();
    }

    /** Opens the page registered under the shortcut key (ShortcutKeyHandler). */
    public static Intent createIntent(String shortcutKey, LaunchMode mode, Bundle args) {
        Intent intent = createLaunchIntent();
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("shortcut_key", shortcutKey);
        intent.putExtra("launch_mode", mode.name());
        return intent;
    }

    /** baidu_lauch://<page class>?launch_mode=<mode>, with args as extras (PageLaunchParser). */
    public static Intent createPageIntent(Class<?> pageClass, LaunchMode mode, Bundle args) {
        Intent intent = createLaunchIntent();
        intent.setData(Uri.parse("baidu_lauch://" + pageClass.getName() + "?launch_mode=" + mode.name()));
        if (args != null) {
            intent.putExtras(args);
        }
        return intent;
    }

    public static Intent buildIntent(Class<?> pageClass, LaunchMode mode, Bundle args) {
        return createPageIntent(pageClass, mode, args);
    }

    public static boolean isValidUri(Uri uri) {
        return uri != null && uri.getScheme() != null && uri.getHost() != null;
    }

    /** URL-decodes as UTF-8; returns the input if it cannot be decoded. */
    public static String decodeUrl(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /** The query parameters of url, as given; empty when there are none. */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<String, String>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                params.put(pair, "");
            }
        }
        return params;
    }

    public static Map<String, String> parseUrlParams(String url) {
        return parseParams(url);
    }

    /** The query parameters of url as String extras. */
    public static Bundle parseToBundle(String url) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : parseParams(url).entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public static Bundle getStreetScapeParams(String url) {
        return parseToBundle(url);
    }

    /** Decodes a geo: URI and separates its parameters with "?", as GeoUriParser reads them. */
    public static String normalizeUri(String geo) {
        String decoded = decodeUrl(geo);
        return decoded == null ? null : decoded.replace('&', '?');
    }

    /** The current location in map coordinates. */
    public static Point getMyLocation() {
        LocationManager2.LocationInfo info = LocationManager2.getInstance().getLocation(LocationListener2.CoordType.CoordType_BD09);
        return new Point((int) info.longitude, (int) info.latitude);
    }

    /** The square bound of half-side radius around center. */
    public static MapBound getBoundByRadius(Point center, int radius) {
        MapBound bound = new MapBound();
        bound.setLeftBottom(center.x - radius, center.y - radius);
        bound.setRightTop(center.x + radius, center.y + radius);
        return bound;
    }

    public static MapBound computeMapBound(Point center, int radius) {
        return getBoundByRadius(center, radius);
    }
}
