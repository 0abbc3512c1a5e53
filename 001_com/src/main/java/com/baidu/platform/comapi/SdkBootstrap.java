/*
 * Static entry point for the map SDK. loadNativeLibrary loads the native library once, and init
 * sets up the SDK once per process by storing the context, creating device info, the app
 * initializer, VIContext and the engine manager. If engine initialization fails, init ends the
 * process. destroy releases the feature managers, then the engine, then stops device info; it uses
 * the engineManager created by init, so init must come first. getContext returns the stored
 * context or falls back to VIContext.
 */
package com.baidu.platform.comapi;

import android.app.Application;
import android.content.Context;

import com.baidu.platform.comapi.account.AccountManager;
import com.baidu.platform.comapi.appinit.AppInitializer;
import com.baidu.platform.comapi.cloud.CloudControl;
import com.baidu.platform.comapi.engine.ConfigEngine;
import com.baidu.platform.comapi.fav.FavPoiManager;
import com.baidu.platform.comapi.fav.FavoriteManager;
import com.baidu.platform.comapi.fav.FavoriteRouteManager;
import com.baidu.platform.comapi.filesync.OnlineUpdater;
import com.baidu.platform.comapi.map.MapComponent;
import com.baidu.platform.comapi.dataengine.MapEngineManager;
import com.baidu.platform.comapi.parser.SearchManager;
import com.baidu.platform.comapi.result.VersionUpdateManager;
import com.baidu.platform.comapi.session.UserSession;
import com.baidu.platform.comapi.sharelocation.ShareLocationManager;
import com.baidu.platform.comapi.stats.StatisticsManager;
import com.baidu.platform.comapi.syncdata.SyncDataManager;
import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.vi.VIContext;

/**
 * SDK入口类
 * 
 */
public class SdkBootstrap {
	private static Context appContext = null;
	private static boolean nativeLoaded = false;
	private static EngineManager engineManager = null;

	private static boolean initialized = false;

	/**
	 * 加载native库
	 * 
	 */
	public static void loadNativeLibrary() {
		if (!nativeLoaded) {
			try {
				System.loadLibrary("app_BaiduMapApplib");
				// The flag is set only after a successful load, so a load that throws can be tried
				// again.
				nativeLoaded = true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * SDK初始化，引擎初始化失败时结束进程
	 * 
	 * @param app
	 *            application实例
	 */
	public static void init(Application app) {
		if (!initialized) {
			if (appContext == null) {
				appContext = app;
			}
			if (app == null) {
				throw new RuntimeException();
			} else {
				// Marking initialized before the remaining steps makes any later call to init
				// return at once, even if a step below throws.
				initialized = true;
				DeviceInfo.getInstance();
				// application初始化
				AppInitializer.INSTANCE.init();
				VIContext.init(app);
				engineManager = new EngineManager();
				boolean ret = engineManager.initEngine(appContext);
				if (ret == false) {
					// The process is killed by pid, and System.exit follows as a second way out.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
				DeviceInfo.getInstance().start();
			}
		}
	}

	/**
	 * 销毁地图模块，释放所有资源
	 */
	public static void destroy() {
		MapEngineManager.destroy();
		// 清除session
		UserSession.release();
		// 清除自动升级
		VersionUpdateManager.release();
		StatisticsManager mLogStatistics = StatisticsManager.getInstance();
		if (mLogStatistics != null) {
			mLogStatistics.destroy();
		}
		SyncDataManager.release();
		SearchManager.destroy();
		AccountManager.destroy();
		MapComponent.release();
		ShareLocationManager.release();
		FavoriteManager.release();
		FavPoiManager.release();
		FavoriteRouteManager.release();
		ConfigEngine.release();
		OnlineUpdater.releaseInstance();
		CloudControl.getInstance().destroy();
		// The engine is uninitialized after every manager above has been released, and DeviceInfo
		// is stopped last.
		engineManager.uninitEngine();
		DeviceInfo.getInstance().stop();

	}

	/**
	 * 获取地图模块工作的Context，即传入init(Application)的值。
	 * 
	 */
	public static Context getContext() {
		// Until init has stored appContext, the context comes from VIContext.
		return (appContext == null) ? VIContext.getContext() : appContext;
	}
}
