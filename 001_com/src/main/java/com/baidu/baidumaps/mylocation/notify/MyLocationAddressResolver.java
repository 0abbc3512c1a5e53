/*
 * Turns a map coordinate into an address and posts it to the given Handler. resolveAddress first
 * looks in the shared search-result cache (SearchResultFacade.getResult(11, 1)). If the cached
 * point equals the coordinate exactly, it sends MSG_UPDATE_ADDRESS at once and returns true.
 * Otherwise it calls register(), starts a reverse-geocode request and returns false. The answer
 * then arrives through update, which checks it against the stored coordinate, posts it, and
 * unregisters. clear unregisters and drops the handler.
 */
package com.baidu.baidumaps.mylocation.notify;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.components.street.helper.SchemeRouter;
import com.baidu.mapframework.query.ReverseGeocodeTask;
import com.baidu.mapframework.query.SearchRequestManager;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.search.result.SearchResultHolder;
import com.baidu.baidumaps.poi.controller.PoiCommonController;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.RouteSegment;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.Observable;

/**
 * MyLocationAddressResolver - resolve the given location coordinate to address
 *
 */
public class MyLocationAddressResolver extends PoiCommonController {

    private Handler handler;

    /**
     * The coordinate from the latest resolveAddress call. update compares incoming results against
     * it, so a result for an earlier coordinate is not posted.
     */
    private int locX;
    private int locY;

    public static class AddressMessages {
        // Message refreshing the UI
        public static final int MSG_UPDATE_ADDRESS = 0;

        /**
         * Sent by update when the notification code is 0. It carries no address data.
         */
        public static final int MSG_REFRESH = 1;
    }

    // INIT
    public MyLocationAddressResolver(Handler handler) {
        this.handler = handler;
    }

    /**
     * Send the resolved address to the handler
     */
    private void sendAddressMessage(RouteSegment addrResult) {
        Bundle initialData = new Bundle();
        // The receiver reads the address under the key "address". The value is RouteSegment.name.
        initialData.putString("address", addrResult.name);

        Message msg = Message.obtain();
        msg.setData(initialData);

        msg.what = AddressMessages.MSG_UPDATE_ADDRESS;

        handler.sendMessage(msg);
    }

    /**
     * Resolve the address of the given location, from the cache if it matches
     */
    public boolean resolveAddress(int locX, int locY) {
        // Resolve the address from the cache first
        this.locX = locX;
        // Stored before the cache check so that a later update can compare against the newest
        // request.
        this.locY = locY;
        Object tmp = SearchResultFacade.getInstance().getResult(11, 1);
        if (tmp != null) {
            RouteSegment addrResult = (RouteSegment) tmp;
            // The match must be exact on both integers. A cached point that is off by one unit
            // still causes a new request.
            if (addrResult.getPoint().x == locX && addrResult.getPoint().y == locY) {
                this.sendAddressMessage(addrResult);
                return true;
            }
        }

        // Then reverse again
        this.register();
        // Registration comes before the request so the observer is in place when the result is
        // delivered.
        this.requestAddress(locX, locY);
        return false;
    }

    /**
     * Clean the cache data and unregister
     */
    public void clear() {
        unregister();
        // sendAddressMessage and update both use handler, so neither resolveAddress nor a pending
        // update may run after clear.
        handler = null;
    }

    // ==== AUXILIARY ====

    private void requestAddress(int locX, int locY) {
        Point point = new Point(locX, locY);
        Bundle extParams = new Bundle();
        extParams.putInt("bt", 3);
        if (SchemeRouter.getInstance().isStreetEnabled()) {
            // "extf" is added only when street view is enabled. "bt" is always set to 3.
            extParams.putInt("extf", 1);
        }

        SearchRequestManager.getInstance().runReverseGeocode(new ReverseGeocodeTask(point, extParams));
    }

    public long getSearchRadius() {
        // The result is 30 dp in pixels, truncated by the cast. A density of 1.5 gives 45, and 2.0
        // gives 60.
        return (long) (30.0F * DeviceInfo.getInstance().getDensity());
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        // arg1 must be an Integer, or the cast fails. Only codes 0 and 11 lead to a message.
        int errorNo = (Integer) arg1;
        if (arg0 instanceof SearchResultHolder) {
            switch (errorNo) {
                case 0:
                    Message message = handler.obtainMessage(AddressMessages.MSG_REFRESH);
                    message.sendToTarget();
                    break;
                case 11:
                    RouteSegment addr = (RouteSegment) SearchResultFacade.getInstance().getResult(11, 1);
                    // The cached result is checked again against the stored coordinate, so a
                    // result that was overwritten by another request is ignored.
                    if (addr != null
                            && addr.getPoint().x == this.locX
                            && addr.getPoint().y == this.locY) {
                        sendAddressMessage(addr);
                    }
                    break;
                default:
                    break;
            }
            // Unregisters after any SearchResultHolder notification, including unhandled codes, so
            // each request produces at most one callback here.
            unregister();
        }
    }

}
