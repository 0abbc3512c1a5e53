package com.baidu.baidumaps.base;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.base.indoor.IndoorPage;
import com.baidu.baidumaps.common.task.SelectPointTask;
import com.baidu.baidumaps.mylocation.page.MyLocationDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.ugc.favourite.FavPoiInfo;
import com.baidu.baidumaps.ugc.favourite.FavPoiJsonCodec;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.FpPage;
import com.baidu.mapframework.app.fpstack.HistoryRecord;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.common.sensor.OrientationManager;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.map.FavoriteLayer;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comjni.map.basemap.AppBaseMap;
import com.baidu.platform.comjni.tools.GeoUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @After
    public void endProcess() {
        AppLauncher.endProcess();
        // the page history and the map view of the ended process go with it
        TaskManagers.get().clearHistory();
        MapViewManager.getInstance().destroy();
    }

    static Activity launch() {
        return AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static MapGLSurfaceView map() {
        return MapViewManager.getInstance().getMapView();
    }

    /** A finger taps the map view at the screen point, and the app runs past the double-tap wait. */
    static void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        map().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppLauncher.settle();
    }

    /** The screen point of a point in map units. */
    static Point screen(int x, int y) {
        return map().getProjection().geoToPixel(new GeoPoint(y, x), null);
    }

    static String scale(Activity a) {
        return ((TextView) a.findViewById(R.id.map_scale)).getText().toString().trim();
    }

    @Test
    public void zoomButtonsAndGesturesStayBetweenLevels3And19WithTheScaleBar() {
        Activity activity = launch();
        View in = activity.findViewById(R.id.zoom_in);
        View out = activity.findViewById(R.id.zoom_out);
        assertEquals("5公里", scale(activity));
        for (int i = 0; i < 8; i++) {
            in.performClick();
            AppLauncher.settle();
        }
        assertEquals(19, (int) map().getMapStatus().level);
        assertFalse(in.isEnabled());
        assertEquals("20米", scale(activity));
        out.performClick();
        AppLauncher.settle();
        assertTrue(in.isEnabled());
        assertEquals("50米", scale(activity));
        long t = SystemClock.uptimeMillis();
        // two fingers spread to eight times their distance: three levels up, held at 19
        MotionEvent.PointerProperties[] props = twoFingers();
        MotionEvent.PointerCoords a = at(100, 100);
        MotionEvent.PointerCoords b = at(120, 100);
        touch(t, t, MotionEvent.ACTION_DOWN, props, a);
        touch(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), props, a, b);
        a.x = 20;
        b.x = 180;
        touch(t, t + 50, MotionEvent.ACTION_MOVE, props, a, b);
        AppLauncher.settle();
        assertEquals(19, (int) map().getMapStatus().level);
        assertEquals("20米", scale(activity));
        for (int i = 0; i < 20; i++) {
            out.performClick();
            AppLauncher.settle();
        }
        assertEquals(3, (int) map().getMapStatus().level);
        assertFalse(out.isEnabled());
        assertEquals("2000公里", scale(activity));
    }

    @Test
    public void aFingerLeftOnTheMapAfterAPinchMovesTheMapOnlyAsFarAsItMoves() {
        launch();
        AppLauncher.settle();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = twoFingers();
        MotionEvent.PointerCoords a = at(100, 100);
        MotionEvent.PointerCoords b = at(300, 100);
        touch(t, t, MotionEvent.ACTION_DOWN, props, a);
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), props, a, b);
        // the first finger lifts, the second drags on by 10 pixels
        touch(t, t + 50, MotionEvent.ACTION_POINTER_UP, props, a, b);
        double x = map().getMapStatus().centerPtX;
        double scale = map().getMapController().getScaleFactor();
        b.x = 310;
        touch(t, t + 100, MotionEvent.ACTION_MOVE, new MotionEvent.PointerProperties[] {props[1]}, b);
        AppLauncher.settle();
        assertEquals(x - 10 * scale, map().getMapStatus().centerPtX, scale);
    }

    /** Hands the map a touch event, begun at down, at the time, with the pointers at the places. */
    private static void touch(long down, long time, int action, MotionEvent.PointerProperties[] pointers,
            MotionEvent.PointerCoords... places) {
        map().dispatchTouchEvent(MotionEvent.obtain(down, time, action, places.length, pointers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Fingers 0 and 1. */
    private static MotionEvent.PointerProperties[] twoFingers() {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        return props;
    }

    /** A finger's place on the map. */
    private static MotionEvent.PointerCoords at(float x, float y) {
        MotionEvent.PointerCoords place = new MotionEvent.PointerCoords();
        place.x = x;
        place.y = y;
        return place;
    }

    /** A finger touches the map's controls layer, off any button. */
    static void touchLayout(Activity activity) {
        View layout = (View) activity.findViewById(R.id.zoom_in).getParent().getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 150, 0));
        AppLauncher.settle();
    }

    /** The arguments of the page on top. */
    static Bundle topArgs(Activity activity) {
        return ((BasePage) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.page_container)).getPageArguments();
    }

    @Test
    public void trafficSwitchAndLayerWindowSetTheBaseMap() {
        Activity activity = launch();
        AppBaseMap engine = map().getMapController().getBaseMap();
        activity.findViewById(R.id.road_condition).performClick();
        AppLauncher.settle();
        assertTrue(engine.isTrafficEnabled());
        assertEquals(activity.getString(R.string.roadcondition_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.road_condition).performClick();
        AppLauncher.settle();
        assertFalse(engine.isTrafficEnabled());

        activity.findViewById(R.id.map_layers).performClick();
        AppLauncher.settle();
        activity.findViewById(R.id.layer_satellite).performClick();
        assertTrue(engine.isSatelliteEnabled());
        activity.findViewById(R.id.layer_3d).performClick();
        AppLauncher.settle();
        assertFalse(engine.isSatelliteEnabled());
        assertEquals(-45, map().getMapStatus().overlooking);
        activity.findViewById(R.id.layer_2d).performClick();
        AppLauncher.settle();
        assertEquals(0, map().getMapStatus().overlooking);
        assertTrue(engine.isFollowEnabled());
        activity.findViewById(R.id.text_indoor).performClick();
        AppLauncher.settle();
        assertFalse(engine.isFollowEnabled());
        assertTrue(FavoriteLayer.getInstance().isVisible());
        activity.findViewById(R.id.text_fav).performClick();
        AppLauncher.settle();
        assertFalse(FavoriteLayer.getInstance().isVisible());
        activity.onBackPressed();
        AppLauncher.settle();

        // the cloud config turns the street data on: the street-road toggle shows and switches it
        View street = activity.findViewById(R.id.map_street);
        assertEquals(View.VISIBLE, street.getVisibility());
        street.performClick();
        AppLauncher.settle();
        assertTrue(AppPrefs.getInstance().isStreetRoadEnabled());
        assertTrue(map().isIndoorEnabled());
        street.performClick();
        AppLauncher.settle();
        assertFalse(AppPrefs.getInstance().isStreetRoadEnabled());
        assertFalse(map().isIndoorEnabled());
    }

    @Test
    public void aTapOnABlankPointOpensItsDetailAndClearMapComesBackToTheMainPage() {
        Activity activity = launch();
        tap(40, 60);
        Iterator<HistoryRecord> history = TaskManagers.get().getHistory().iterator();
        assertEquals(MapFramePage.class.getName(), history.next().pageName);
        assertEquals(PoiDetailMapPage.class.getName(), history.next().pageName);
        activity.onBackPressed();
        activity.onBackPressed();
        AppLauncher.settle();
        Object page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.page_container);
        activity.findViewById(R.id.map_clear).performClick();
        AppLauncher.settle();
        assertEquals(1, TaskManagers.get().getHistory().size());
        assertTrue(page != ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.page_container));
        assertEquals(MapFramePage.class.getName(), AppLauncher.topPage());
        // a blank point south of 国家大剧院 is addressed from that place, the city named once
        centreOnFix(activity, 39.9075, 116.4030);
        Point blank = place(116.3893, 39.8985);
        tap(blank.x, blank.y);
        java.util.List<String> shown = AppLauncher.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("北京市西城区西长安街2号"));
        // one by the 木樨地 bus station (its addr holds its lines) gets the nearest street address
        activity.onBackPressed();
        AppLauncher.settle();
        activity.onBackPressed();
        AppLauncher.settle();
        centreOnFix(activity, 39.9068, 116.3530);
        blank = place(116.3430, 39.9068);
        tap(blank.x, blank.y);
        shown = AppLauncher.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("北京市丰台区莲花池东路118号"));
    }

    @Test
    public void aFixIsFollowedAndTheLocationButtonSwitchesCompassAndFollowing() {
        Activity activity = launch();
        AppLauncher.handPosition(39.907501, 116.391248);
        LocationManager2.LocationInfo fix = LocationManager2.getInstance().getLocation(null);
        // the GPS fix comes to the map in map units
        double[] mc = GeoUtils.toMapUnits(116.391248, 39.907501);
        assertEquals(mc[0], fix.longitude, 20);
        assertEquals(mc[1], fix.latitude, 20);
        // a touch on the map leaves any follow mode; the button then follows, then turns the compass on
        touchLayout(activity);
        assertEquals(MapViewConfig.FollowMode.NORMAL, MapViewConfig.getInstance().getFollowMode());
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        assertEquals(MapViewConfig.FollowMode.FOLLOWING, MapViewConfig.getInstance().getFollowMode());
        assertEquals((int) fix.longitude, (int) map().getMapStatus().centerPtX);
        assertTrue(map().getMapStatus().level >= 14);
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        assertEquals(MapViewConfig.FollowMode.COMPASS, MapViewConfig.getInstance().getFollowMode());
        assertEquals(18, (int) map().getMapStatus().level);
        assertEquals(-45, map().getMapStatus().overlooking);
        // the device's compass turns to the east: the map turns with it
        for (int i = 0; i < 20; i++) {
            OrientationManager.getInstance().onSensorChanged(SensorEventBuilder.newBuilder(
                    ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] {90, 0, 0}).build());
        }
        AppLauncher.settle();
        assertEquals(90, map().getMapStatus().rotation, 3);
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        assertEquals(MapViewConfig.FollowMode.FOLLOWING, MapViewConfig.getInstance().getFollowMode());
        assertEquals(0, map().getMapStatus().overlooking);

        // a tap on my position shows the location bar and the my-position bubble, which opens my
        // location's page
        Point me = screen((int) fix.longitude, (int) fix.latitude);
        tap(me.x, me.y);
        View bar = activity.findViewById(R.id.mylocationbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Point bubble = bubbleAbove(me);
        tap(bubble.x, bubble.y);
        assertEquals(MyLocationDetailPage.class.getName(), AppLauncher.topPage());
        assertEquals((int) fix.longitude, topArgs(activity).getInt("LocX"));
    }

    @Test
    public void sensorsForcedOnWithoutAMapStopInTheBackgroundAndStartAgainInTheForeground() {
        launch();
        // the device has an orientation sensor, and sensing is forced on before a map listens, as
        // the app's first resume does
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        org.robolectric.util.ReflectionHelpers.setStaticField(OrientationManager.class, "instance", null);
        OrientationManager orientation = OrientationManager.getInstance();
        orientation.resumeSensing(true);
        assertTrue(shadowOf(sensors).hasListener(orientation));
        com.baidu.baidumaps.BaiduMapApplication app = com.baidu.baidumaps.BaiduMapApplication.getInstance();
        app.onBackground();
        assertFalse(shadowOf(sensors).hasListener(orientation));
        app.onForeground();
        assertTrue(shadowOf(sensors).hasListener(orientation));
    }

    /** The device gets a GPS fix (wgs84) and the location button centres the map on it. */
    static LocationManager2.LocationInfo centreOnFix(Activity activity, double lat, double lon) {
        AppLauncher.handPosition(lat, lon);
        touchLayout(activity);
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        return LocationManager2.getInstance().getLocation(null);
    }

    /** The screen point of the bubble the base map shows, found just above its anchor. */
    static Point bubbleAbove(Point anchor) {
        AppBaseMap engine = map().getMapController().getBaseMap();
        for (int dy = 1; dy < 200; dy++) {
            if ("popup".equals(engine.pick(anchor.x, anchor.y - dy).getString("kind"))) {
                return new Point(anchor.x, anchor.y - dy - 3);
            }
        }
        return null;
    }

    static Point place(double lon, double lat) {
        double[] mc = GeoUtils.toMapUnits(lon, lat);
        return screen((int) mc[0], (int) mc[1]);
    }

    @Test
    public void aTapOnAMapPoiOpensItsDetailAndTheBubbleShows() {
        Activity activity = launch();
        // a fix about a kilometre south of 天安门
        centreOnFix(activity, 39.9075, 116.4030);
        Point poi = place(116.40396, 39.91512);
        tap(poi.x, poi.y);
        Iterator<HistoryRecord> history = TaskManagers.get().getHistory().iterator();
        assertEquals(MapFramePage.class.getName(), history.next().pageName);
        assertEquals(PoiDetailMapPage.class.getName(), history.next().pageName);
        assertEquals("天安门", topArgs(activity).getString("poi_name"));
        assertEquals("bj_poi_tiananmen", topArgs(activity).getString("uid"));
        // its detail comes from the search data, which holds the place under the map's uid
        assertEquals(PoiPlaceDetailPage.class.getName(), AppLauncher.topPage());
        assertEquals("东城区长安街", topArgs(activity).getString("poi_addr"));
    }

    @Test
    public void anIndoorBuildingOpensTheIndoorPageWithItsFloorsAndLocatesInside() {
        Activity activity = launch();
        // a fix inside 国贸商城
        centreOnFix(activity, 39.9087, 116.4585);
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.zoom_in).performClick();
            AppLauncher.settle();
        }
        Point building = place(116.4585, 39.9087);
        tap(building.x + 40, building.y + 40);
        // the map centres on the building and its name shows in a bubble over it
        assertEquals(GeoUtils.toMapUnits(116.4585, 39.9087)[0], map().getMapStatus().centerPtX, 1);
        Point bubble = bubbleAbove(place(116.4585, 39.9087));
        tap(bubble.x, bubble.y);
        assertEquals(IndoorPage.class.getName(), AppLauncher.topPage());
        View page = activity.findViewById(R.id.indoor_scrollview_floor);
        assertTrue(AppLauncher.texts(activity.getWindow().getDecorView()).contains("国贸商城"));
        // 2 floors below ground and 5 above: B2 B1 F1 .. F5
        assertEquals(7, ((android.widget.Gallery) page).getCount());
        // F1 is chosen first; the right arrow goes up to F2 on the base map
        activity.findViewById(R.id.indoor_iv_rightarrow).performClick();
        AppLauncher.settle();
        assertEquals(2, map().getMapController().getBaseMap().getIndoorFloor());
        // before the page has a fix the locate button says the position is not known yet
        activity.findViewById(R.id.ImageView_indoor_loc).performClick();
        AppLauncher.settle();
        assertEquals("暂时无法获取当前位置\n请检查网络设置后重试", ShadowToast.getTextOfLatestToast());
        // the location client hands a fix at most every 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppLauncher.handPosition(39.9087, 116.4585);
        assertEquals(MapViewConfig.FollowMode.FOLLOWING, MapViewConfig.getInstance().getFollowMode());
        // outside the building the locate button says so
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppLauncher.handPosition(39.9075, 116.4030);
        activity.findViewById(R.id.ImageView_indoor_loc).performClick();
        AppLauncher.settle();
        assertEquals("您当前不在建筑内，无法定位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePointPickedOnTheMapGoesBackToTheRouteInputPage() {
        Activity activity = launch();
        activity.findViewById(R.id.route).performClick();
        AppLauncher.settle();
        activity.findViewById(R.id.EditText_navsearch_end).performClick();
        AppLauncher.settle();
        activity.findViewById(R.id.mapselect_container).performClick();
        AppLauncher.settle();
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<SelectPointTask> task =
                org.robolectric.Robolectric.buildActivity(SelectPointTask.class, pick).setup();
        AppLauncher.settle();
        // the map has its size: the scale bar reads the level's length, and a tap near the top
        // left corner picks a point west and north of the map's centre
        assertEquals("5公里", ((TextView) task.get().findViewById(R.id.btnScaleText)).getText().toString());
        double centreX = map().getMapStatus().centerPtX;
        double centreY = map().getMapStatus().centerPtY;
        tap(60, 90);
        GeoPoint picked = map().getProjection().screenToGeo(60, 90);
        assertTrue(picked.getLongitudeE6() < centreX && picked.getLatitudeE6() > centreY);
        Point bubble = bubbleAbove(new Point(60, 90));
        tap(bubble.x, bubble.y);
        assertTrue(task.get().isFinishing());
        android.content.Intent result = shadowOf(task.get()).getResultIntent();
        assertEquals(picked.getLongitudeE6(), result.getIntExtra("ptx", 0));
        assertEquals(picked.getLatitudeE6(), result.getIntExtra("pty", 0));
        task.pause().stop().destroy();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        AppLauncher.settle();
        // the input page took the point and went back to the route page
        assertEquals(RouteSearchPage.class.getName(), AppLauncher.topPage());
    }

    @Test
    public void withoutAFixTheLocationButtonSpinsThenGivesUpAfter15Seconds() {
        Activity activity = launch();
        touchLayout(activity);
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        assertEquals(MapViewConfig.FollowMode.LOCATING, MapViewConfig.getInstance().getFollowMode());
        assertEquals(activity.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.locating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MapViewConfig.FollowMode.NORMAL, MapViewConfig.getInstance().getFollowMode());
    }

    @Test
    public void aLocatingClickTimesOutOnlyOnTheMapAndAPositionModeEndsIt() {
        Activity activity = launch();
        touchLayout(activity);
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        // the user opens the route page: no locating error there
        activity.findViewById(R.id.route).performClick();
        AppLauncher.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        // back on the map, still without a fix, the spinner gives up in time
        activity.onBackPressed();
        AppLauncher.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.locating_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MapViewConfig.FollowMode.NORMAL, MapViewConfig.getInstance().getFollowMode());

        // a page sets the mode (a route segment's map) while locating: no error follows
        activity.findViewById(R.id.location).performClick();
        AppLauncher.settle();
        de.greenrobot.event.EventBus.getDefault().post(
                new com.baidu.baidumaps.common.event.PositionEvent(MapViewConfig.FollowMode.NORMAL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppLauncher.settle();
        assertEquals(activity.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
        assertEquals(MapViewConfig.FollowMode.NORMAL, MapViewConfig.getInstance().getFollowMode());
    }

    @Test
    public void aTapOnAFavouriteOpensItWithTheFavouritesData() {
        Activity activity = launch();
        centreOnFix(activity, 39.9075, 116.4030);
        // a favourite the user saved at 北京站, where the map has its own POI too
        double[] mc = GeoUtils.toMapUnits(116.4270, 39.9029);
        FavPoiInfo info = new FavPoiInfo();
        info.poiName = "北京火车站";
        info.content = "东城区毛家湾胡同甲13号";
        info.poiUid = "bj18";
        info.geoPoint = new Point((int) mc[0], (int) mc[1]);
        assertEquals(1, FavPoiManager.getInstance().addPoi("北京火车站", FavPoiJsonCodec.toSyncPoi(info)));
        String key = FavPoiManager.getInstance().getPoiKeys().get(0);
        // the main page loads the favourites when it opens again
        activity.findViewById(R.id.route).performClick();
        AppLauncher.settle();
        activity.onBackPressed();
        AppLauncher.settle();
        Point fav = place(116.4270, 39.9029);
        tap(fav.x, fav.y);
        Iterator<HistoryRecord> history = TaskManagers.get().getHistory().iterator();
        assertEquals(MapFramePage.class.getName(), history.next().pageName);
        assertEquals(PoiDetailMapPage.class.getName(), history.next().pageName);
        // the favourite's page, under its place's detail (found by its uid) that it opens
        assertEquals(PoiPlaceDetailPage.class.getName(), AppLauncher.topPage());
        Bundle args = null;
        for (FpPage page : ((BaseTask) activity).getPageStack()) {
            if (page instanceof PoiDetailMapPage) {
                args = ((BasePage) page).getPageArguments();
            }
        }
        assertEquals(1, args.getInt("havafav"));
        assertEquals(key, args.getString("FavKey"));
        assertEquals("东城区毛家湾胡同甲13号", args.getString("poi_addr"));
        // the favourite opens under its own name and uid
        assertEquals("北京火车站", args.getString("poi_name"));
        assertEquals("北京火车站", args.getString("FavPoiName"));
        assertEquals("bj18", args.getString("uid"));
        assertEquals((int) mc[0], args.getInt("poiX"));
        FavPoiManager.getInstance().deletePoi(key);
    }

    /** A bubble with its side buttons, shown for the first time: a tap at its left edge is its left button. */
    @Test
    public void aFirstShownBubbleTakesATapAtItsLeftEdgeAsItsLeftButton() {
        launch();
        AppBaseMap engine = map().getMapController().getBaseMap();
        Bundle status = engine.getMapStatus();
        int x = (int) status.getDouble("centerptx"), y = (int) status.getDouble("centerpty");
        com.baidu.mapframework.common.mapview.BubbleView bubble = new com.baidu.mapframework.common.mapview.BubbleView();
        ((android.view.ViewGroup) map().getParent()).addView(bubble.getView(), bubble.getLayoutParams());
        bubble.show(new GeoPoint(y, x), "天安门", null, 0, true, null, com.baidu.mapframework.common.mapview.MapMode.NORMAL);
        Bundle popup = org.robolectric.util.ReflectionHelpers.getField(engine, "popup");
        Point anchor = screen(x, y);
        Bundle hit = engine.pick(anchor.x - popup.getInt("imgW") / 2 + 2, anchor.y - popup.getInt("imgH") / 2);
        assertEquals("popup", hit.getString("kind"));
        assertEquals(1, hit.getInt("part"));
    }
}
