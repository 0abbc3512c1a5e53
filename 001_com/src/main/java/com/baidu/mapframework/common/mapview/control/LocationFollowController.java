/*
 * Moves the map camera and the location marker according to the follow mode held in MapViewConfig.
 * Registration is sticky, so the latest sticky event of each subscribed type is delivered as soon
 * as it registers. Status and location-data events animate the camera to the current fix, wrapper
 * events recenter only when the point moved, and compass angle events rotate the map in compass
 * mode. Each path ends in updateLocationData, which writes the fix as JSON into LocationLayer.
 * compassAngle is shared state that later camera and marker updates read.
 */
package com.baidu.mapframework.common.mapview.control;

import android.annotation.SuppressLint;

import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewConfig.FollowMode;
import com.baidu.mapframework.common.mapview.MapViewConfig.MapLayerType;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.overlay.AngleHolder;
import com.baidu.mapframework.common.overlay.LastStatusHolder;
import com.baidu.mapframework.common.overlay.LocDataContainer;
import com.baidu.mapframework.common.overlay.LocDataWrapper;
import com.baidu.mapframework.common.overlay.item.BaseOverlayItem;
import com.baidu.mapframework.common.overlay.item.Selectable;
import com.baidu.mapframework.common.sensor.OrientationManager;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.location.LocationManager2.LocationInfo;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.platform.comapi.map.LocationLayer;
import com.baidu.platform.comapi.map.MapGLSurfaceView;
import com.baidu.platform.comapi.map.MapStatus;
import de.greenrobot.event.EventBus;

/**
 * 定位跟随控制器
 */
public class LocationFollowController implements Binder, Stateful {
    
    private MapViewConfig mapManager;
    private MapGLSurfaceView mapView;
    
    // 罗盘旋转角度
    private int compassAngle = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means no angle has been processed yet, so the first compass reading is
     * never skipped.
     */
    private int lastSentAngle = Integer.MIN_VALUE;
    // 上一次地图中心点
    private int lastX = Integer.MIN_VALUE;
    /**
     * Because of the MIN_VALUE sentinels, the first applyLocation always counts as a move.
     */
    private int lastY = Integer.MIN_VALUE;

    @Override
    public void onStateCreate() {
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStateDestroy() {
        EventBus.getDefault().unregister(this);
    }

    public LocationFollowController() {
        this.mapView = MapViewManager.getInstance().getMapView();
        this.mapManager = MapViewConfig.getInstance();
    }

    private void onEventMainThread(LastStatusHolder holder) {
        // The holder's last status decides whether rotation and overlooking are reset in following
        // mode.
        moveToStatus(holder.getLastStatus(), false);
    }
    
    private void onEventMainThread(LocDataContainer dataContainer) {
        // Passes FOLLOWING as the earlier status, so in following mode the rotation is reset to 0.
        moveToStatus(FollowMode.FOLLOWING, true);
    }

    private void onEventMainThread(BaseOverlayItem item) {
        // Only Selectable items refresh the marker; other items are ignored.
        if (item instanceof Selectable) {
            LocationInfo info = LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
            updateLocationData(info, mapManager.getFollowMode());
        }
    }

    /**
     * 按当前跟随模式移动地图
     * 
     * @param targetStatus
     *            上一次的跟随状态
     * @param needToDraw
     *            是否首次定位
     */
    private void moveToStatus(FollowMode targetStatus, boolean needToDraw) {
        LocationInfo locData =
                LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
        // The current mode picks the camera change: following recenters, compass recenters and
        // tilts, and any other mode only updates the marker below.
        switch (mapManager.getFollowMode()) {
        case FOLLOWING:
            final MapStatus st = mapView.getMapStatus();
            st.centerPtX = (int) locData.longitude;
            st.centerPtY = (int) locData.latitude;
            // 上一次不是正常模式时，重置旋转角（非3D时同时重置俯视角）
            if (targetStatus != FollowMode.NORMAL) {
                // The overlook is reset only outside the 3D layer type, while rotation is reset in
                // either case.
                if (MapViewConfig.getInstance().getMapLayerType() != MapLayerType._3D) {
                    st.overlooking = 0;
                }
                st.rotation = 0;
            }
            // A minimum zoom is enforced: level 12 becomes 14, and level 16 stays 16.
            if (st.level < 14) {
                st.level = 14;
            }
            // The 300 ms animation is posted to the view's queue, so it runs after this method
            // returns with the status captured here.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.animateMapStatus(st, 300);
                }
            });
            break;
        case COMPASS:
            final MapStatus fst = mapView.getMapStatus();
            fst.centerPtX = (int) locData.longitude;
            fst.centerPtY = (int) locData.latitude;
            fst.overlooking = -45;
            // Above speed 10 the heading comes from the fix, rounded: 87.6 plus 0.5 is 88.1, which
            // truncates to 88. Otherwise the last compass angle is used if one exists; failing
            // that, the map keeps its current rotation.
            if (locData.speed > 10) {
                fst.rotation = (int) (locData.direction + 0.5);
            } else if (compassAngle != Integer.MIN_VALUE){
                fst.rotation = compassAngle;
            }
            // Compass mode always forces zoom 18 and a tilt of -45, whatever the map showed
            // before.
            fst.level = 18;
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.animateMapStatus(fst, 300);
                }
            });
            break;
        default:
            break;
        }
        // Runs in every mode, the default one included, so the marker follows the fix even when
        // the camera does not move.
        updateLocationData(locData, mapManager.getFollowMode());
    }

    /**
     * 更新地图定位数据
     * 
     * @param info
     *            定位数据
     * @param mode
     *            跟随模式
     */
    private void updateLocationData(LocationInfo info, FollowMode mode) {
        
        // The original direction is kept so that a fast-moving fix can restore it after the
        // substitutions below.
        float originDrt = info.direction;
        // A direction at or below about zero is replaced by a positive compass angle (0.0 with
        // compass 120 gives 120). The MIN_VALUE sentinel fails the greater-than-zero test.
        if(info.direction - 0.0f < 0.001 && compassAngle+0 > 0.001) {
            info.direction = compassAngle;
        }
        
        // If the direction is still negative, the orientation manager's angle is used instead.
        if(info.direction < 0) 
            info.direction = OrientationManager.getInstance().getAngle();
        
        // Above speed 10 the original direction wins over both substitutions: speed 12 with
        // direction 0 stays 0.
        if(info.speed - 10.0f > 0.001) {
            info.direction = originDrt;
        }
        // The wheel flag is true only in compass mode.
        String params = info.toJsonWithWheel(mode == FollowMode.COMPASS);
        LocationLayer.getInstance().setData(params);
        LocationLayer.getInstance().refresh();
    }

    private void onEventMainThread(LocDataWrapper holder) {
        applyLocation(holder.getLocation());
    }

    /**
     * 显示定位点跟随定位点
     * 
     * @param info
     *            定位数据
     */
    private void applyLocation(LocationInfo info) {
        
        // Unlike moveToStatus, this sets the status directly with no animation.
        MapStatus ms = mapView.getMapStatus();
        ms.centerPtX = (int) info.longitude;
        ms.centerPtY = (int) info.latitude;

        // The centre is compared after the int cast, so movement below one unit counts as no move
        // and skips the status update, the marker update and the redraw.
        if (lastX != ms.centerPtX || lastY != ms.centerPtY) {
            mapView.setMapStatus(ms);
            updateLocationData(info, mapManager.getFollowMode());
            lastX = (int) ms.centerPtX;
            lastY = (int) ms.centerPtY;
            mapView.requestRedraw();
        }
    }

    @Override
    public void onBinded() {
    }

    @SuppressLint("NewApi")
    private void onEventMainThread(AngleHolder holder) {
        onCompassChanged(holder.getAngle());
    }

    /**
     * compassAngle is stored even when the change is skipped below, so later camera and marker
     * updates use the newest reading.
     */
    private void onCompassChanged(int angle) {
        compassAngle = angle;
        
        if(lastSentAngle != Integer.MIN_VALUE) {
            // Changes under 3 from the last processed angle return early: from 100, a reading of
            // 102 is skipped and 103 goes on. The test is a plain difference, so 359 against 1
            // counts as 358.
            if(Math.abs(lastSentAngle - angle) < 3) {
                return;
            }
        }
        
        lastSentAngle = angle;
        
        LocationInfo info =
                LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
        // In compass mode the camera jumps without animation to the fix, with a tilt of -45 and
        // the new rotation.
        if (mapManager.getFollowMode() == FollowMode.COMPASS) {
            // 跟随模式为罗盘时，改变地图旋转角
            MapStatus st = mapView.getMapStatus();
            st.centerPtX = (int) info.longitude;
            st.centerPtY = (int) info.latitude;
            st.overlooking = -45;
            st.rotation = angle;
            mapView.setMapStatus(st);
        }
        
        // The marker is given the compass angle in every mode, not only compass mode.
        info.direction = angle;
        updateLocationData(info, mapManager.getFollowMode());
    }
}
