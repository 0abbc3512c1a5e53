/*
 * Declares the navigation engine's native methods and loads their library in a static initializer.
 * None of the native methods takes a handle argument. The instance methods getTTSState,
 * playTTSText, setPlayModeAsync, setPlayModeSync and getSdcardPath do not call native code. They
 * forward to the NaviCallback given at construction. Static helpers report device facts, such as
 * the IMEI, app version, files path, OS release, model, sensor mask and CUID, read from the
 * VIContext context or Build.
 */
package com.baidu.platform.comjni.map.navi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.vi.VIContext;

import java.util.List;

public class JNINavi {
	/**
	 * Name passed to System.loadLibrary, which maps it to the platform's shared-library file name.
	 */
	private static final String nami_so_name1 = "app_BaiduMapApplib";

	private static final String TAG = JNINavi.class.getSimpleName();
	/**
	 * Set once by the constructor. The TTS and SD-card methods dereference it, so constructing
	 * with null makes them throw NullPointerException.
	 */
	private NaviCallback mCallBack;

	static {
		// Runs once, when the class is initialized. If loading fails, the UnsatisfiedLinkError is
		// caught and dropped, so the class still initializes, and the error appears later when a
		// native method is first called.
		try {
			System.loadLibrary(nami_so_name1);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	public JNINavi(NaviCallback callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Answers from the callback without touching native code. The three play-mode and TTS methods
	 * below work the same way.
	 */
	public int getTTSState() {
		return this.mCallBack.getTtsState();
	}

	public int playTTSText(String speech, boolean bPreempt) {
		return this.mCallBack.playTtsText(speech, bPreempt);
	}

	public void setPlayModeAsync() {
		this.mCallBack.setPlayModeAsync();
	}

	public void setPlayModeSync() {
		this.mCallBack.setPlayModeSync();
	}

	/**
	 * The Bundle-taking natives receive the caller's own object, so any values native code places
	 * in it are visible to the caller afterwards.
	 */
	public native boolean GetMapCenter(Bundle map_center);

	public native boolean SetNaviStartPoint(Bundle map_start);

	public native boolean SetNaviEndPoint(Bundle map_end);

	public native boolean CalcNaviRoute(Bundle options);

	public native boolean GetNaviNodeCitylist(Bundle cityNoddata);

	public native boolean GetNaviNodeAddrlist(Bundle addrNodeData);

	public native Bundle NaviNodePreNext(int wparam, int lparam);

	public native int SwitchNaviDisplayStyle(int recordType, int nightMode);

	public native boolean SwitchNaviRoute(Bundle SwitchRoute);

	public native boolean StartNavi(int wparam, String path);

	public native boolean NaviStatusType(int status);

	public native boolean CancelCalc(int nCookie);

	public native boolean SelectNaviRoute(int route);

	public native void SetNaviGuideSpeed(int nChangeSpeed,
			boolean bIsMinSpeedLimited, boolean bIsMaxSpeedLimited);

	public native void SetNaviGuideAngle(int nChangeAngle);

	public native int GetNaviGPS();

	public native double GetRotateAngle();

	public native boolean GetCarPoint(Bundle carPoint);

	public native boolean GetNaviOriginalStartPoint(Bundle bundle);

	public native boolean GetCurRouteMode(Bundle curRouteMode);

	public native boolean CalcReturnRoute(Bundle sParams);

	public native boolean GetRouteResult(int routeType, Bundle sResult);

	public native boolean GetRasterMapInfo(Bundle cityinfo);

	public native boolean GetCurRoadName(Bundle curRoadName);

	public native boolean GetSimpleMapInfo(Bundle cityinfo);

	public native boolean StopNavi();

	public native void DeleteRoute();

	public native boolean MapZoomIn();

	public native boolean MapZoomOut();

	public native void initGridMap(String path);

	public native void uninitGridMap();

	public native boolean SetStartPointFromGPSTrack(String path);

	public native boolean SetEndPointFromGPSTrack(String path);

	public native boolean PushGPSTrackByStep(String path);

	public native byte[] getImageBuffer(String image, int mark);

	public native void SetStyleMode(int StyleMode);

	public native void setSelectPointState(boolean type);

	public native void setZoomInLevel(int level);

	/**
	 * All seven values are handed to native code as given, and Java does no conversion or
	 * validation.
	 */
	public native void UpdateLocationGPS(double Longitude, double Latitude,
			float Speed, float dir, float Accurancy, double nErrorCode,
			double sys_time);

	public native void UpdateSensor(double gx, double gy, double gz, double ox,
			double oy, double oz);

	public native void changeSpeakNotifySetting(int soundType,
			boolean isSpeakDisable);

	public native void UpdateNmea(String nmeaStr);

	public native void UpdateGPSStatus(int Status);

	public native void EnableNaviEngine(boolean bEnable);

	public native boolean isImageInResPack(String image);

	public native Bundle CoordtransGC2MC(double longtitude, double latitude);

	public native Bundle CoordTransWGSLL2MC(double longtitude, double latitude);

	public native int ShowLayers(int layertype, int isshow);

	public native boolean IsBrowseStatus();

	public native boolean SetBrowseStatus(boolean bBrowseState);

	public native boolean GenerateContinueGuideSpeak();

	public native boolean isViaPointValid();

	public native Bundle getNaviBundle(int opt, int wParam, int lParam);

	public native int NaviControlProc(int opt, int wParam, int lParam);

	public native boolean InitNaviEngine(String path, boolean bUsingDefaultUI);

	public native boolean AddNaviLayers(int compassLayerID);

	public native boolean UnInitNaviEngine();

	public native void updateNaviLayers();

	public native int getNavNodeLayerID();

	public native int getNavRouteLayerID();

	public native void setMapRotate(float fAngle);

	public native void setMapOverook(float fAngle);

	public native void setCompassEnableAnimation(boolean bEnable);

	public native void setRotateMode(int enRotateMode);

	public native void SetPOIShow(boolean enable);

	public native boolean GetNavEndPoint(Bundle navPosParam);

	public native boolean IsPOIShow();

	public native boolean EnableRoadCondition(boolean enable);

	public native boolean manualPlaySound();

	public native void setVoiceMode(int mode);

	public native boolean SetNaviLayerUpdateType(int type);

	public native Bundle GetEngineVer();

	public native void InitNaviStatistics();

	public native void UnInitNaviStatistics();

	public native boolean ChangeLBSSRouteStatisticsNetworkStatus(int status);

	public native boolean SetSearchResultData(String json, int searchType,
			int listSize);

	public native void ClearPOIData();

	public native void setHUDEnabled(boolean enabled);

	/**
	 * Reads the device ID from TelephonyManager, or returns null when the telephony service is not
	 * available. Every call also logs an error-level message.
	 */
	public static String getImei() {
		Log.e("JNINavi", "remove getImei() in release build.");
		TelephonyManager telephonyManager = (TelephonyManager) VIContext
				.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String strImei = null;
		if (telephonyManager != null) {
			strImei = telephonyManager.getDeviceId();
		}
		return strImei;
	}

	/**
	 * Looks up this app's versionName using its own package name. If the package manager throws
	 * NameNotFoundException, the exception is swallowed and null is returned.
	 */
	public static String getAppVersion() {
		String packageName = VIContext.getContext().getApplicationInfo().packageName;
		String version = null;
		try {
			version = VIContext.getContext().getPackageManager()
					.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException exception) {
		}
		return version;
	}

	/**
	 * Instance method, unlike its static neighbours, because it needs the callback.
	 */
	public String getSdcardPath() {
		return this.mCallBack.getSdcardPath();
	}

	/**
	 * Absolute path of the app's internal files directory, always ending in "/" so a file name can
	 * be appended directly.
	 */
	public static String getCachePath() {
		return VIContext.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * The user-visible OS release string from Build, not the API level.
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String phonetype() {
		return Build.MODEL;
	}

	/**
	 * Builds a bit mask of the sensor kinds present: accelerometer 1, gyroscope 2, magnetic field
	 * 4, orientation 8, gravity 16. Other types are ignored. Example: a device listing an
	 * accelerometer, two gyroscopes and a light sensor gives 1 | 2 = 3, and an empty list gives 0.
	 */
	public static int getsensortype() {

		// Each flag is either 0 or its own bit, so repeated sensors of one type set the same value
		// again instead of adding up.
		int accsensor = 0;
		int gyrsensor = 0;
		int magsensor = 0;
		int oresensor = 0;
		int grasensor = 0;
		int len = 0;
		SensorManager sensormanager = (SensorManager) VIContext.getContext()
				.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ALL returns every sensor the device reports, including several of the same type.
		List<Sensor> mSenList = sensormanager.getSensorList(Sensor.TYPE_ALL);
		int nsen = mSenList.size();
		if (nsen > 0) {
			for (int i = 0; i < nsen; i++) {
				switch (mSenList.get(i).getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					accsensor = 1;
					break;
				case Sensor.TYPE_GYROSCOPE:
					gyrsensor = 2;
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					magsensor = 4;
					break;
				case Sensor.TYPE_ORIENTATION:
					oresensor = 8;
					break;
				case Sensor.TYPE_GRAVITY:
					grasensor = 16;
					break;
				}
			}
		}
		// Each flag is 0 or a distinct power of two, so the OR equals their sum and ranges from 0
		// to 31.
		len = accsensor | gyrsensor | magsensor | oresensor | grasensor;
		return len;
	}

	/**
	 * Delegates to the DeviceInfo singleton and adds no caching or fallback here.
	 */
	public static String getCuid() {
		return DeviceInfo.getInstance().getCuid();
	}
}
