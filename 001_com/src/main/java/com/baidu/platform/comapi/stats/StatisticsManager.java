/*
 * Lazily creates one native log-statistics engine that stores logs under the udc folder of the
 * cache path and is set up with device details; writeLog and isReady run over it. If engine
 * creation fails, both calls return false.
 */
package com.baidu.platform.comapi.stats;

import android.os.Bundle;

import com.baidu.platform.comapi.util.DeviceInfo;
import com.baidu.platform.comjni.base.logstatistics.LogStatistics;

public class StatisticsManager {
	private static volatile StatisticsManager instance = null;
	private LogStatistics engine = null;

	private StatisticsManager() {

	}

	/**
	 * 获取StatisticsManager实例对象
	 * 
	 * @return StatisticsManager实例
	 */
	public final static StatisticsManager getInstance() {
		if (instance == null) {
			synchronized (StatisticsManager.class) {
				// Double-checked locking: the volatile field is assigned only after initEngine
				// finishes, so other threads never see a half-built instance.
				if (instance == null) {
					StatisticsManager manager = new StatisticsManager();
					manager.initEngine();
					instance = manager;
				}
			}
		}
		return instance;
	}

	private boolean initEngine() {
		boolean bRet = true;
		if (engine == null) {
			String strFilePath = DeviceInfo.getInstance().getCachePath()
					+ "/udc/";
			engine = new LogStatistics();
			// A create result of 0 means failure, and the instance is still kept with a null
			// engine.
			if (engine.create(strFilePath, buildInitParams()) == 0) {
				engine = null;
				bRet = false;
			}
		}
		return bRet;
	}

	private Bundle buildInitParams() {
		DeviceInfo sysOSAPIv2 = DeviceInfo.getInstance();
		Bundle bd = new Bundle();
		// The keys pd, os and ver carry constant values, and the rest are read from DeviceInfo
		// when the engine is created.
		bd.putString("pd", "map");
		bd.putString("os", "android");
		bd.putString("sv", sysOSAPIv2.getSoftVersion());
		bd.putString("ov", sysOSAPIv2.getOsVersion());
		bd.putString("channel", sysOSAPIv2.getChannel());
		bd.putString("mb", sysOSAPIv2.getMbModel());
		bd.putString("cuid", sysOSAPIv2.getCuid());
		bd.putString("ver", "2");
		bd.putInt("sw", sysOSAPIv2.getScreenWidth());
		bd.putInt("sh", sysOSAPIv2.getScreenHeight());
		return bd;
	}

	public void destroy() {
		// Clears the shared instance whichever object this is called on, and the next getInstance
		// builds a new engine.
		if (StatisticsManager.instance != null) {
			if (StatisticsManager.instance.engine != null) {
				StatisticsManager.instance.engine.release();
				StatisticsManager.instance.engine = null;
			}
			StatisticsManager.instance = null;
		}
	}

	public boolean writeLog(int eventId, int eventLevel, String strEvent,
			String strTrigger) {
		boolean bRet = false;
		if (null == engine)
			return bRet;
		// The network type is read on each call rather than when the engine is created.
		String netType = DeviceInfo.getInstance().getNetType();
		bRet = engine.addLog(eventId, eventLevel, netType, strEvent, strTrigger);
		return bRet;
	}

	public boolean isReady() {
		boolean bRet = false;
		if (null == engine)
			return bRet;
		bRet = engine.isReady();
		return bRet;
	}
}
