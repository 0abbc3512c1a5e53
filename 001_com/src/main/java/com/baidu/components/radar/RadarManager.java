/*
 * Drives the radar feature: it keeps on/off and hide flags through RadarHelper, runs a one-shot
 * location request, and turns a fix into nearby category counts. startLocation registers the
 * single listener, resets the shared locationDone flag, starts a 10-second timeout thread and then
 * starts the client. Either a fix or the timeout ends up in handleLocation, which stops the client
 * under a lock. A valid fix is converted by RadarJNI.coorEncrypt into mapPoint, reverse geocoded
 * into cityCode and cityName, and then passed to searchNearby, whose parsed CatalogItemModel list
 * goes to the caller's callback. launchSearch and launchCitySearch later reuse mapPoint and
 * cityName to open a place search, and the static helpers handle launcher shortcuts and statistics
 * events.
 */
package com.baidu.components.radar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.components.radar.model.CatalogItemModel;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.map.components.radar.MainActivity;
import com.baidu.mapframework.http.AsyncHttpClient;
import com.baidu.mapframework.http.JsonResponseHandler;
import com.baidu.mapframework.http.RequestParams;
import com.baidu.platform.comapi.geo.Point;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarManager {
    private RadarHelper radarHelper;
    private LocationClient locationClient;
    private LocationClientOption locationOption;
    private RadarLocationListener locationListener;
    private Context context;
    /**
     * Filled only by a successful reverseGeocode and sent as the c= parameter of searchNearby, so
     * it is empty until the first geocode succeeds.
     */
    String cityCode = "";
    /**
     * Also set by reverseGeocode, and used as the region of launchSearch and as the fallback
     * region of launchCitySearch.
     */
    public String cityName = "";
    /**
     * Replaced only when coorEncrypt returns two non-zero coordinates, so after a failed fix it
     * still holds the previous point.
     */
    private Point mapPoint = new Point();
    /**
     * Static, so each new RadarManager replaces it, and every instance then sends events and
     * search parameters with the context of the last one built.
     */
    private static RadarStatistics statistics;

    private static final String HIDE_TIP_KEY = "compontent_radar_hide_tip";
    private static final String HIDE_TOOL_BOX_KEY = "compontent_radar_hide_tool_box";
    private static final String HIDE_ITEM_KEY = "compontent_radar_hide_item";
    private static final String SHORTCUT_ONCE_KEY = "compontent_radar_create_shoutcut_once_key";
    private static final String RADAR_OPEN_KEY = "compontent_radar_open";

    /**
     * Gives one item its own flag key for hideItem and isItemHidden, separate from the generic
     * HIDE_ITEM_KEY.
     */
    public final static String HIDE_ITEM_HAPPINESS_KEY = HIDE_ITEM_KEY + "_happiness";

    /**
     * Result channel for the location, geocode and nearby-search steps; failures carry a
     * RadarError instead of a result.
     */
    public interface ResultCallback<T> {
        void onSuccess(T results);

        void onError(RadarError err);
    }

    public enum RadarError {
        SUCCESS, LOCATION_ERR, NET_ERR, UNKNOW_ERR, TIME_OUT, GET_CITYID_ERR;
    }

    /**
     * Each instance gets its own RadarHelper, LocationClient and option, because both null checks
     * below run on fresh fields.
     */
    public RadarManager(Context context) {
        if (null == context)
            throw new NullPointerException("mActivity is null");

        this.context = context;
        radarHelper = new RadarHelper(this.context);
        statistics = new RadarStatistics(this.context);
        if (null == locationClient) {
            locationClient = new LocationClient(this.context);
        }
        if (null == locationOption) {
            locationOption = createLocationOption();
        }
    }

    /**
     * Coordinates are requested as bd09ll, the same coord_type that reverseGeocode sends, and a
     * scan span of 0 sets the client up for a single request rather than periodic updates.
     */
    private LocationClientOption createLocationOption() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setCoordType("bd09ll");
        mOption.setScanSpan(0);
        mOption.setAddrType("detail");
        mOption.setServiceName("com.baidu.BaiduMap.service");
        mOption.b(true);
        mOption.setOpenGps(true);
        mOption.setProdName("baidu_map_component_radar");
        return mOption;
    }

    public Point getMapPoint() {
        return mapPoint;
    }

    public void hideTip() {
        radarHelper.putBoolean(HIDE_TIP_KEY, true);
    }

    public boolean isTipHidden() {
        return radarHelper.getBoolean(HIDE_TIP_KEY);
    }

    /**
     * A null or empty key falls back to HIDE_ITEM_KEY, so hideItem(null) and hideItem("") set the
     * same flag that isItemHidden(null) later reads.
     */
    public void hideItem(String key) {

        if (key == null || key.equals("")) {
            key = HIDE_ITEM_KEY;
        }
        radarHelper.putBoolean(key, true);
    }

    public boolean isItemHidden(String key) {

        if (key == null || key.equals("")) {
            key = HIDE_ITEM_KEY;
        }
        return radarHelper.getBoolean(key);
    }

    public boolean isToolBoxHidden() {
        return radarHelper.getBoolean(HIDE_TOOL_BOX_KEY);
    }

    public void markShortcutCreated() {
        radarHelper.putBoolean(SHORTCUT_ONCE_KEY, true);
    }

    public boolean isShortcutCreated() {
        return radarHelper.getBoolean(SHORTCUT_ONCE_KEY);
    }

    public void hideToolBox() {
        radarHelper.putBoolean(HIDE_TOOL_BOX_KEY, true);
    }

    public boolean isRadarOpen() {
        return radarHelper.getBoolean(RADAR_OPEN_KEY);
    }

    public void setRadarOpen(boolean open) {
        radarHelper.putBoolean(RADAR_OPEN_KEY, open);
    }

    /** Starts a location run with no listener, so the next radar screen finds the client warm. */
    public void startRadar() {
        // With a null callback, handleLocation still stops the client on a fix but leaves
        // locationDone false, so the timeout thread also calls handleLocation 10 seconds later and
        // stops the client again.
        startLocation(null);
    }

    /**
     * This flag is static and shared across instances. It becomes true once a fix or a timeout has
     * been handled for a callback. The timeout task reads it to decide whether to report TIME_OUT.
     */
    private static boolean locationDone = false;

    /**
     * Turning GPS off is written into the shared locationOption, which startLocation hands back to
     * the client on its next call.
     */
    private void stopLocation() {
        if (null != locationClient && locationClient.isStarted()) {
            locationOption.setOpenGps(false);
            locationClient.setLocationOption(locationOption);
        }

        // The listener is unregistered here and registered again by each startLocation, so a
        // stopped client does not keep calling it.
        if (null != locationClient && null != locationListener) {
            locationClient.unregisterLocationListener(locationListener);
        }
        if (null != locationClient) {
            locationClient.stop();
        }
    }

    /**
     * Per-instance monitor that serializes the client's callback thread and the timeout thread
     * inside handleLocation.
     */
    private Object lock = new Object();

    /**
     * Called with a real fix by the listener and with null by the timeout thread; the null case
     * becomes TIME_OUT unless a fix was already handled.
     */
    private void handleLocation(final ResultCallback<ArrayList<CatalogItemModel>> callback, BDLocation location) {

        // This location type is dropped before the lock: the client is not stopped, no callback
        // runs and locationDone stays false, so the timeout can still report TIME_OUT.
        if (location != null && location.getLocType() == 67) {
            return;
        }

        synchronized (lock) {
            if (location == null && locationDone) {
                return;
            }
            // The client is stopped before the callback check, so runs started by startRadar with
            // no callback are stopped too.
            stopLocation();

            if (null != callback) {
                // Set before the branches, so a timeout thread that wakes while the geocode or
                // search is still pending sees the run as done.
                locationDone = true;

                if (null != callback && location == null) {
                    callback.onError(RadarError.TIME_OUT);
                } else if (!isValidLocation(location)) {
                    callback.onError(RadarError.LOCATION_ERR);
                } else {
                    // Results are truncated to int, e.g. 12958160.7 becomes 12958160; the launch
                    // methods later send this point with coord_type=bd09mc.
                    double[] result = RadarJNI.coorEncrypt(location.getLongitude(), location.getLatitude(), 0);
                    // Fewer than two values ends the run with UNKNOW_ERR and leaves mapPoint
                    // untouched.
                    if (null == result || result.length < 2) {
                        callback.onError(RadarError.UNKNOW_ERR);
                        return;
                    }
                    Point point = new Point((int) result[0], (int) result[1]);
                    // A zero on either axis is treated as a failed fix rather than a real
                    // position.
                    if (point.x == 0 || point.y == 0) {
                        callback.onError(RadarError.LOCATION_ERR);
                    } else {
                        // mapPoint is stored before the geocode, so if the geocode then fails,
                        // launchSearch uses the new point with the previous cityName.
                        mapPoint = point;
                        // The geocoder receives the raw bd09ll longitude and latitude from the
                        // fix, not the converted point.
                        reverseGeocode(location.getLongitude(), location.getLatitude(), new ResultCallback<RadarError>() {

                            @Override
                            public void onSuccess(RadarError results) {
                                locationDone = true;
                                // The converted point is sent as decimal strings, e.g. x 12958160
                                // becomes "12958160" for nb_x.
                                searchNearby(mapPoint.x + "", mapPoint.y + "", callback);
                            }

                            @Override
                            public void onError(RadarError err) {
                                // Any geocode failure, including a JSON parse error, reaches the
                                // caller as GET_CITYID_ERR.
                                callback.onError(RadarError.GET_CITYID_ERR);
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Only these three location types count as usable; any other type, or a null location, gives
     * LOCATION_ERR.
     */
    private boolean isValidLocation(BDLocation location) {
        return location != null && (location.getLocType() == 61
                || location.getLocType() == 161
                || location.getLocType() == 66);
    }

    private void reverseGeocode(double lon, double lat, final ResultCallback<RadarError> callback) {
        // Latitude comes first, e.g. lat 39.9 and lon 116.4 give "39.9,116.4".
        final String location = lat + "," + lon;
        String url = "http://api.map.example/geocoder?" + "location=" + location + "&coord_type=bd09ll" + "&output=json";
        final AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new JsonResponseHandler() {
            // Lets onFinish tell whether onSuccess or onFailure below has already reported to the
            // callback.
            private boolean reported = false;

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                reported = true;
                try {
                    // cityCode is written before cityName is read, so a response without
                    // addressComponent.city leaves a new cityCode beside the old cityName and
                    // reports UNKNOW_ERR.
                    cityCode = jSONObject.getJSONObject("result").getString("cityCode");
                    cityName = jSONObject.getJSONObject("result").getJSONObject("addressComponent").getString("city");
                    callback.onSuccess(RadarError.SUCCESS);
                } catch (JSONException e) {
                    callback.onError(RadarError.UNKNOW_ERR);
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {
                super.onFailure(throwable, errorResponse);
                reported = true;
                callback.onError(RadarError.UNKNOW_ERR);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // When neither override above ran, an error is raised only if a city field is
                // still empty; if both remain from an earlier run, the callback gets nothing.
                if (!reported && (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(cityName)))
                    callback.onError(RadarError.GET_CITYID_ERR);
            }
        });
    }

    /**
     * lon and lat are the converted mapPoint values and become nb_x and nb_y.
     */
    private void searchNearby(String lon, String lat, final ResultCallback<ArrayList<CatalogItemModel>> callBack) {

        final AsyncHttpClient client = new AsyncHttpClient();
        // The category list in wd and the other query values are fixed; only cityCode and the two
        // coordinates vary per call.
        String url = "http://client.map.example/" + "?qt=nba" + "&c=" + cityCode + "&wd=%E9%93%B6%E8%A1%8C$$%E6%B4%97%E6%B5%B4$$%E5%85%AC%E4%BA%A4%E7%AB%99$$%E7%BE%8E%E9%A3%9F$$%E9%85%92%E5%BA%97$$KTV$$%E7%BD%91%E5%90%A7$$%E5%8A%A0%E6%B2%B9%E7%AB%99$$%E8%B6%85%E5%B8%82$$%E5%85%AC%E5%8E%95" + "&wdn=10" + "&rn=11" + "&nb_x=" + lon + "&nb_y=" + lat + "&r=500" + "&ie=utf-8" + "&oue=1"
                + "&res=api" + "&rn=0" + "&l=12";

        // The common statistics fields (resid, cuid, os, sv, channel) are sent with the search
        // request as well.
        RequestParams params = new RequestParams(statistics.buildCommonParams());
        client.get(url, params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                try {
                    // Each array entry becomes a CatalogItemModel of return_query and total; a
                    // missing return_query becomes "" through optString, but a missing total
                    // throws and discards the whole list as UNKNOW_ERR, while an empty array
                    // yields an empty list through onSuccess.
                    JSONArray results = response.getJSONObject("result").getJSONArray("result_array");
                    ArrayList<CatalogItemModel> list = new ArrayList<CatalogItemModel>();
                    final int len = results.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject content = results.getJSONObject(i);
                        CatalogItemModel model = new CatalogItemModel(content.optString("return_query"), content.getInt("total"));
                        list.add(model);
                    }
                    callBack.onSuccess(list);
                } catch (JSONException e) {
                    callBack.onError(RadarError.UNKNOW_ERR);
                }
            }

            @Override
            public void onFailure(Throwable throwable, JSONArray errorResponse) {

                super.onFailure(throwable, errorResponse);
                // Unlike reverseGeocode, there is no onFinish fallback here, so only this failure
                // override reports an error.
                callBack.onError(RadarError.UNKNOW_ERR);
            }

            @Override
            public void onFinish() {

                super.onFinish();
            }

        });
    }

    /**
     * Only the first listener is kept, and each call gives it the callback passed.
     * locationDone is reset before the timeout starts, so a true value left by an earlier run
     * cannot suppress this run's timeout.
     */
    public void startLocation(ResultCallback<ArrayList<CatalogItemModel>> callBack) {
        if (this.locationListener == null) {
            this.locationListener = new RadarLocationListener(callBack);
        }
        this.locationListener.callback = callBack;
        // Registered on every call, which balances the unregister done in stopLocation.
        locationClient.registerLocationListener(this.locationListener);
        locationClient.setLocationOption(locationOption);
        locationDone = false;
        // The timeout thread starts before the client so the 10-second window also covers client
        // start-up.
        this.locationListener.startTimeout();
        locationClient.start();
    }

    /**
     * Adds the extra from=map; any failure to start the activity is swallowed, so the call then
     * does nothing.
     */
    public static void openRadarActivity(Context context) {
        // Marks the map as the launch source
        try {
            Intent intent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "map");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Broadcasts an install request to the launcher for a MainActivity shortcut with an
     * ACTION_VIEW intent; duplicate=false is passed along with it.
     */
    public static void createShortcut(Context context) {
        if (null == context)
            throw new NullPointerException("context is null");

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.component_radar_name));
        shortcut.putExtra("duplicate", false);

        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent.setClassName(context, MainActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.component_radar_desktop);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        context.sendBroadcast(shortcut);
    }

    /**
     * Uses the same name and ACTION_VIEW intent as createShortcut, so the uninstall request
     * describes the shortcut that createShortcut installs.
     */
    public static void removeShortcut(Context context) {
        if (null == context)
            throw new NullPointerException("context is null");

        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.component_radar_name));
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        final String className = MainActivity.class.getName();
        shortcutIntent.setClassName(context, className);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * Same as removeShortcut but describes a shortcut whose intent uses ACTION_MAIN instead of
     * ACTION_VIEW.
     */
    public static void removeShortcutWithMainAction(Context context) {
        if (null == context)
            throw new NullPointerException("context is null");

        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.component_radar_name));
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(context, MainActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * Sets the MainActivity component to enabled; DONT_KILL_APP asks the package manager not to
     * kill the running app for this change.
     */
    public static void enableRadarComponent(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm != null) {
            ComponentName receiver = new ComponentName(context.getApplicationContext(), MainActivity.class);
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Radius 0 becomes 500 and an empty CityName falls back to cityName from the last geocode;
     * e.g. pointx 12958160 and pointy 4825923 give location "4825923,12958160", and key and city
     * go into the URI unencoded. Returns false if parsing or starting the activity throws.
     */
    public boolean launchCitySearch(String key, int Radius, int pointx, int pointy, String CityName) {
        boolean launched = false;
        String cityName = "";
        String location = pointy + "," + pointx;
        int radius = 0;

        if (Radius == 0) radius = 500;
        else radius = Radius;

        if (StringHelper.isEmpty(CityName)) {
            cityName = this.cityName;
        } else {
            cityName = CityName;
        }

        System.out.println("key:" + key + " CityName:" + cityName + " mPoint.x:" + pointx + " mPoint.y:" + pointy + " Radius:" + radius);
        try {
            Intent searchIntent = Intent.parseUri("intent://map/place/search?coord_type=bd09mc&zoom=" + "&query=" + key + "&region=" + cityName + "&location=" + location + "&radius=" + radius + "&bounds=" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap.fute;end", 0);
            context.startActivity(searchIntent);
            launched = true;
        } catch (Exception e) {
        }

        return launched;
    }

    /**
     * Same search as launchCitySearch, but always from mapPoint and cityName, so it reflects the
     * last fix and geocode handled by this instance.
     */
    public boolean launchSearch(String key, int Radius) {
        boolean launched = false;
        String cityName = this.cityName;
        String location = mapPoint.y + "," + mapPoint.x;
        int radius = 0;

        if (Radius == 0) radius = 500;
        else radius = Radius;

        System.out.println("key:" + key + " CityName:" + this.cityName + " mPoint.x:" + mapPoint.x + " mPoint.y:" + mapPoint.y + " Radius:" + radius);
        try {
            Intent searchIntent = Intent.parseUri("intent://map/place/search?coord_type=bd09mc&zoom=" + "&query=" + key + "&region=" + cityName + "&location=" + location + "&radius=" + radius + "&bounds=" + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap.fute;end", 0);
            context.startActivity(searchIntent);
            launched = true;
        } catch (Exception e) {
        }

        return launched;
    }

    /**
     * These event methods only forward to the static statistics object, so they report with the
     * context of the last constructed manager.
     */
    public void sendToolboxEvent(boolean isFirst) {
        statistics.sendToolboxClick(isFirst);
    }

    public void sendInitEvent() {
        statistics.sendHomeInit();
    }

    public void sendQuickEntryEvent() {
        statistics.sendQuickEntry();
    }

    void sendCategoryEvent(String keyword) {
        statistics.sendKeywordSearch(keyword);
    }

    public void sendMoreTypesEvent() {
        statistics.sendMoreType();
    }

    public void sendHotCategoryEvent(String keyword) {
        statistics.sendHotCategory(keyword);
    }

    public void sendMoreCategoryEvent(String keyword) {
        statistics.sendMoreCategory(keyword);
    }

    /**
     * One instance per manager; startLocation swaps its callback each run, and both the client and
     * the timeout thread route through handleLocation.
     */
    private class RadarLocationListener implements com.baidu.location.BDLocationListener {
        private ResultCallback<ArrayList<CatalogItemModel>> callback;

        void startTimeout() {
            try {
                // A new thread starts on every call and is not cancelled by a fix; only
                // locationDone keeps it from reporting.
                new Thread(timeoutTask).start();
            } catch (Exception e) {
            }
        }

        public RadarLocationListener(ResultCallback<ArrayList<CatalogItemModel>> callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            handleLocation(callback, location);
        }

        @Override
        public void onReceivePoi(BDLocation location) {
        }

        // Reports a timeout if no location has been handled after 10 seconds
        private Runnable timeoutTask = new Runnable() {

            @Override
            public void run() {

                try {
                    // An interrupt ends the wait early, and the locationDone check below still
                    // runs.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {

                }
                if (!locationDone) {
                    // Reads callback when it wakes, so a startLocation in the meantime makes this
                    // timeout report to the newer callback.
                    handleLocation(callback, null);
                }
            }
        };

    }

}
