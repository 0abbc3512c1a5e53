/*
 * Finds the current city from the first location fix when none is known yet. onStateCreate
 * subscribes only when no sticky CityEvent exists; the first DefaultLocDataHolder then starts a
 * reverse geocode, and the callback saves the city id and name to AppPrefs and posts a sticky
 * CityEvent. The locating flag stops overlapping requests and is cleared by either callback path.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.CityEvent;
import com.baidu.baidumaps.common.event.FailureBase;
import com.baidu.baidumaps.common.event.SearchFailure;
import com.baidu.mapframework.common.overlay.DefaultLocDataHolder;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.util.async.ResultCallback;
import com.baidu.platform.comapi.geo.GeoPoint;
import com.baidu.platform.comapi.parser.RouteSegment;

import de.greenrobot.event.EventBus;

class FirstLocationHandler implements Stateful {
    private boolean registered;
    private boolean locating;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * onComplete clears locating only for a SearchFailure; any other message type leaves the flag
     * as it was, while onDeliver always clears it.
     */
    private ResultCallback<FailureBase> callback = new ResultCallback<FailureBase>() {

        @Override
        public void onComplete(FailureBase msg) {
            if (msg instanceof SearchFailure) {
                SearchFailure event = (SearchFailure) msg;
                RouteSegment result = event.getResult();
                if (result != null) {
                    AppPrefs config = AppPrefs.getInstance();
                    config.setLastLocCityId(result.routeInfo.cityCode);
                    config.setLastLocCityName(result.routeInfo.city);

                    // Posted sticky, so later checks in this class and in onStateCreate see that
                    // the city is known.
                    eventBus.postSticky(new CityEvent(result.routeInfo.cityCode, result.routeInfo.city));
                }
                locating = false;
            }
        }

        @Override
        public void onDeliver(FailureBase msg) {
            locating = false;
        }
    };

    public FirstLocationHandler() {
    }

    /**
     * registered records whether eventBus.register ran, so onStateDestroy calls eventBus.unregister
     * only in that case.
     */
    @Override
    public void onStateCreate() {
        CityEvent event = eventBus.getStickyEvent(CityEvent.class);
        if (event == null) {
            eventBus.register(this);
            registered = true;
        }
    }

    @Override
    public void onStateDestroy() {
        if (registered) {
            eventBus.unregister(this);
        }
    }

    @SuppressWarnings("unused")
    private void onEventMainThread(DefaultLocDataHolder event) {
        CityEvent city = eventBus.getStickyEvent(CityEvent.class);
        // Skips the request when a city is already known or a geocode is still running.
        if (city == null && !locating) {
            locating = true;
            LocationInfo locData = event.getLocData();
            // GeoPoint takes latitude first, both truncated to int, unlike the Point in
            // LocationDiscountHandler, which takes longitude first.
            GeoPoint point = new GeoPoint((int)((locData.latitude)), (int)((locData.longitude)));
            new ReverseGeocodeCommand(callback, ReverseGeocodeCommand.LocateType.FIRST_LOCATION, point, 0L)
            .start();
        }
    }
}
