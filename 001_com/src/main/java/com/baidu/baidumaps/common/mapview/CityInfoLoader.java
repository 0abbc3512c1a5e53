/*
 * Keeps the default city in step with the map: it reads the current map status, and when the
 * center or level has changed enough it asks SearchRequestManager for the current city of a small
 * box around the center. The reply comes back through onProgress, which parses it, stores the city
 * code in AppPrefs and posts a CityInfoEvent. onStateCreate must run first, because it adds the
 * loader as the manager's status listener. onStateDestroy calls cancelAll on the shared manager.
 */
package com.baidu.baidumaps.common.mapview;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.baidumaps.common.event.CityInfoEvent;
import com.baidu.mapframework.common.mapview.MapStatusSource;
import com.baidu.mapframework.common.mapview.MapStatusSourceImpl;
import com.baidu.mapframework.common.overlay.item.StubOverlayItem;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.query.MapBoundTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.map.MapStatus;
import com.baidu.platform.comapi.parser.CityInfo;
import com.baidu.platform.comapi.parser.JsonResultParser;
import com.baidu.platform.comapi.parser.ProgressListener;
import com.baidu.platform.comapi.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * Loads the city info.
 */
class CityInfoLoader implements Stateful, ProgressListener {
    /**
     * Distance in map coordinate units beyond which the center counts as moved; x and y are
     * compared separately, not as a diagonal.
     */
    private static final int DISTANCE_THRESHOLD = 15 * 1000;

    // city info is reloaded when the map center has moved far enough or the level has changed
    private int lastCenterX;
    private int lastCenterY;
    private int lastLevel;
    /**
     * Uptime of the last pass, used for the one-second throttle; it is set even when the pass
     * sends no request.
     */
    private long lastUpdateTime;

    private EventBus eventBus = EventBus.getDefault();

    @Override
    public void onStateCreate() {
        eventBus.register(this);
        SearchRequestManager.getInstance().addStatusListener(this);
    }

    @Override
    public void onStateDestroy() {
        eventBus.unregister(this);
        SearchRequestManager.getInstance().cancelAll();
    }

    private void onEventMainThread(StubOverlayItem item) {
        if (!NetworkUtils.isSimReady(SdkBootstrap.getContext())) {
            return; // do nothing if sim is absent.
        }
        // uptimeMillis does not jump when the wall clock is changed, so a clock reset cannot skip
        // or stall the throttle.
        long now = SystemClock.uptimeMillis();
        // only process once per 1 sec
        if (now - lastUpdateTime < 1000) {
            return;
        }
        lastUpdateTime = now;
        MapStatusSource info = MapStatusSourceImpl.getInstance();
        MapStatus mapStatus = info.getMapStatus();
        int centerX = (int) mapStatus.centerPtX;
        int centerY = (int) mapStatus.centerPtY;
        int distanceX = Math.abs(centerX - lastCenterX);
        int distanceY = Math.abs(centerY - lastCenterY);
        // The level is truncated to an int, so a zoom from 14.2 to 14.8 is not a level change.
        int level = (int) mapStatus.level;
        // load city info if necessary
        if (distanceX > DISTANCE_THRESHOLD ||
                distanceY > DISTANCE_THRESHOLD ||
                level != lastLevel ||
                AppPrefs.getInstance().getDefaultCityId() == 0) {

            // Example: last center (0, 0), level 0, new center (16000, 3000): x moved 16000 >
            // 15000, so a request goes out. The fields start at zero, so the first pass requests
            // unless the center is within 15000 of the origin on both axes, the level is 0 and a
            // city id is set. The bound is a 1000 x 1000 box around the center.
            MapBound mapBound = new MapBound();
            mapBound.leftBottomPt.x = centerX - 500;
            mapBound.leftBottomPt.y = centerY - 500;
            mapBound.rightTopPt.x = centerX + 500;
            mapBound.rightTopPt.y = centerY + 500;
            boolean ok = SearchRequestManager.getInstance().runCurrentCity(new MapBoundTask(mapBound));
            // The last position only advances when the request was accepted, so a refused request
            // is tried again on a later pass at least one second on.
            if (ok) {
                lastCenterX = centerX;
                lastCenterY = centerY;
                lastLevel = level;
            }
        }
    }

    @Override
    public void onProgress(String name, int code) {
        // Empty results are dropped, and the code argument is never read.
        if (!TextUtils.isEmpty(name)) {
            CityInfo cityInfo = new CityInfo();
            boolean ok = JsonResultParser.parseCityResult(name, cityInfo);
            if (ok) {
                // The id is saved before the event is posted, so receivers that read AppPrefs see
                // the new city.
                AppPrefs.getInstance().setDefaultCityId(cityInfo.cityCode);
                eventBus.post(new CityInfoEvent(cityInfo));
            }
        }
    }
}
