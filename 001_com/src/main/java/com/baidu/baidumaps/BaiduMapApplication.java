/*
 * Sets up the process at start and switches services on and off as the app's visibility changes.
 * onCreate installs a crash handler and opens two startup timers. In the main process only, it
 * also loads native code and hands page registration, map-view setup, account setup and engine
 * setup to TaskExecutor. The first onActivityResumed starts location and push services, and a
 * resume in the main process waits on sapiLock until the account-setup task has set
 * sapiInitialized. onBackground and onForeground pause and restore location, sensors, the map view
 * and navigation, and exitApp tears everything down before killing the process.
 */
package com.baidu.baidumaps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.moplus.MoPlusConstants;
import com.baidu.baidumaps.base.local.DownloadTaskManager;
import com.baidu.baidumaps.base.local.SysConfigStore;
import com.baidu.baidumaps.common.crashhandler.CrashHandler;
import com.baidu.baidumaps.common.hotwords.HotWordsFetcher;
import com.baidu.baidumaps.common.app.ForegroundTracker;
import com.baidu.baidumaps.common.dialog.BackgroundTask;
import com.baidu.baidumaps.common.dialog.TaskExecutor;
import com.baidu.baidumaps.common.mapview.MapViewInitializer;
import com.baidu.baidumaps.common.searchkey.AroundSearchConfig;
import com.baidu.baidumaps.common.searchkey.HotWordsConfig;
import com.baidu.baidumaps.common.searchkey.PoiSearchConfig;
import com.baidu.baidumaps.common.util.AppStateHelper;
import com.baidu.baidumaps.common.util.SapiConfigFactory;
import com.baidu.baidumaps.push.PushRegistrar;
import com.baidu.baidumaps.push.PushSettings;
import com.baidu.baidumaps.route.manager.RouteStateManager;
import com.baidu.baidumaps.sharelocation.controller.LocationReporter;
import com.baidu.baidumaps.sharelocation.controller.LocationShareNotifier;
import com.baidu.components.platform.api.ServiceConstants;
import com.baidu.mapframework.app.AppVisibilityCallbacks;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.cloud.CloudConfigManager;
import com.baidu.mapframework.common.customize.config.FeatureConfig;
import com.baidu.mapframework.common.mapview.MapViewConfig;
import com.baidu.mapframework.common.mapview.MapViewManager;
import com.baidu.mapframework.common.sensor.OrientationManager;
import com.baidu.mapframework.common.util.StorageUtils;
import com.baidu.mapframework.device.DeviceCapabilities;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.mapframework.stats.PageTimerImpl;
import com.baidu.mapframework.util.ProcessUtils;
import com.baidu.navi.control.NaviGuideManager;
import com.baidu.navi.control.NaviMapManager;
import com.baidu.navi.control.NavEngine;
import com.baidu.navi.download.controller.NavOffResController;
import com.baidu.platform.comapi.SdkBootstrap;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.map.MapViewDelegate;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.util.NetworkUtils;
import com.baidu.platform.comjni.engine.AppEngine;
import com.baidu.sapi2.BDAccountManager;
import com.baidu.sapi2.SapiConfig;
import com.baidu.sapi2.SapiHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class BaiduMapApplication extends Application implements
        AppVisibilityCallbacks, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "MapApp";
    private static final boolean DEBUG = false;
    private static BaiduMapApplication sInstance = null;
    /**
     * Start of the launch timer. A nonzero value means the LaunchTime timer is open, and
     * recordLaunchTime resets it to 0 when it closes that timer.
     */
    public static long launchTime = 0;
    public static long locationStartTime = 0;
    /**
     * Intent extra key; GuideScreen sends it as false when it opens MapsActivity.
     */
    public static String FROM_LAUNCHER_KEY = "from_launcher_key";
    /**
     * Latches that keep each timer from being ended more than once per process, even if its start
     * field is set again.
     */
    public static boolean launchTimeRecorded = false;
    public static boolean locationTimeRecorded = false;

    /** Record the launch time once. **/
    public void recordLaunchTime() {
        // Ends the timer only when a start time exists and it was not ended before. After onCreate
        // sets launchTime to t, the first call ends LaunchTime, zeroes launchTime and sets the
        // latch, and any later call does nothing.
        if (!(BaiduMapApplication.launchTime == 0) && !launchTimeRecorded) {
            PageTimerImpl.getInstance().onPageEnd("LaunchTime", System.currentTimeMillis());
            BaiduMapApplication.launchTime = 0;
            launchTimeRecorded = true;
        }
    }

    /** Record the location start time once. **/
    public void recordLocationStart() {
        // Same once-only rule as recordLaunchTime. The task posted on the first resume calls this,
        // closing the LocationStart timer opened in onCreate.
        if (!(BaiduMapApplication.locationStartTime == 0) && !locationTimeRecorded) {
            PageTimerImpl.getInstance().onPageEnd("LocationStart", System.currentTimeMillis());
            BaiduMapApplication.locationStartTime = 0;
            locationTimeRecorded = true;
        }
    }

    /**
     * Built with this application; onActivityResumed calls acquire on it and onActivityPaused
     * calls release, one call per activity event.
     */
    private ForegroundTracker activityLifecycleHelper = new ForegroundTracker(
            this);
    //用于标记任务是否执行
    private boolean taskScheduled = false;
    /**
     * Same once-only latch for the push and service block in onActivityResumed.
     */
    private boolean pushScheduled = false;
    /**
     * Monitor for sapiInitialized. The account-setup task sets the flag and calls notifyAll under
     * it, and onActivityResumed waits on it.
     */
    private Object sapiLock = new Object();
    private boolean sapiInitialized = false;

    /**
     * Returns null until onCreate has assigned sInstance.
     */
    public static BaiduMapApplication getInstance() {
        return sInstance;
    }

    /**
     * Called from exitApp between releaseNativeServices and releaseManagers.
     */
    private void releaseServices() {

        DownloadTaskManager.setEnabled(false);
        RouteStateManager.release();

        NavOffResController.handleExit(true, false);

        SapiHelper.getInstance().destroy();
        SysConfigStore.release();
        TaskManagers.get().destroy();
    }

    private void releaseManagers() {
        MapViewManager.getInstance().destroy();
        SdkBootstrap.destroy();
        LocationReporter.getInstance().unregister();
        LocationManager2.getInstance().stop();
    }

    @Override
    public void onCreate() {
        // Installed first, so a throw later in onCreate, or on any thread without its own handler,
        // goes to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // Both timers start from the same instant, taken before super.onCreate.
        launchTime = System.currentTimeMillis();
        locationStartTime = launchTime;
        super.onCreate();
        sInstance = this;
        // Registered in every process, so the lifecycle methods below also run in non-main
        // processes, where no background setup was started.
        registerActivityLifecycleCallbacks(this);
        // Outside the main process the timers are not opened and sapiInitialized stays false. That
        // is why the wait in onActivityResumed also checks for the main process.
        if (ProcessUtils.isMainProcess(this)) {// 是主进程再执行
            PageTimerImpl.getInstance().onPageStart("LaunchTime", launchTime);
            PageTimerImpl.getInstance().onPageStart("LocationStart", locationStartTime);
            initBackgroundTasks();
        }
        // Touches the class early; the value itself is not used.
        ServiceConstants.appContext.toString();
    }

    /**
     * Runs on the main thread from onCreate. It submits two tasks to TaskExecutor and, between
     * them, runs SdkBootstrap.init and storage setup itself, then requests cloud data. The first
     * task ends by setting sapiInitialized, which releases the wait in onActivityResumed.
     */
    private void initBackgroundTasks() {

        SdkBootstrap.loadNativeLibrary();
        EventBus.setLogSubscriberExceptions(true);
        HotWordsFetcher.getInstance().register();

        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void execute(Object... args) {
                //注册页面
                PageRegistry mRegistryEditor = new PageRegistry();

                // Pages are registered and the map view is set up before account setup in the same
                // task, so once sapiInitialized is true these steps have also run.
                mRegistryEditor.registerPages();
                MapViewInitializer.init();

                //sapi初始化
                Context contextForSapi = BaiduMapApplication.this
                        .getApplicationContext();
                // Setting the flag and calling notifyAll under sapiLock means a waiter that checks
                // the flag under the same lock either sees true or is already waiting when
                // notifyAll fires, so the wake-up cannot be missed.
                synchronized (sapiLock) {
                    SapiConfig sapiConfig = SapiConfigFactory.createSapiConfig(contextForSapi);
                    BDAccountManager.getInstance().initial(contextForSapi,
                            sapiConfig);
                    sapiInitialized = true;
                    sapiLock.notifyAll();
                }
            }
        });
        SdkBootstrap.init(this);
        StorageUtils.initStorage(this);

        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void execute(Object... args) {
                // sInstance is already set here because onCreate assigns it before calling
                // initBackgroundTasks.
                DeviceCapabilities.init(sInstance);
                NavEngine.getInstance().initEngine();
                AroundSearchConfig.getInstance();
                PoiSearchConfig.getInstance();
                HotWordsConfig.getInstance();
            }
        });
        CloudConfigManager.getInstance().requestCloudData();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityLifecycleHelper.acquire();
        // The work is posted to the main thread rather than run here. taskScheduled is set right
        // after posting, so a second resume before the task runs still will not post it again.
        if (taskScheduled == false) {
            TaskExecutor.getInstance().postToMain(new BackgroundTask() {
                @Override
                public void execute(Object... args) {
                    LocationManager2.getInstance().start(
                            BaiduMapApplication.this);
                    LocationShareNotifier.getInstance().startReceiving();
                    // The three location timers share one start time.
                    long startTime = System.currentTimeMillis();
                    PageTimerImpl.getInstance().onPageStart("LocationTime", startTime);
                    PageTimerImpl.getInstance().onPageStart("LocationTimeOffline", startTime);
                    PageTimerImpl.getInstance().onPageStart("LocationTimeOnline", startTime);
                    recordLocationStart();
                    LocationReporter.getInstance().register();
                    OrientationManager.getInstance().resumeSensing(true);
                }
            });
            taskScheduled = true;
        }
        //Push注册：
        if (pushScheduled == false) {
            // Push runs only when both the feature config and the user setting allow it. With a
            // ready SIM it registers now and updates the connection 3 seconds later; otherwise it
            // only registers a receiver. In both cases com.baidu.location.f is started 3 seconds
            // later, and when push is off that service is stopped instead.
            if(FeatureConfig.isPushServiceEnabled(getApplicationContext())
                    && PushSettings.getInstance(getApplicationContext()).isPushEnabled()) {

                if (NetworkUtils.isSimReady(getApplicationContext())) {
                    PushRegistrar.register(getApplicationContext());
                    TaskExecutor.getInstance().schedule(new BackgroundTask() {
                        @Override
                        public void execute(Object... args) {
                            PushRegistrar.updateConnection(BaiduMapApplication.this.getApplicationContext());
                        }
                    }, 3, TimeUnit.SECONDS);
                } else {
                    PushRegistrar.getInstance(getApplicationContext()).registerReceiver();
                }

                TaskExecutor.getInstance().schedule(new BackgroundTask() {
                    @Override
                    public void execute(Object... args) {
                        Intent mIntent = new Intent(getApplicationContext(), com.baidu.location.f.class);
                        getApplicationContext().startService(mIntent);
                    }
                }, 3, TimeUnit.SECONDS);
            } else {
                TaskExecutor.getInstance().schedule(new BackgroundTask() {
                    @Override
                    public void execute(Object... args) {
                        Intent mIntent = new Intent(getApplicationContext(), com.baidu.location.f.class);
                        getApplicationContext().stopService(mIntent);
                    }
                }, 3, TimeUnit.SECONDS);
            }

            // Scheduled whatever the push settings are.
            TaskExecutor.getInstance().schedule(new BackgroundTask() {
                @Override
                public void execute(Object... args) {
                    MoPlusConstants.startService(getApplicationContext());
                }
            }, 3, TimeUnit.SECONDS);

            // Set after all tasks are scheduled, so later resumes skip the whole block.
            pushScheduled = true;
        }
        TaskExecutor.getInstance().shutdown();

        // The block returns only once the account setup task has set sapiInitialized.
        if (!sapiInitialized && ProcessUtils.isMainProcess(this)) {
            // Blocks the calling thread, which is the main thread for lifecycle callbacks, until
            // the first background task sets the flag. The loop rechecks the flag after each
            // wake-up, which covers spurious wake-ups.
            synchronized (sapiLock) {
                //let initSapi to complete.
                while (!sapiInitialized) {
                    // On interrupt the interrupt status is restored and waiting stops, so the
                    // method can return with sapiInitialized still false.
                    try {
                        sapiLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with the acquire call in onActivityResumed.
        activityLifecycleHelper.release();
    }

    @Override
    public void onBackground() {

        releaseNativeServices();
        if (!ShareLocationManager.getInstance().isRunning()) {
            AppEngine.StopLongLink();
            LocationManager2.getInstance().requestNetworkLocation();
            AppStateHelper.setForeground(this, false);
        } else {
            LocationManager2.getInstance().setUseGps(false);
            LocationShareNotifier.getInstance().showOngoingNotice();
        }

        OrientationManager.getInstance().pauseSensing();

        MapViewDelegate mapView = MapViewManager.getInstance().getMapView();
        MapViewConfig config = MapViewConfig.getInstance();
        // Records in MapViewConfig that this call hid the map. A visible map sets paused to true
        // and is hidden, and onForeground then shows it and clears the flag; an already hidden map
        // leaves the flag as it was.
        boolean on = mapView.isVisible();
        if (on) {
            config.setPaused(on);
            mapView.setVisible(false);
        }

        // Navigation is paused only when navQuited is true and both the layer and its engine
        // exist. onForeground resumes it without checking navQuited.
        boolean isNavQuited = NaviGuideManager.NaviState.navQuited;
        if (mapView.getNaviLayer() != null
                && mapView.getNaviLayer().getNaviEngine() != null && isNavQuited) {
            mapView.getNaviLayer().getNaviEngine().pauseNavi();
        }
    }

    /**
     * Undoes onBackground: it clears sharing notices, marks the app as foreground, and restarts
     * sensing, the long link and location. It also reactivates and refreshes downloads, shows the
     * map again only if onBackground hid it, resumes navigation when an engine exists and fetches
     * hot words, whose fetcher was registered in initBackgroundTasks.
     */
    @Override
    public void onForeground() {
        LocationShareNotifier.getInstance().cancelOngoingNotices();
        AppStateHelper.setForeground(this, true);

        OrientationManager.getInstance().resumeSensing(false);

        AppEngine.RestartLongLink();

        LocationManager2.getInstance().requestLocation();

        DownloadTaskManager.getInstance().setActive(true);
        DownloadTaskManager.getInstance().refresh();

        MapViewConfig config = MapViewConfig.getInstance();
        MapViewDelegate mapView = MapViewManager.getInstance().getMapView();
        if (config.isPaused()) {
            mapView.setVisible(true);
            config.setPaused(false);
        }
        if (mapView.getNaviLayer() != null
                && mapView.getNaviLayer().getNaviEngine() != null) {
            mapView.getNaviLayer().getNaviEngine().resumeNavi();
        }

        HotWordsFetcher.getInstance().fetch();
    }

    /**
     * Shared first step of onBackground and exitApp.
     */
    private void releaseNativeServices() {
        FavoriteManager.isLoaded();
        MapViewManager.getInstance().release();
    }

    /**
     * Teardown runs in a fixed order: sensors and foreground state, the navigation location
     * receiver, native map resources, services, managers, then task managers, and finally the
     * process is killed.
     */
    public void exitApp() {
        OrientationManager.getInstance().pauseSensing();
        AppStateHelper.setForeground(this, false);

        NaviMapManager.setLocationReceiverEnabled(false);

        releaseNativeServices();
        releaseServices();
        releaseManagers();

        TaskManagers.get().destroy();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
