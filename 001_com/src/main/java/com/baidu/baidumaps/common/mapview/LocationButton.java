/*
 * Drives the map's location button: it cycles the shared MapViewConfig follow mode and keeps a
 * ViewSwitcher showing the matching icon or a spinner. A click without a fix enters LOCATING,
 * shows the spinner and arms a 15-second timeout on mainHandler. A click with a fix cycles NORMAL
 * to FOLLOWING to COMPASS and back to FOLLOWING, posting the mode being left as a
 * LastStatusHolder. The onEventMainThread methods change the mode and the timeout in response to
 * outside events. onStateCreate and onStateDestroy must be paired, since they register with the
 * event bus and drop the pending timeout.
 */
package com.baidu.baidumaps.common.mapview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.event.ModelBase;
import com.baidu.baidumaps.common.event.PositionEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationEvent;
import com.baidu.baidumaps.mylocation.model.MyLocationItem;
import com.baidu.baidumaps.mylocation.page.MyLocationBar;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.overlay.LastStatusHolder;
import com.baidu.mapframework.common.overlay.MapItemStub;
import com.baidu.mapframework.common.overlay.PlaceholderItem;
import com.baidu.mapframework.common.sensor.OrientationManager;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.util.acd.Stateful;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.geo.GeoPoint;

import de.greenrobot.event.EventBus;

public class LocationButton implements Binder, Stateful {
    /**
     * Handler message code for the locating timeout, sent 15000 ms after a click enters LOCATING.
     */
    private static final int MSG_LOCATING_TIMEOUT = 1;
    private ViewSwitcher switcher;
    private ImageView locationIcon;
    private ProgressBar progressBar;
    private MapViewConfig locationManager;
    private Context context;
    /**
     * Runs on the main looper so that the timeout can touch views; when it fires it shows an error
     * toast, returns to NORMAL and redraws the icon.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LOCATING_TIMEOUT: {
                    MessageToast.show(context,R.string.locating_error);
                    locationManager.setFollowMode(MapViewConfig.FollowMode.NORMAL);
                    updateLocationIcon();
                    break;
                }
                default:super.handleMessage(msg);
            }
        }
    };
    /**
     * The parent layout must hold the location, location_icon and location_progress views; the
     * casts expect a ViewSwitcher, an ImageView and a ProgressBar.
     */
    public LocationButton(View parent) {
        com.baidu.mapframework.location.LocationManager2.getInstance().start(
                SdkBootstrap.getContext());
        context = SdkBootstrap.getContext();
        switcher = (ViewSwitcher) parent.findViewById(R.id.location);
        locationIcon = (ImageView) parent.findViewById(R.id.location_icon);
        progressBar = (ProgressBar) parent.findViewById(R.id.location_progress);
        locationManager = MapViewConfig.getInstance();
        // MapViewConfig is a shared instance and may already hold a mode, so the icon is synced
        // at construction instead of assuming NORMAL.
        updateLocationIcon();
    }

    @Override
    public void onStateCreate() {
        // registerSticky also delivers any sticky events that were already posted to the matching
        // handlers straight away.
        EventBus.getDefault().registerSticky(this);
        // onStateDestroy drops a pending timeout, so a locating click still without a fix gets a
        // new one when the layout is back.
        if (locationManager.getFollowMode() == MapViewConfig.FollowMode.LOCATING
                && !mainHandler.hasMessages(MSG_LOCATING_TIMEOUT)) {
            mainHandler.sendEmptyMessageDelayed(MSG_LOCATING_TIMEOUT, 15000);
        }
    }

    @Override
    public void onStateDestroy() {
        EventBus.getDefault().unregister(this);
        mainHandler.removeMessages(MSG_LOCATING_TIMEOUT);
    }

    @Override
    public void onBinded() {

    }

    @Binding(@Id(R.id.location))
    private void onLocationClick(View view) {
        ActionLogger.getInstance().send("BaseMapPG.locationButton");
        // Clicks during LOCATING do nothing; the spinner stays until a PositionEvent or the
        // timeout changes the mode.
        if (locationManager.getFollowMode() != MapViewConfig.FollowMode.LOCATING) {
            if (!com.baidu.mapframework.location.LocationManager2.getInstance()
                    .isLocationAvailable()) {
                locationManager.setFollowMode(MapViewConfig.FollowMode.LOCATING);
                updateLocationIcon();
                MessageToast.show(context,R.string.locating);
                mainHandler.sendEmptyMessageDelayed(MSG_LOCATING_TIMEOUT,15000);
            } else {
                // A fix is available, so any timeout left over from an earlier locating attempt is
                // dropped.
                mainHandler.removeMessages(MSG_LOCATING_TIMEOUT);
                com.baidu.mapframework.location.LocationManager2.LocationInfo locInfo
                    = com.baidu.mapframework.location.LocationManager2.getInstance()
                        .getLocation(null);
                switch (locationManager.getFollowMode()) {
                    case NORMAL: {
                        locationManager.setFollowMode(MapViewConfig.FollowMode.FOLLOWING);
                        // LastStatusHolder carries the mode being left, here NORMAL.
                        EventBus.getDefault()
                                .post(new LastStatusHolder(MapViewConfig.FollowMode.NORMAL));
                        // Radii above 10 are rounded down to a multiple of ten: 47 becomes 40, 10
                        // stays 10 and 8 stays 8; the label shows the value in metres.
                        int radis = (int) locInfo.radius;
                        if(radis>10)
                            radis = radis/10*10;
                        String strRadis = String.format("精确到%d米",radis);
                        String title = "我的位置（" + strRadis + "）";
                        // Latitude and longitude are cast to int, so any fractional part is lost.
                        GeoPoint geoPt = new GeoPoint((int) locInfo.latitude,
                               (int) locInfo.longitude);
                        EventBus.getDefault()
                                .post(new MyLocationItem(title ,geoPt));
                        break;
                    }
                    case FOLLOWING:
                        locationManager.setFollowMode(MapViewConfig.FollowMode.COMPASS);
                        EventBus.getDefault()
                                .post(new LastStatusHolder(MapViewConfig.FollowMode.FOLLOWING));
                        break;
                    // COMPASS goes back to FOLLOWING rather than NORMAL, so repeated clicks with a
                    // fix alternate between these two modes.
                    case COMPASS:
                        locationManager.setFollowMode(MapViewConfig.FollowMode.FOLLOWING);
                        EventBus.getDefault()
                                .post(new LastStatusHolder(MapViewConfig.FollowMode.COMPASS));
                        break;
                    default:
                        break;
                }
                updateLocationIcon();
            }

        }

    }

    /**
     * Shows the icon for the current follow mode, or the spinner for LOCATING, and refreshes the
     * orientation sensor registration on every call.
     */
    public void updateLocationIcon() {

        switch (locationManager.getFollowMode()) {
            case NORMAL: {
                showLocationIcon();
                locationIcon.setImageResource(R.drawable.main_icon_location);
                break;
            }
            case FOLLOWING: {
                showLocationIcon();
                locationIcon.setImageResource(R.drawable.main_icon_follow);
                break;
            }
            case COMPASS: {
                showLocationIcon();
                locationIcon.setImageResource(R.drawable.main_icon_compass);
                break;
            }
            case LOCATING: {
                showProgress();
                break;
            }
            default:
                break;
        }
        refreshSensors();
    }

    private void refreshSensors() {
        // Each call refreshes the sensor registration on its own new thread, off the main thread,
        // and only on GINGERBREAD and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    OrientationManager sensorManager = OrientationManager
                            .getInstance();
                    sensorManager.refreshRegistration();
                }
            }).start();
        }
    }

    /**
     * With two children the next view is the hidden one, so showNext only runs when the icon is
     * hidden; calling this while the icon is showing changes nothing.
     */
    private void showLocationIcon() {
        if (switcher.getNextView() == locationIcon) {
            switcher.showNext();
        }
    }

    /**
     * Same check for the spinner: a no-op when it is already showing.
     */
    private void showProgress() {
        if (switcher.getNextView() == progressBar) {
            switcher.showNext();
        }
    }

    /**
     * A ModelBase update re-registers sensors only in COMPASS mode; other modes ignore it.
     */
    private void onEventMainThread(ModelBase location) {
        if (locationManager.getFollowMode() == MapViewConfig.FollowMode.COMPASS) {
            refreshSensors();
        }
    }

    private void onEventMainThread( PlaceholderItem item){
        updateLocationIcon();
    }

    /**
     * Cancels a pending locating timeout without changing the mode, so LOCATING then lasts until a
     * PositionEvent arrives or onStateCreate arms a new timeout.
     */
    private void onEventMainThread( MapItemStub item) {
        mainHandler.removeMessages(MSG_LOCATING_TIMEOUT);
    }

    /**
     * A null mode is ignored. LOCATING keeps a running timeout, while any other mode cancels it,
     * and the icon is redrawn either way.
     */
    private void onEventMainThread (PositionEvent event){
        MapViewConfig.FollowMode mode =  event.getPositionStatus();
        if (mode==null)
            return;
        if (mode != MapViewConfig.FollowMode.LOCATING) {
            mainHandler.removeMessages(MSG_LOCATING_TIMEOUT);
        }
        locationManager.setFollowMode(mode);
        updateLocationIcon();
    }

    /**
     * Only FOLLOWING and COMPASS are affected; unlike the click path, LastStatusHolder here
     * carries NORMAL, the mode being entered.
     */
    private void onEventMainThread(MotionEvent event) {
        MapViewConfig.FollowMode currentMode = locationManager.getFollowMode();
        if (currentMode == MapViewConfig.FollowMode.COMPASS ||
                currentMode == MapViewConfig.FollowMode.FOLLOWING ) {
            //定位点未固定时，将其设置为一般状态
            if(!MyLocationBar.isLocationFixed()) {
                locationManager.setFollowMode(MapViewConfig.FollowMode.NORMAL);
                EventBus.getDefault()
                        .post(new LastStatusHolder(MapViewConfig.FollowMode.NORMAL));
                updateLocationIcon();
            }
        }
    }

    /**
     * Passes the wrapped MotionEvent to the handler above, so both event types follow the same
     * rule.
     */
    private void onEventMainThread(MyLocationEvent e) {
        onEventMainThread(e.motionEvent);
    }
}
