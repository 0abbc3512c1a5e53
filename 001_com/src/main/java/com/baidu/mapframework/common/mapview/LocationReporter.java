/*
 * Listens to LocationManager2 while its state exists and republishes each fix, in BD09
 * coordinates, on the EventBus. A first fix is also posted as a sticky holder, so subscribers that
 * register later still receive it.
 */
package com.baidu.mapframework.common.mapview;

import android.content.Context;

import com.baidu.mapframework.common.overlay.DefaultLocDataHolder;
import com.baidu.mapframework.common.overlay.LocDataHolder;
import com.baidu.mapframework.common.overlay.SimpleLocDataHolder;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.NetworkUtils;

import de.greenrobot.event.EventBus;

/**
 * 地图状态创建期间, 负责上报定位位置信息的控制器.
 */
public class LocationReporter implements LocationListener2, Stateful {

    private Context context;

    /**
     * Static, so each kind of first-fix holder is posted once per process, not once per instance.
     */
    private static boolean onlineReported, offlineReported;

    public LocationReporter() {
        context = SdkBootstrap.getContext();
    }

    @Override
    public void onStateCreate() {
        LocationManager2.getInstance().addListener(this);
    }

    @Override
    public void onStateDestroy() {
        LocationManager2.getInstance().removeListener(this);
    }

    @Override
    public void onLocationChanged(LocationManager2.LocationInfo locData) {
        EventBus eventbus = EventBus.getDefault();
        long locTime = System.currentTimeMillis();
        PageTimerImpl.getInstance().onPageEnd("LocationTime",locTime);
        if (!onlineReported && locData.locType != 66 && NetworkUtils.isSimReady(context)) {
            onlineReported = true;
            eventbus.postSticky(new DefaultLocDataHolder(locData));
            PageTimerImpl.getInstance().onPageEnd("LocationTimeOnline",locTime);
        }

        if (!offlineReported && locData.locType == 66) {
            offlineReported = true;
            PageTimerImpl.getInstance().onPageEnd("LocationTimeOffline",locTime);
            eventbus.postSticky(new SimpleLocDataHolder(locData));
        } else {
            eventbus.post(new LocDataHolder(locData));
        }
    }

    @Override
    public CoordType getCoordType() {
        return CoordType.CoordType_BD09;
    }

}
