/*
 * Wraps the native NaviWrapper behind one lazily created NavEngine instance that the rest of the
 * app uses for route planning, guidance and map control. Its constructor hands the engine a
 * NaviCallback that maps the engine's speech requests onto the TTSPlayerManager singleton and
 * reports the storage path. Most overrides only delegate to the superclass. A few add side
 * effects, such as recording the start, end and calculation bundles in NaviBundles, stamping the
 * guidance start time, reporting statistics or dropping GPS fixes while a route is being
 * calculated. calcRouteOnMap chains stop, delete and a new route request built from NaviSession
 * coordinates and the guide manager's interaction state.
 */
package com.baidu.navi.control;

import android.os.Bundle;

import com.baidu.navi.NaviBundles;
import com.baidu.navi.NaviSession;
import com.baidu.navi.statistics.NaviStatistics;
import com.baidu.navi.tts.TTSPlayerManager;
import com.baidu.navi.util.Logger;
import com.baidu.navi.util.SystemUtils;
import com.baidu.platform.comjni.map.navi.NaviCallback;
import com.baidu.platform.comjni.map.navi.NaviWrapper;
import com.baidu.vi.VDeviceAPI;

import java.util.Date;

public class NavEngine extends NaviWrapper {
    private static final String TAG = "AppNaviController";
    protected static NavEngine instance;

    /**
     * When it fires it puts the player back into async mode; scheduleAutoPlay posts it on
     * LocationHolder.handler 10 seconds later.
     */
    private Runnable autoPlayTask = new Runnable() {

		@Override
		public void run() {
			setPlayModeAsync();
		}
	};

    protected NavEngine() {
        // The engine calls back through this object: sync mode maps to the player's normal mode
        // and async mode to its duck mode, and speech and its state come straight from the player.
        super(new NaviCallback() {
            /**
             * 恢复同步播报
             */
            @Override
            public void setPlayModeSync() {
                TTSPlayerManager.getInstance().setNormalMode();
            }

            /**
             * 设置异步播放模式
             */
            @Override
            public void setPlayModeAsync() {
                TTSPlayerManager.getInstance().setDuckMode();
            }

            @Override
            public int playTtsText(String text, boolean bPreempt) {
                return TTSPlayerManager.getInstance().speak(text, bPreempt);
            }

            @Override
            public int getTtsState() {
            	return TTSPlayerManager.getInstance().getStatus();
            }

            @Override
            public String getSdcardPath() {
                return SystemUtils.getStoragePath();
            }
        });
    }

    /**
     * The instance is created on the first call with no locking, and every later caller shares the
     * same engine and the same callback.
     */
    public static NavEngine getInstance() {
        if (instance == null) {
            instance = new NavEngine();
        }

        return instance;
    }

    @Override
    public boolean calcNaviRoute(Bundle routeNodeBundle) {
        // The bundle is recorded before delegating, so NaviBundles holds it even when the engine
        // rejects it.
        NaviBundles.calcBundle = routeNodeBundle;
        return super.calcNaviRoute(routeNodeBundle);
    }

    @Override
    public boolean getMapCenter(Bundle obj) {


        return super.getMapCenter(obj);
    }

    @Override
    public boolean getNaviNodeCitylist(Bundle obj) {
        return super.getNaviNodeCitylist(obj);
    }

    @Override
    public boolean getNaviNodeAddrlist(Bundle obj) {


        return super.getNaviNodeAddrlist(obj);
    }

    @Override
    public boolean setNaviEndPoint(Bundle obj) {
        // Follows the same recording rule for the end point bundle, which is overwritten on each
        // call.
        NaviBundles.endBundle = obj;
        return super.setNaviEndPoint(obj);
    }

    @Override
    public boolean setNaviStartPoint(Bundle obj) {
        // The same applies to the start point; setRouteNodes and NaviSession both reach the engine
        // through here.
        NaviBundles.startBundle = obj;
        return super.setNaviStartPoint(obj);
    }

	/**
	 * 开启导航
	 * 
	 * @param mode
	 *            定位方式
	 */
    @Override
    public boolean startNavi(int mode, String obj) {
        // The time is stored in milliseconds since the epoch before the engine starts, whatever
        // the engine returns.
        NaviGuideManager.NaviState.lastStartTime = new Date().getTime();
        return super.startNavi(mode, obj);
    }

    @Override
    public void stopNavi() {
        // 结束导航统计
        int mode = NaviSession.getInstance().getNavLocateMode();
        NaviStatistics.reportRouteDuration(mode);
        super.stopNavi();
    }

    @Override
    public void deleteRoute() {
        super.deleteRoute();
    }

    @Override
    public Bundle naviNodePreNext(int nOption, int nUserdata) {
        return super.naviNodePreNext(nOption, nUserdata);
    }

    @Override
    public int switchNaviDisplayStyle(int mode, int obj) {
        Logger.debug(TAG, "route style = " + mode + " lparam=" + obj);
        return super.switchNaviDisplayStyle(mode, obj);
    }



    @Override
    public boolean cancelCalc(int unID) {


        return super.cancelCalc(unID);
    }

    @Override
    public boolean selectNaviRoute(int enplanMode) {
        return super.selectNaviRoute(enplanMode);
    }

    @Override
    public void setNaviGuideSpeed(int direct, boolean auto, boolean anchor) {
        super.setNaviGuideSpeed(direct, auto, anchor);
    }

    @Override
    public void setNaviGuideAngle(int angle) {
        super.setNaviGuideAngle(angle);
    }


    @Override
    public double getRotateAngle() {
        return super.getRotateAngle();
    }


    @Override
    public boolean getCarPoint(Bundle outBundle) {


        return super.getCarPoint(outBundle);
    }

    @Override
    public boolean getNaviOriginalStartPoint(Bundle outBundle) {


        return super.getNaviOriginalStartPoint(outBundle);
    }

    /**
     * 获取当前算路方式
     */
    @Override
    public boolean getCurRouteMode(Bundle outBundle) {


        return super.getCurRouteMode(outBundle);
    }

    @Override
    public boolean calcReturnRoute(Bundle outBundle) {


        return super.calcReturnRoute(outBundle);
    }

    @Override
    public boolean getRouteResult(int routeMode, Bundle outBundle) {


        return super.getRouteResult(routeMode, outBundle);
    }

    @Override
    public boolean getRasterMapInfo(Bundle outBundle) {


        return super.getRasterMapInfo(outBundle);
    }

    @Override
    public boolean getCurRoadName(Bundle outBundle) {


        return super.getCurRoadName(outBundle);
    }

    @Override
    public boolean getSimpleMapInfo(Bundle mapInfoBundle) {


        return super.getSimpleMapInfo(mapInfoBundle);
    }

    /**
     * Stops at the first false: if the start point is refused, the end point and calculation are
     * never sent and false is returned. Each step passes through the overrides above, so
     * NaviBundles is updated for every bundle actually sent.
     */
    public boolean setRouteNodes(Bundle stRouteNodeBundle, Bundle enRouteNodeBundle,
            Bundle calcRouteOrientationBundle) {
        boolean ret = setNaviStartPoint(stRouteNodeBundle);
        if (ret) {
            ret = setNaviEndPoint(enRouteNodeBundle);
            if (ret) {
                ret = calcNaviRoute(calcRouteOrientationBundle);
            }
        }
        return ret;
    }

    @Override
    public int getNaviGps() {
        return super.getNaviGps();
    }

    @Override
    public void initGridMap(String mapPath) {
        super.initGridMap(mapPath);
    }

    @Override
    public void uninitGridMap() {
        super.uninitGridMap();
    }

    @Override
    public byte[] getImageBuffer(String filename, int bType) {
        return super.getImageBuffer(filename, bType);
    }

    @Override
    public void updateLocationGps(double Longitude, double Latitude, float Speed, float dir, float Accuracy,
                                  double altitude, double sysTime) {
        // While NaviSession reports a route calculation, each GPS fix is discarded rather than
        // queued, and the engine only sees fixes that arrive after the flag is cleared.
        if (NaviSession.getInstance().isCalculating()) {
            Logger.debug(TAG, "正在算路，不向引擎抛送gps坐标");
            return;
        }
        super.updateLocationGps(Longitude, Latitude, Speed, dir, Accuracy, altitude, sysTime);
    }

    @Override
    public void updateSensor(double accx, double accy, double accz, double heading, double pitch, double roll) {
        super.updateSensor(accx, accy, accz, heading, pitch, roll);
    }

    @Override
    public void updateNmea(String nmea) {
        super.updateNmea(nmea);
    }

    @Override
    public void updateGpsStatus(int accuracy) {
        super.updateGpsStatus(accuracy);
    }

    @Override
    public void setCompassEnableAnimation(boolean isUseAnimation) {

        super.setCompassEnableAnimation(isUseAnimation);
    }

    @Deprecated
    @Override
    public void setMapOverlook(float overlook) {

        super.setMapOverlook(overlook);
    }

    @Deprecated
    @Override
    public void setMapRotate(float rotate) {
        super.setMapRotate(rotate);
    }

    @Override
    public void setRotateMode(int enRotatemode) {

        super.setRotateMode(enRotatemode);
    }


    @Override
    public boolean isBrowseStatus() {


        return super.isBrowseStatus();
    }

    @Override
    public void setZoomInLevel(int level) {
        super.setZoomInLevel(level);
    }

    @Override
    public boolean setBrowseStatus(boolean enable) {
        return super.setBrowseStatus(enable);
    }

    @Override
    public boolean zoomIn() {


        return super.zoomIn();
    }

    @Override
    public boolean zoomOut() {


        return super.zoomOut();
    }

    @Override
    public boolean setStartPointFromGpsTrack(String sInfo) {


        return super.setStartPointFromGpsTrack(sInfo);
    }

    @Override
    public boolean setEndPointFromGpsTrack(String sInfo) {


        return super.setEndPointFromGpsTrack(sInfo);
    }

    @Override
    public boolean pushGpsTrackByStep(String sInfo) {


        return super.pushGpsTrackByStep(sInfo);
    }

    @Override
    public Bundle coordTransGc2Mc(double arg0, double arg1) {


        return super.coordTransGc2Mc(arg0, arg1);
    }

    @Override
    public Bundle coordTransWgsll2Mc(double arg0, double arg1) {


        return super.coordTransWgsll2Mc(arg0, arg1);
    }

    @Override
    public int showLayers(int type, int isShow) {


        return super.showLayers(type, isShow);
    }

    @Override
    public boolean isViaPointValid() {
        return super.isViaPointValid();
    }

    @Override
    public Bundle getNaviBundle(int param1, int key, int param2) {
        return super.getNaviBundle(param1, key, param2);
    }

    @Override
    public int naviControlProc(int msg, int param1, int param2) {
        return super.naviControlProc(msg, param1, param2);
    }

    @Override
    public int getNavNodeLayerId() {

        return super.getNavNodeLayerId();
    }

    @Override
    public int getNavRouteLayerId() {
        return super.getNavRouteLayerId();
    }

    @Override
    public void setSelectPointState(boolean selectFlag) {
        super.setSelectPointState(selectFlag);
    }

    @Override
    public boolean initNaviEngine(String iniInfo, boolean isGps) {
        return super.initNaviEngine(iniInfo, isGps);
    }

    /** Starts the engine with the storage path (called once by the application in the background). */
    public boolean initEngine() {
        // Uses the storage path as the engine's init string and always enables GPS.
        return initNaviEngine(SystemUtils.getStoragePath(), true);
    }

    @Override
    public boolean unInitNaviEngine() {
        return super.unInitNaviEngine();
    }

    @Override
    public void initNaviStatistics() {
        // Statistics start only on Wi-Fi, but the location receiver is enabled in every case.
        if (VDeviceAPI.isWifiConnected()) {
            super.initNaviStatistics();
        }
        NaviMapManager.setLocationReceiverEnabled(true);
    }

    @Override
    public boolean enableRoadCondition(boolean bEnable) {
        Logger.info(TAG, "EnableRoadCondition ==> enable=" + bEnable);
        return super.enableRoadCondition(bEnable);
    }

    @Override
    public void changeSpeakNotifySetting(int type, boolean bDisable) {
        super.changeSpeakNotifySetting(type, bDisable);
        Logger.info(TAG, "changeSpeakNotifySetting ==> soundType=" + type
                + ", isDisable=" + bDisable);
    }

    @Override
    public void setVoiceMode(int voiceMode) {
        super.setVoiceMode(voiceMode);
    }

    @Override
    public boolean manualPlaySound() {
        int mode = NaviSession.getInstance().getNavLocateMode();
        // Records the manual request with the current locate mode before the engine plays it.
        NaviStatistics.getInstance().recordVoiceManual(mode);
        return super.manualPlaySound();
    }

    @Override
    public boolean setNaviLayerUpdateType(int updateType) {
        return super.setNaviLayerUpdateType(updateType);
    }


    @Override
    public void setPlayModeAsync() {
    	super.setPlayModeAsync();
    }

    @Override
    public void setPlayModeSync(){
        super.setPlayModeSync();
    }

    @Override
    public boolean generateContinueGuideSpeak() {
    	// Switches to async playback and arms the delayed re-switch before the engine generates
    	// the speech.
    	scheduleAutoPlay();
    	 return super.generateContinueGuideSpeak();
    }

    public void calcRouteOnMap() {
        // Guidance is stopped, which also reports its duration, and the old route is deleted
        // before panel 1 is hidden and the new route requested.
        getInstance().stopNavi();
        getInstance().deleteRoute();
        NaviGuideManager.getInstance().getPanelById(1).hide();
        calcRouteOnMapPoint();
    }

    @Override
    public void clearPoiData() {
        super.clearPoiData();
        // Also hides the base map state machine's layer after the engine clears its POI data.
        BaseMapStateMachine.getInstance().setLayerVisible(false);
    }

    /** 地图中心类型，下次地图状态变化时使用（2：按给定的地图状态居中） */
    private int centerType;

    public void setCenterType(int type) {
        centerType = type;
    }

    /**
     * 设置音量
     */
    public void setVolume(boolean isMax) {
        TTSPlayerManager.getInstance().setVolume(isMax);
    }

    /**
     * 初始化TTS，并且播报语音
     */
    public void initTtsAndPlay() {
        // The player is initialised first, then async mode is requested from the engine.
        TTSPlayerManager.getInstance().initPlayer();
        setPlayModeAsync();
    }

    /**
     * 关闭TTS
     */
    public void shutdownTts() {
        TTSPlayerManager.getInstance().shutdown();
    }

    /**
     * 立即切换为异步播放，并在10秒后再次切换
     */
    private void scheduleAutoPlay() {
        setPlayModeAsync();
        // Without a handler only the immediate switch happens. removeCallbacks runs first so that
        // only one task is ever pending, and repeated calls within 10 seconds push the re-switch
        // back rather than stacking it.
        if(LocationHolder.handler!=null){
        	LocationHolder.handler.removeCallbacks(autoPlayTask);
        	LocationHolder.handler.postDelayed(autoPlayTask, 10*1000);
        }
    }

    /**
     * TTS 静音
     */
    public void muteTts() {
       TTSPlayerManager.getInstance().mute();
    }

    /*
     *取消静音
     */
    public void unmuteTts() {
        TTSPlayerManager.getInstance().unmute();
    }

    /**
     * Builds and submits the start and end points for a route chosen on the map, driven by
     * NaviGuideManager.NaviState.interactionState.
     */
    private void calcRouteOnMapPoint() {
        int requestRouteType = NaviGuideManager.NaviState.interactionState;
        Logger.info(TAG, "calcRouteByChosePointOnMap requestRouteType = "
                + requestRouteType);
        // With no current location, myPtX and myPtY keep whatever values the session held before.
        if (NaviGuideManager.getInstance().hasLocation()) {
        	// 根据当前定位信息获取墨卡托坐标
            Bundle bundle_MC = getInstance().coordTransWgsll2Mc(
                    NaviGuideManager.NaviState.CurrentLocation.longitude,
                    NaviGuideManager.NaviState.CurrentLocation.latitude);
            if (bundle_MC != null) {
                // The conversion result uses capitalised "ptX" and "ptY" keys, while the route
                // bundles below use lower-case "ptx" and "pty".
                NaviSession.getInstance().setMyPtX(
                        bundle_MC.getInt("ptX"));
                NaviSession.getInstance().setMyPtY(
                        bundle_MC.getInt("ptY"));
            }
        }

        Bundle dtbundle = new Bundle();

        switch (requestRouteType) {
            // State 0 returns here, after the own position may already have been updated but
            // before any point is sent to the engine.
            case 0:
                return;
            // State 3 sends a via point and the end point; for example, viaX 10, viaY 20, endX 100
            // and endY 200 give {Viax=10, Viay=20, ptx=100, pty=200}.
            case 3: {
                dtbundle.putInt("Viax", NaviSession.getInstance().getViaX());
                dtbundle.putInt("Viay", NaviSession.getInstance().getViaY());
                dtbundle.putInt("ptx", NaviSession
                        .getInstance().getEndX());
                dtbundle.putInt("pty", NaviSession
                        .getInstance().getEndY());
            }
            break;
            // State 4 sends only the end point; any other state falls through with an empty
            // bundle, which is still passed to appendEndBundle.
            case 4: {
                dtbundle.putInt("ptx", NaviSession
                        .getInstance().getEndX());
                dtbundle.putInt("pty", NaviSession
                        .getInstance().getEndY());
            }
            break;
            default:
                break;
        }

        // The bundle is non-null here even when empty, so the engine's end point is set on every
        // path that reaches this line.
        NaviSession.getInstance().appendEndBundle(dtbundle);
        NaviMapManager.getInstance().showPopup(false, null, 0, 0, null, false, false);
        Bundle stbundle = new Bundle();
        stbundle.putInt("ptx", NaviSession
                .getInstance().getMyPtX());
        stbundle.putInt("pty",
                NaviSession.getInstance().getMyPtY());
        // The start is always the session's own position, either converted above or kept from
        // earlier.
        NaviSession.getInstance().appendStartBundle(stbundle);
        // The route calculation mode comes from the session; the other two arguments are fixed at
        // 1 and false.
        NaviGuideManager.getInstance().setNaviParams(
                NaviSession.getInstance().getRouteCalcMode(), 1, false);
    }

}
