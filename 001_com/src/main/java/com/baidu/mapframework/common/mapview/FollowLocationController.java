/*
 * Puts the map into follow mode and forwards location data as EventBus events, reacting to the
 * holders that LocationReporter posts. It registers as a sticky subscriber while its state exists,
 * so a first-fix holder posted earlier is still delivered. The first default or simple holder
 * turns on FOLLOWING and posts LocDataContainer and PlaceholderItem. Static flags make that happen
 * once across instances, and later copies only remove the sticky event. Ordinary holders are
 * routed by MapViewConfig's current follow mode, and every handler stops early while an
 * EmptyBaseItem sticky event exists.
 */
package com.baidu.mapframework.common.mapview;

import android.content.Context;

import com.baidu.BaiduMap.fute.R;
import com.baidu.mapframework.common.overlay.EmptyBaseItem;
import com.baidu.mapframework.common.overlay.LastStatusHolder;
import com.baidu.mapframework.common.overlay.LocDataContainer;
import com.baidu.mapframework.common.overlay.LocDataHolder;
import com.baidu.mapframework.common.overlay.DefaultLocDataHolder;
import com.baidu.mapframework.common.overlay.LocDataWrapper;
import com.baidu.mapframework.common.overlay.MapItemStub;
import com.baidu.mapframework.common.overlay.PlaceholderItem;
import com.baidu.mapframework.common.overlay.SimpleLocDataHolder;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class FollowLocationController implements Binder, Stateful {

    /**
     * Static, so all instances share them; once set, nothing in the class clears them.
     */
    private static boolean offlineFollowStarted, offlineTipShown;

    private MapViewConfig mapModeController;
    private Context context;
    private static boolean followStarted = false;
    public FollowLocationController() {
        mapModeController = MapViewConfig.getInstance();
        context = SdkBootstrap.getContext();
    }

    @Override
    public void onBinded() {
    }

    @Override
    public void onStateCreate() {
        // 订阅事件
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStateDestroy() {
        // Marks both first-follow paths as done, so any holder arriving after a destroy only
        // clears the sticky event and does not switch to FOLLOWING.
        followStarted = true;
        offlineFollowStarted = true;
        EventBus.getDefault().unregister(this);
    }

    private void onEventMainThread(DefaultLocDataHolder e) {
        EmptyBaseItem item = EventBus.getDefault().getStickyEvent(EmptyBaseItem.class);
        if (item != null) {
            return;
        }
        if (!followStarted) {
            followStarted = true;
            mapModeController.setFollowMode(MapViewConfig.FollowMode.FOLLOWING);
            EventBus.getDefault().post(new LocDataContainer(e.getLocData()));
            EventBus.getDefault().post(new PlaceholderItem());
        } else {
            // Removing the sticky copy stops it from being delivered again to later sticky
            // registrations.
            EventBus.getDefault().removeStickyEvent(DefaultLocDataHolder.class);
        }

    }

    private void onEventMainThread(SimpleLocDataHolder e) {
        EmptyBaseItem item = EventBus.getDefault().getStickyEvent(EmptyBaseItem.class);
        if (item != null) {
            return;
        }
        if (!offlineTipShown) {
            // The offline tip shows at most once, and only while the SIM is not ready. The flag
            // stays unset while the SIM is ready, so a later holder can still show the tip.
            if (!NetworkUtils.isSimReady(context)) {
                offlineTipShown = true;
                MessageToast
                        .show(context, R.string.offline_location_tips);
            }
        }

        if (!offlineFollowStarted) {
            offlineFollowStarted = true;
            mapModeController.setFollowMode(MapViewConfig.FollowMode.FOLLOWING);
            EventBus.getDefault().post(new LocDataContainer(e.getLocData()));
            EventBus.getDefault().post(new PlaceholderItem());
        } else {
            EventBus.getDefault().removeStickyEvent(SimpleLocDataHolder.class);
        }
    }

    /**
     * 定位结果处理
     */
    private void onEventMainThread(LocDataHolder e) {
        // Posted for every holder, before any of the checks that may return.
        EventBus.getDefault().post(new MapItemStub());

        if (e instanceof DefaultLocDataHolder || e instanceof SimpleLocDataHolder) {
            return;
        }
        EmptyBaseItem item = EventBus.getDefault().getStickyEvent(EmptyBaseItem.class);
        if (item != null) {
            return;
        }
        // Per mode: LOCATING posts the fix and drops back to NORMAL; NORMAL only reports the
        // previous mode; FOLLOWING and COMPASS post the location manager's current location
        // instead of the holder's data.
        switch (mapModeController.getFollowMode()) {
        case LOCATING:
            EventBus.getDefault().post(new LocDataWrapper(e.getLocData()));
            mapModeController.setFollowMode(MapViewConfig.FollowMode.NORMAL); // 状态先改变再通知
            EventBus.getDefault().post(new LastStatusHolder(MapViewConfig.FollowMode.LOCATING));
            EventBus.getDefault().post(new PlaceholderItem());
            break;

        case NORMAL:
            EventBus.getDefault().post(new LastStatusHolder(MapViewConfig.FollowMode.NORMAL));
            break;

        case FOLLOWING:
        case COMPASS:
            LocationManager2.LocationInfo loc = LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
            EventBus.getDefault().post(new LocDataWrapper(loc));
            break;
        }
    }

}
