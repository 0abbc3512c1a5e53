/*
 * Runs at most one delayed route search at a time on a Handler and tells listeners on the default
 * EventBus whether it has fired. Scheduling replaces any pending Runnable, the Runnable sets
 * searchDone after calling searchRouteByType, cancelSearch clears it, and postRouteMessage reads
 * it to pick the message index.
 */
package com.baidu.baidumaps.route.util;

import android.os.Handler;

import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.mapframework.common.search.RouteSearchParam;

import de.greenrobot.event.EventBus;

/**
 * 在一定的时间间隔之内发送路线搜索请求
 */
public class RouteSearchScheduler {

    /**
     * Default delay in milliseconds: 60 * 3 * 1000 = 180000, three minutes.
     */
    private static final int DEFAULT_TIMESPAN = 60 * 3 * 1000;
    private Runnable pendingSearch = null;
    private RouteBundleHolder routeMessage = null;
    /** 是否已经发送routesearch调度成功标志位 */
    private boolean searchDone = false;

    /**
     * 获取单例
     *
     * @return 单例对象
     */
    public static RouteSearchScheduler getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final RouteSearchScheduler instance = new RouteSearchScheduler();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread running this initializer, which is
     * the thread making the first getInstance call.
     */
    private Handler handler = new Handler();

    private RouteSearchScheduler(){
        initRouteMessage();
    }

    private void initRouteMessage(){
        routeMessage = new RouteBundleHolder();
    }

    /**
     * The same holder is reused for every post, and payload is written only on the not-done
     * branch, so once a search has fired the message keeps whatever payload was set before.
     */
    public void postRouteMessage(){
        if(searchDone){
            routeMessage.index = 1014;
        } else {
            routeMessage.index = 1013;
            routeMessage.payload = 8;
        }
        EventBus.getDefault().post(routeMessage);
    }
    public void scheduleSearch(final RouteSearchParam routeSearchParam) {
        scheduleSearchDelayed(routeSearchParam, DEFAULT_TIMESPAN);
    }

    public void scheduleSearchDelayed(final RouteSearchParam routeSearchParam, long timeSpan) {        
        // Removing the previous Runnable first keeps at most one search pending, so rescheduling
        // restarts the delay.
        if(pendingSearch != null){
            handler.removeCallbacks(pendingSearch);
        }
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // With a null parameter the timer still runs but neither searches nor sets
                // searchDone.
                if (null != routeSearchParam) {
                    RouteStateManager.getInstance().searchRouteByType(routeSearchParam, 2);
                    searchDone = true;
                }
            }
        };
        handler.postDelayed(pendingSearch, timeSpan);
    }  

    public void cancelSearch(){
        // pendingSearch is not cleared when it runs, so cancelling after a completed search still
        // resets searchDone to false.
        if(pendingSearch != null){
            handler.removeCallbacks(pendingSearch);
            searchDone = false;
            pendingSearch = null;
        }
    }    
}
