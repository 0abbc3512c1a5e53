/*
 * Runs a keyword search when the page's URL asks for one and opens the matching result page. init
 * creates a message handler that holds the page weakly. It then registers a
 * MyLocationSearchController with that handler and coordinates read from PromoteInfo. handle sends
 * a statistics action and forwards the "wd" value to the controller. Results arrive as messages to
 * SearchResultHandler, which records the web page in history and starts either the list or the
 * detail page. release unregisters the controller and discards pending messages.
 */
package com.baidu.baidumaps.promote.handler;

import android.os.Handler;
import android.os.Message;

import com.baidu.baidumaps.mylocation.notify.MyLocationSearchController;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.promote.PromoteInfo;
import com.baidu.baidumaps.promote.PromoteWebPage;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SearchHandler implements PromoteHandler {
    private MyLocationSearchController locationManager;
    private Handler handler;

    @Override
    public boolean init(PromoteDispatcher parent) {
        PromoteWebPage page = parent.page;
        // The handler is built first because the controller is given it as the target for its
        // result messages.
        handler = new SearchResultHandler(page);
        int x = PromoteInfo.getLocX();
        int y = PromoteInfo.getLocY();
        locationManager = new MyLocationSearchController(page.getActivity(), handler, x, y);
        // Always reports success, so the dispatcher never drops this handler.
        locationManager.register();
        return true;
    }

    @Override
    public void handle(HashMap<String, String> params) {
        // 统计
        StatisticsManager.getInstance().sendStatAction("lifecostsearch");

        // Without a "wd" parameter only the statistics action is sent and no search runs.
        if (params.get("wd") != null) {
            locationManager.searchKeywordIfLocated(params.get("wd"));
        }
    }

    @Override
    public void release() {
        locationManager.unregister();
        if (handler != null) {
            // Passing null removes every pending callback and message, so no result page starts
            // after release.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private static class SearchResultHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the page alive; once the page is
         * collected, handleMessage drops the message.
         */
        private WeakReference<PromoteWebPage> pageRef;

        SearchResultHandler(PromoteWebPage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            PromoteWebPage page = pageRef.get();

            if (page == null)
                return;

            // Only what values 13 and 14 open a page, and the message's data bundle is handed on
            // unchanged as the new page's arguments; any other value is ignored.
            switch (msg.what) {
                // POI列表结果
                case 13:

                    page.addHistoryRecord(PromoteWebPage.class.getName());
                    TaskManagers.get().startPage(page.getActivity(), PoiListPage.class.getName(), msg.getData());
                    break;
                // POI详情结果
                case 14:

                    page.addHistoryRecord(PromoteWebPage.class.getName());
                    TaskManagers.get().startPage(page.getActivity(), PoiDetailMapPage.class.getName(), msg.getData());
                    break;
                default:
                    break;
            }
        }
    }
}
