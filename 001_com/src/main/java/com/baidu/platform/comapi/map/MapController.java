/*
 * Holds the map status on the Java side and drives the native AppBaseMap. setMapStatus stores a
 * copy, pushes it to the base map, reads back the level the base map kept, requests a redraw, and
 * queues one batched status notice to MapConfig on the main looper. getMapStatus returns a copy
 * with the base map's values and derives the metres-per-pixel scale and the screen bound from
 * them. Single-finger drags, pinches and double taps all end in setMapStatus, and single taps are
 * turned into MapConfig callbacks. Native work needs initBaseMap first; after release, calls that
 * need the base map are skipped.
 */
package com.baidu.platform.comapi.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.baidu.platform.comjni.map.basemap.AppBaseMap;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java side of the base map: keeps the map status (Baidu Mercator metres, 1 px = 1 m at level 18),
 * the listeners and switches, pans on touch, and forwards layer work to the native base map.
 */
public class MapController {

    public enum CacheType { DEFAULT, SATELLITE, INDOOR, STREET }

    /** 地图场景：普通、街景等待、街景、室内 */
    public enum Mode { DEFAULT, STREET_WAITING, STREET, INDOOR }

    /**
     * Scale-bar metres indexed by level minus 3, so level 3 reads 2000000 and the last entry, 5,
     * is for level 21.
     */
    private static final int[] SCALE_METERS = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
            20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    /** 图层名到底图图层 id */
    public Map<String, Integer> layerIdMap = new HashMap<String, Integer>();
    /**
     * Package-private so code in this package can reach it. A null value makes every MapConfig
     * callback below a no-op.
     */
    MapConfig mapConfig;
    private AppBaseMap baseMap;
    private MapViewDelegate viewDelegate;
    private MapViewAccess viewAccess;
    /**
     * The Java copy of the status. Whenever a base map exists, getMapStatus overrides level,
     * rotation, overlooking and centre with the base map's values.
     */
    private MapStatus status = new MapStatus();
    private MapLayer mapLayer;
    private TileListener tileListener;
    private MapControllerListener listener;
    private MapCaptureListener captureListener;
    private Mode scene = Mode.DEFAULT;
    private int state;
    /**
     * Screen size in pixels, used for the bound, moveToScreenPoint and the base map. It stays 0
     * until setScreenSize is called.
     */
    int screenWidth;
    int screenHeight;
    private boolean indoorEnabled, roadEnabled, baseMapEnabled = true, worldMapEnabled = true;
    private boolean gestureEnabled = true, mapClickEnabled = true, mapConfigEnabled = true;
    private boolean longPressEnabled = true, gesture3DEnabled = true, rotationEnabled = true,
            overlookGestureEnabled = true;
    private boolean buildingsEnabled, streetLayerEnabled, streetSceneEnabled, streetClickEnabled;
    /**
     * Last single-finger position. When one of two fingers lifts, it is reset to the remaining
     * finger so the next drag does not jump.
     */
    private float lastX, lastY;
    /** 双指缩放开始时的两指距离与级别 */
    private double pinchDistance;
    private float pinchLevel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a notice is queued and cleared when that notice runs, so a burst of setMapStatus
     * calls yields a single set of callbacks.
     */
    private boolean statusChangePosted;

    public void initBaseMap(Bundle param, LayerBinder binder) {
        // The base map is created only once, and later calls keep it. The stored screen size and
        // status are pushed so it starts where the Java copy is.
        if (baseMap == null) {
            baseMap = new AppBaseMap();
            baseMap.setScreenSize(screenWidth, screenHeight);
            baseMap.setMapStatus(toBundle(status));
        }
    }

    public AppBaseMap getBaseMap() {
        return baseMap;
    }

    /** 底图句柄；Java 侧没有原生底图，渲染器只画底色 */
    public int getBaseMapPtr() {
        return 0;
    }

    /**
     * After this, methods that need the base map return early. Status, screen size, switches, view
     * access and tile listener are kept.
     */
    public void release() {
        baseMap = null;
        layerIdMap.clear();
        listener = null;
        captureListener = null;
        mapConfig = null;
    }

    public void setMapViewDelegate(MapViewDelegate delegate) {
        viewDelegate = delegate;
    }

    public void setMapViewAccess(MapViewAccess access) {
        viewAccess = access;
    }

    public MapViewAccess getMapViewAccess() {
        return viewAccess;
    }

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // Before initBaseMap the size is only stored, and initBaseMap passes it on.
        if (baseMap != null) {
            baseMap.setScreenSize(w, h);
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void onResume() {
        redraw();
    }

    public void onPause() {
    }

    /** 返回当前状态的副本，bound 为当前屏幕覆盖的地理范围 */
    public MapStatus getMapStatus() {
        // Works on a clone, so callers can edit the result and hand it to setMapStatus without
        // changing the stored status first.
        MapStatus s = status.clone();
        if (baseMap != null) {
            Bundle b = baseMap.getMapStatus();
            s.level = b.getFloat("level");
            s.rotation = b.getInt("rotation");
            s.overlooking = b.getInt("overlooking");
            s.centerPtX = b.getDouble("centerptx");
            s.centerPtY = b.getDouble("centerpty");
        }
        // Metres per pixel: level 18 gives 1, level 17 gives 2, level 19 gives 0.5.
        double scale = Math.pow(2, 18 - s.level);
        double half = scale / 2;
        s.levelScale = (float) scale;
        // Half the screen on each side of the centre. For example, a width of 1080 at level 17
        // gives centre x minus and plus 1080 m. Map Y grows upward, so top is centre plus half the
        // height.
        s.bound.left = (long) (s.centerPtX - screenWidth * half);
        s.bound.right = (long) (s.centerPtX + screenWidth * half);
        s.bound.top = (long) (s.centerPtY + screenHeight * half);
        s.bound.bottom = (long) (s.centerPtY - screenHeight * half);
        return s;
    }

    public void setMapStatus(MapStatus s) {
        if (s == null) {
            return;
        }
        // Clones the argument so later edits by the caller do not move the map.
        status = s.clone();
        if (baseMap != null) {
            baseMap.setMapStatus(toBundle(status));
            // Reads the level back, so status keeps whatever level the base map accepted rather
            // than the requested one.
            status.level = baseMap.getMapStatus().getFloat("level");
        }
        redraw();
        postStatusChanged();
    }

    /**
     * The keys here must match those read in getMapStatus, or values are lost on the round trip.
     */
    private static Bundle toBundle(MapStatus s) {
        Bundle b = new Bundle();
        b.putFloat("level", s.level);
        b.putInt("rotation", s.rotation);
        b.putInt("overlooking", s.overlooking);
        b.putDouble("centerptx", s.centerPtX);
        b.putDouble("centerpty", s.centerPtY);
        return b;
    }

    /** 底图状态变化后（动画即时完成）通知地图监听；同一轮消息里的多次变化只通知一次 */
    private void postStatusChanged() {
        if (statusChangePosted) {
            return;
        }
        statusChangePosted = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the callbacks run, so a setMapStatus made inside them queues a
                // fresh notice instead of being dropped.
                statusChangePosted = false;
                // Read once into a local, so a setMapConfig call during the callbacks cannot
                // change which object receives them.
                MapConfig config = mapConfig;
                if (config != null) {
                    config.onMapStatusChanged();
                    config.onMapLayoutChanged();
                    config.onMapAnimationFinish();
                }
            }
        });
    }

    /** 没有原生动画，直接到达目标状态 */
    public void animateTo(MapStatus s, int durationMs) {
        // durationMs is not applied: the status changes at once, and the animation-finish callback
        // arrives on the next looper turn.
        setMapStatus(s);
    }

    /** 每像素米数 */
    public double getScaleFactor() {
        // Goes through getMapStatus, so the base map's level wins whenever a base map exists.
        return Math.pow(2, 18 - getMapStatus().level);
    }

    /** 当前级别（3-19），比例尺与缩放按钮按它计算 */
    public float getLevelScale() {
        return getMapStatus().level;
    }

    /** 比例尺一格代表的米数 */
    public static int getScaleDistance(int level) {
        // The level is clamped into the table. For example, level 10 gives index 7 and 20000 m,
        // level 2 gives index 0, and level 25 gives index 18.
        int i = Math.max(0, Math.min(SCALE_METERS.length - 1, level - 3));
        return SCALE_METERS[i];
    }

    /**
     * dx and dy are screen pixels. A positive dx moves the centre east, and a positive dy moves it
     * south, because map Y is up. At level 16 (4 m/px), dx = 10 moves the centre 40 m.
     */
    public void scrollBy(int dx, int dy) {
        double s = getScaleFactor();
        MapStatus st = getMapStatus();
        st.centerPtX += dx * s;
        st.centerPtY -= dy * s;
        setMapStatus(st);
    }

    public void moveToScreenPoint(int x, int y) {
        // Offset from the screen centre. For example, a tap at (600, 400) on a 1080x1920 screen
        // scrolls by (60, -560), which centres that point.
        scrollBy(x - screenWidth / 2, y - screenHeight / 2);
    }

    /** 单指拖动平移地图，双指张合缩放（两指距离每加倍升一级） */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return false;
        }
        if (event.getPointerCount() == 2) {
            double d = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // With exactly two pointers the action index is 0 or 1, so 1 - index is the finger
                // that stays down.
                int keep = 1 - event.getActionIndex();
                lastX = event.getX(keep);
                lastY = event.getY(keep);
            }
            // A baseline of 0 or less means no pinch is in progress, since every non-two-finger
            // event resets it, so the first two-finger event of any kind sets the baseline.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || pinchDistance <= 0) {
                pinchDistance = d;
                pinchLevel = getMapStatus().level;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && d > 0) {
                MapStatus s = getMapStatus();
                // The level rises by log2 of the distance ratio. For example, going from 200 px to
                // 400 px at level 14 gives 15, and halving the distance gives 13.
                s.level = (float) (pinchLevel + Math.log(d / pinchDistance) / Math.log(2));
                setMapStatus(s);
            }
            return true;
        }
        // Leaving two-finger mode drops the baseline so the next pinch starts fresh.
        pinchDistance = 0;
        if (event.getPointerCount() > 1) {
            return false;
        }
        // Plain getAction is enough here because only one pointer remains.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right by 30 px gives dx = -30, which moves the centre west so
                // the map follows the finger.
                scrollBy((int) (lastX - event.getX()), (int) (lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return false;
        }
    }

    public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /** 单击拾取底图对象：底图给出点中的气泡、图层对象、室内建筑或空白点，结果经 MapConfig 回调 */
    public void handleSingleTap(MotionEvent event) {
        MapConfig config = mapConfig;
        // Without a base map or a MapConfig the tap is dropped with no callback.
        if (baseMap == null || config == null) {
            return;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        Bundle hit = baseMap.pick(x, y);
        String kind = hit.getString("kind");
        if ("popup".equals(kind)) {
            // A popup hit sends the same part value to both callbacks and skips object handling.
            config.onBubbleClick(hit.getInt("part"));
            config.onLocationModeClick(hit.getInt("part"));
            return;
        }
        if ("none".equals(kind)) {
            config.onMapClick(x, y);
            return;
        }
        // Every other kind becomes one MapOverlayItem2 built from the pick result. A missing name
        // or uid becomes an empty string.
        MapOverlayItem2 item = new MapOverlayItem2();
        item.name = hit.getString("name", "");
        item.uid = hit.getString("uid", "");
        item.location = new com.baidu.platform.comapi.geo.Point(hit.getInt("x"), hit.getInt("y"));
        item.index = hit.getInt("index");
        item.type = typeOf(hit.getString("layername"));
        List<MapOverlayItem2> items = new ArrayList<MapOverlayItem2>();
        items.add(item);
        if ("indoor".equals(kind)) {
            // For an indoor hit, indoorId copies the uid and the indoor group of callbacks
            // replaces the general object callbacks.
            item.indoorId = item.uid;
            config.onIndoorWaterPoiClick(items);
            config.onIndoorClick(items);
            config.onIndoorMapObjectsClick(items);
            return;
        }
        // Any kind other than popup, none or indoor reaches these three callbacks, in this order.
        config.onMapObjectsClicked(items);
        config.onMapObjectClick(items);
        config.onMapObjectsClick(items);
    }

    /** 底图对象类型：6 收藏点，18 我的位置，其余为普通地图对象 */
    private static int typeOf(String layerName) {
        if ("favorite".equals(layerName)) {
            return 6;
        }
        if ("location".equals(layerName)) {
            return 18;
        }
        return 0;
    }

    /** 双击放大一级 */
    public void handleDoubleTap(MotionEvent event) {
        // The guard reads the stored level, then steps from the base map's level: 17.6 becomes 18,
        // and at 19 or above nothing happens.
        if (gestureEnabled && status.level < 19) {
            MapStatus s = getMapStatus();
            s.level = Math.min(19, (int) s.level + 1);
            animateTo(s, 300);
        }
    }

    /** 屏幕点上是否有底图对象；对象由底图拾取 */
    public boolean hitTest(int x, int y) {
        // True for any picked kind other than none, popups included. Always false without a base
        // map.
        return baseMap != null && !"none".equals(baseMap.pick(x, y).getString("kind"));
    }

    /** 地图中心所在城市，由原生底图给出 */
    public int getCityId() {
        return 0;
    }

    /** 底图缓存大小，缓存由原生底图维护 */
    public int getCacheSize(CacheType type) {
        return 0;
    }

    public void clearCache(CacheType type) {
    }

    public void setMapConfig(MapConfig config) {
        mapConfig = config;
    }

    public MapConfig getMapConfig() {
        return mapConfig;
    }

    public void setMapConfigEnabled(boolean on) {
        mapConfigEnabled = on;
    }

    public void setListener(MapControllerListener l) {
        listener = l;
    }

    public void setCaptureMapListener(MapCaptureListener l) {
        captureListener = l;
    }

    /** 样式文件路径；有截图监听时把当前画面存成该 PNG 文件 */
    public void setCustomStylePath(final String path) {
        final MapCaptureListener l = captureListener;
        // Nothing happens, not even a failure callback, without a capture listener or when the
        // view access is not a SurfaceView.
        if (l == null || !(viewAccess instanceof SurfaceView)) {
            return;
        }
        SurfaceView v = (SurfaceView) viewAccess;
        // A view not yet laid out reports failure at once, because Bitmap.createBitmap rejects a
        // zero width or height.
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            l.onCapture(false);
            return;
        }
        final Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // PixelCopy reads the surface asynchronously, and the listener below runs on the main
        // looper.
        PixelCopy.request(v, bmp, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                boolean ok = result == PixelCopy.SUCCESS;
                if (ok) {
                    // A failed write or compress, such as an unwritable path, reports false.
                    // try-with-resources closes the stream in every case.
                    try (FileOutputStream out = new FileOutputStream(path)) {
                        ok = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        ok = false;
                    }
                }
                l.onCapture(ok);
                // Reads the field when the copy finishes, so a release before then skips this
                // second notice.
                if (listener != null) {
                    listener.onResult(ok);
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public void setMapLayer(MapLayer layer) {
        mapLayer = layer;
    }

    public MapLayer getMapLayer() {
        return mapLayer;
    }

    public void setTileListener(TileListener l) {
        tileListener = l;
    }

    public TileListener getTileListener() {
        return tileListener;
    }

    public void setScene(Mode mode) {
        scene = mode;
    }

    public void setState(int s) {
        state = s;
    }

    public void setSatelliteEnabled(boolean on) {
        // No Java flag is kept, so a call made before initBaseMap has no effect.
        if (baseMap != null) {
            baseMap.setSatelliteEnabled(on);
        }
    }

    public void setBuildingsEnabled(boolean on) {
        buildingsEnabled = on;
    }

    public void setStreetLayerEnabled(boolean on) {
        streetLayerEnabled = on;
    }

    public void setStreetSceneEnabled(boolean on) {
        streetSceneEnabled = on;
    }

    public void setStreetClickEnabled(boolean on) {
        streetClickEnabled = on;
    }

    /** 重绘地图 */
    public void refresh() {
        redraw();
    }

    public void setIndoorEnabled(boolean on) {
        // The flag is kept even without a base map, but only calls made while a base map exists
        // reach it.
        indoorEnabled = on;
        if (baseMap != null) {
            baseMap.setIndoorEnabled(on);
        }
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setRoadEnabled(boolean on) {
        roadEnabled = on;
    }

    public boolean isRoadEnabled() {
        return roadEnabled;
    }

    public void setBaseMapEnabled(boolean on) {
        baseMapEnabled = on;
    }

    public boolean isBaseMapEnabled() {
        return baseMapEnabled;
    }

    public void setWorldMapEnabled(boolean on) {
        worldMapEnabled = on;
    }

    public void setGestureEnabled(boolean on) {
        gestureEnabled = on;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public void setMapClickEnable(boolean on) {
        mapClickEnabled = on;
    }

    public boolean isMapClickEnable() {
        return mapClickEnabled;
    }

    public void setLongPressEnabled(boolean on) {
        longPressEnabled = on;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    /** 双指俯视（3D）手势 */
    public void set3DGestureEnabled(boolean on) {
        gesture3DEnabled = on;
    }

    public void setOverlookGestureEnabled(boolean on) {
        overlookGestureEnabled = on;
    }

    public void setRotationEnabled(boolean on) {
        rotationEnabled = on;
    }

    private void redraw() {
        // Does nothing until setMapViewAccess has provided a view.
        if (viewAccess != null) {
            viewAccess.requestRedraw();
        }
    }
}
