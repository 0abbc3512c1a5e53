/*
 * Requests discount hints once a location arrives, unless a hint model is already cached.
 * onStateCreate registers sticky only while DiscountHintHolder has no model, so an already-posted
 * location triggers at once. Each location event starts a DownloadDiscountRequest unless one is
 * running or a model exists. The requesting flag is cleared by onDeliver, or by onComplete when it
 * gets a result.
 */
package com.baidu.baidumaps.common.mapview;

import com.baidu.baidumaps.common.event.DiscountHintHolder;
import com.baidu.baidumaps.common.event.DiscountHintModel;
import com.baidu.baidumaps.common.event.EventBase;
import com.baidu.mapframework.common.overlay.DefaultLocDataHolder;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.util.async.ResultCallback;
import com.baidu.platform.comapi.geo.Point;

import de.greenrobot.event.EventBus;

class LocationDiscountHandler implements Stateful {
    private boolean registered;

    private boolean requesting;

    private EventBus eventBus = EventBus.getDefault();

    private ResultCallback<EventBase> callback = new ResultCallback<EventBase>() {

        @Override
        public void onComplete(EventBase msg) {
            if (msg != null) {
                // The cast relies on DownloadDiscountRequest returning only a DiscountHintHolder
                // or null.
                DiscountHintHolder event = (DiscountHintHolder) msg;
                eventBus.post(event);
                requesting = false;
            }
        }

        @Override
        public void onDeliver(EventBase msg) {
            requesting = false;
        }

    };

    public LocationDiscountHandler() {
    }

    @Override
    public void onStateCreate() {
        DiscountHintModel model = DiscountHintHolder.getDiscountHintModel();
        if (model == null) {
            eventBus.registerSticky(this);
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
        DiscountHintModel model = DiscountHintHolder.getDiscountHintModel();
        if (!requesting && model == null) {
            requesting = true;
            LocationInfo locData = event.getLocData();
            // Point takes longitude first, both truncated to int, and the request is given a
            // timeout of 0.
            new DownloadDiscountRequest(callback, new Point((int) (locData.longitude), (int) (locData.latitude)), 0L).start();
        }
    }

}
