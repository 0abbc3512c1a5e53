/*
 * Exposes the navigation engine under Java-style names by forwarding each call to one JNINavi and
 * returning its result unchanged, with the exceptions noted below. Constructing the wrapper builds
 * that JNINavi with the given NaviCallback, and the first such construction initializes JNINavi,
 * which tries to load the native library. Unlike the other wrappers in this package, it keeps no
 * handle, so there is no create() step before use. The TTS and play-mode methods travel through
 * JNINavi into the callback rather than into native code.
 */
package com.baidu.platform.comjni.map.navi;

import android.os.Bundle;

public class NaviWrapper {

	/**
	 * The only state. It is set in the constructor and never replaced, so all calls on one wrapper
	 * reach the same JNINavi and the same callback.
	 */
	private JNINavi navi;

	/**
	 * The callback is not checked for null here. A null only fails later, when a TTS or SD-card
	 * method runs.
	 */
	public NaviWrapper(NaviCallback callBack) {
		navi = new JNINavi(callBack);
	}

	/**
	 * Bundle arguments are passed as the same object, so anything native code writes into them is
	 * what the caller reads back.
	 */
	public boolean getMapCenter(Bundle map_center) {
		return navi.GetMapCenter(map_center);
	}

	public boolean setNaviStartPoint(Bundle map_start) {
		return navi.SetNaviStartPoint(map_start);
	}

	public boolean setNaviEndPoint(Bundle map_end) {
		return navi.SetNaviEndPoint(map_end);
	}

	public boolean calcNaviRoute(Bundle options) {
		return navi.CalcNaviRoute(options);
	}

	public boolean getNaviNodeCitylist(Bundle cityNoddata) {
		return navi.GetNaviNodeCitylist(cityNoddata);
	}

	public boolean getNaviNodeAddrlist(Bundle addrNodeData) {
		return navi.GetNaviNodeAddrlist(addrNodeData);
	}

	/**
	 * Returns the Bundle that native code produces, without inspecting or copying it in Java.
	 */
	public Bundle naviNodePreNext(int wparam, int lparam) {
		return navi.NaviNodePreNext(wparam, lparam);
	}
	
	/**
	 * Both ints are passed in the given order, and the int result is returned unchanged.
	 */
	public int switchNaviDisplayStyle(int recordType,int nightMode)
	{
		return navi.SwitchNaviDisplayStyle(recordType,nightMode);
	}

	public boolean switchNaviRoute(Bundle SwitchRoute) {
		return navi.SwitchNaviRoute(SwitchRoute);
	}

	public boolean startNavi(int wparam, String path) {
		return navi.StartNavi(wparam, path);
	}

	public boolean naviStatusType(int status) {
		return navi.NaviStatusType(status);
	}

	/**
	 * The cookie goes to native code as given. This wrapper keeps no record of pending
	 * calculations, so the caller has to hold the value.
	 */
	public boolean cancelCalc(int nCookie) {
		return navi.CancelCalc(nCookie);
	}

	public boolean selectNaviRoute(int route) {
		return navi.SelectNaviRoute(route);
	}

	/**
	 * The speed change and both limit flags pass through unchanged. The method returns nothing, so
	 * the caller gets no success signal.
	 */
	public void setNaviGuideSpeed(int nChangeSpeed,
			boolean bIsMinSpeedLimited, boolean bIsMaxSpeedLimited) {
		navi.SetNaviGuideSpeed(nChangeSpeed, bIsMinSpeedLimited,
				bIsMaxSpeedLimited);
	}

	public void setNaviGuideAngle(int nChangeAngle) {
		navi.SetNaviGuideAngle(nChangeAngle);
	}

	/**
	 * Returns the native int as is, and Java gives it no further meaning.
	 */
	public int getNaviGps() {
		return navi.GetNaviGPS();
	}
	
	public double getRotateAngle() {
		return navi.GetRotateAngle();
	}

	public boolean getCarPoint(Bundle carPoint) {
		return navi.GetCarPoint(carPoint);
	}

	public boolean getNaviOriginalStartPoint(Bundle bundle) {
		return navi.GetNaviOriginalStartPoint(bundle);
	}

	public boolean getCurRouteMode(Bundle curRouteMode) {
		return navi.GetCurRouteMode(curRouteMode);
	}

	public boolean calcReturnRoute(Bundle sParams) {
		return navi.CalcReturnRoute(sParams);
	}

	/**
	 * routeType selects what native code writes into sResult. The boolean is the native outcome.
	 */
	public boolean getRouteResult(int routeType, Bundle sResult) {
		return navi.GetRouteResult(routeType, sResult);
	}

	public boolean getRasterMapInfo(Bundle cityinfo) {
		return navi.GetRasterMapInfo(cityinfo);
	}

	public boolean getCurRoadName(Bundle curRoadName) {
		return navi.GetCurRoadName(curRoadName);
	}

	public boolean getSimpleMapInfo(Bundle cityinfo) {
		return navi.GetSimpleMapInfo(cityinfo);
	}

	/**
	 * Drops the boolean that StopNavi returns, so callers cannot tell whether stopping succeeded.
	 */
	public void stopNavi() {
		navi.StopNavi();
	}

	public void deleteRoute() {
		navi.DeleteRoute();
	}

	public boolean zoomIn() {
		return navi.MapZoomIn();
	}

	public boolean zoomOut() {
		return navi.MapZoomOut();
	}

	/**
	 * initGridMap and uninitGridMap are plain pass-throughs. Any required pairing or ordering is
	 * enforced only by native code, not by this wrapper.
	 */
	public void initGridMap(String path) {
		navi.initGridMap(path);
	}

	public void uninitGridMap() {
		navi.uninitGridMap();
	}

	/**
	 * The three GPS-track methods each pass a path string to native code and return its boolean
	 * result.
	 */
	public boolean setStartPointFromGpsTrack(String path) {
		return navi.SetStartPointFromGPSTrack(path);
	}

	public boolean setEndPointFromGpsTrack(String path) {
		return navi.SetEndPointFromGPSTrack(path);
	}

	public boolean pushGpsTrackByStep(String path) {
		return navi.PushGPSTrackByStep(path);
	}

	/**
	 * flag becomes the native mark argument. The byte array comes back exactly as native code
	 * returns it.
	 */
	public byte[] getImageBuffer(String image, int flag) {
		return navi.getImageBuffer(image, flag);
	}

	/**
	 * The seven values are forwarded positionally to UpdateLocationGPS with no unit conversion,
	 * validation or rate limiting.
	 */
	public void updateLocationGps(double Longitude, double Latitude,
			float Speed, float dir, float Accuracy, double altitude,
			double sysTime) {
		navi.UpdateLocationGPS(Longitude, Latitude, Speed, dir, Accuracy,
				altitude, sysTime);
	}

	/**
	 * The six doubles are forwarded positionally to UpdateSensor, and Java does no filtering.
	 */
	public void updateSensor(double accx, double accy, double accz,
			double heading, double pitch, double roll) {
		navi.UpdateSensor(accx, accy, accz, heading, pitch, roll);
	}

	public void updateNmea(String nmea) {
		navi.UpdateNmea(nmea);
	}

	public void updateGpsStatus(int status) {
		navi.UpdateGPSStatus(status);
	}

	public void setCompassEnableAnimation(boolean bEnable) {
		navi.setCompassEnableAnimation(bEnable);
	}

	/**
	 * Both angle setters pass the float through with no range check or normalisation.
	 */
	public void setMapOverlook(float fAngle) {
		navi.setMapOverook(fAngle);
	}

	public void setMapRotate(float fAngle) {
		navi.setMapRotate(fAngle);
	}

	public void setRotateMode(int enRotateMode) {
		navi.setRotateMode(enRotateMode);
	}

	public boolean isBrowseStatus() {
		return navi.IsBrowseStatus();
	}

	public void setZoomInLevel(int level) {
		navi.setZoomInLevel(level);
	}

	public boolean setBrowseStatus(boolean bBrowseState) {
		return navi.SetBrowseStatus(bBrowseState);
	}

	public void setStyleMode(int StyleMode) {
		navi.SetStyleMode(StyleMode);
	}

	public boolean isImageInResPack(String image) {
		return navi.isImageInResPack(image);
	}

	/**
	 * Each coordinate conversion returns the Bundle produced by native code, and the wrapper does
	 * not read it.
	 */
	public Bundle coordTransGc2Mc(double longtitude, double latitude) {
		return navi.CoordtransGC2MC(longtitude, latitude);
	}

	public Bundle coordTransWgsll2Mc(double longtitude, double latitude) {
		return navi.CoordTransWGSLL2MC(longtitude, latitude);
	}

	public int showLayers(int layertype, int isshow) {
		return navi.ShowLayers(layertype, isshow);
	}

	public boolean isViaPointValid() {
		return navi.isViaPointValid();
	}

	/**
	 * Generic entry points. opt, wParam and lParam reach native code unchanged, so their meaning
	 * is set on the native side, not here.
	 */
	public Bundle getNaviBundle(int opt, int wParam, int lParam) {
		return navi.getNaviBundle(opt, wParam, lParam);
	}

	public int naviControlProc(int opt,int wParam,int lParam)
	{
		return navi.NaviControlProc(opt, wParam, lParam);
	}
	
	/**
	 * Path and UI flag pass through, and the boolean is the native result. unInitNaviEngine below
	 * is the matching native call.
	 */
	public boolean initNaviEngine(String path, boolean bUsingDefaultUI) {
		return navi.InitNaviEngine(path, bUsingDefaultUI);
	}
	public boolean addNaviLayers(int compasslayerid){
		return navi.AddNaviLayers(compasslayerid);
	}

	public boolean unInitNaviEngine() {
		return navi.UnInitNaviEngine();
	}

	public int getNavNodeLayerId() {
		return navi.getNavNodeLayerID();
	}

	public int getNavRouteLayerId() {
		return navi.getNavRouteLayerID();
	}

	public void setSelectPointState(boolean isSelectPoint)	{
		navi.setSelectPointState(isSelectPoint);
	}

	public boolean enableRoadCondition(boolean enable) {
		return navi.EnableRoadCondition(enable);
	}

	/**
	 * This method and setPlayModeSync below run the NaviCallback given at construction, not native
	 * code.
	 */
	public void setPlayModeAsync() {
		navi.setPlayModeAsync();
	}

	public void setPlayModeSync() {
		navi.setPlayModeSync();
	}
	public void changeSpeakNotifySetting(int soundType,boolean isSpeakDisable){
		navi.changeSpeakNotifySetting(soundType,isSpeakDisable);
	}
	public void setVoiceMode(int mode){
		navi.setVoiceMode(mode);
	}
	public void updateNaviLayers(){
		navi.updateNaviLayers();
	}

	public boolean setNaviLayerUpdateType(int type){
		return navi.SetNaviLayerUpdateType(type);
	}
	
	public boolean manualPlaySound()
	{
		return navi.manualPlaySound();
	}

	/**
	 * Comes from the callback through JNINavi.getTTSState, not from the engine.
	 */
	public int getTtsState() {
		return navi.getTTSState();
	}

	public void setHudEnabled(boolean enabled) {
		navi.setHUDEnabled(enabled);
	}

	public boolean changeLbssRouteStatisticsNetworkStatus(int status) {
		return navi.ChangeLBSSRouteStatisticsNetworkStatus(status);
	}
	/**
	 * initNaviStatistics and unInitNaviStatistics both forward directly and return nothing, so no
	 * failure is reported.
	 */
	public void unInitNaviStatistics()
	{
		navi.UnInitNaviStatistics();
	}
	public void initNaviStatistics()
	{
		navi.InitNaviStatistics();
	}
	public Bundle getEngineVer()
	{
		return navi.GetEngineVer();
	}
	/**
	 * The JSON string, search type and list size go to native code unchanged, and nothing here
	 * checks that listSize matches the JSON.
	 */
	public boolean setSearchResultData(String json, int searchType,
			int listSize)	
	{
		return navi.SetSearchResultData(json, searchType, listSize);
	}
	/**
	 * Forwards with no arguments and returns nothing.
	 */
	public void clearPoiData()
	{
		navi.ClearPOIData();
	}

	/**
	 * isPoiShow and setPoiShow forward directly, and the wrapper keeps no cached copy of the flag.
	 */
	public boolean isPoiShow() 
	{
		return navi.IsPOIShow();
	}

	public void setPoiShow(boolean enable) 
	{
		navi.SetPOIShow(enable);
	}

	public boolean generateContinueGuideSpeak() 
	{
		return navi.GenerateContinueGuideSpeak();
	}
	
}
