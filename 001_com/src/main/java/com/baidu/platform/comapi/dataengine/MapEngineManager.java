/*
 * Keeps one lazily created native data engine wrapper, routes its messages to listeners, and
 * forwards each instance call straight to the wrapper. The first getInstance builds the wrapper, a
 * ListenerDispatcher and a Handler registered with MessageProxy for message type 65289, which
 * passes each message to the dispatcher. destroy releases the wrapper, unregisters that handler
 * and drops the singleton, so the next getInstance builds everything again. Instance methods use
 * engine and dispatcher without null checks, so they need an instance from getInstance that has
 * not since been destroyed.
 */
package com.baidu.platform.comapi.dataengine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.dataengine.DataEngineWrapper;

public class MapEngineManager {
	private static MapEngineManager instance = null;
	private DataEngineWrapper engine = null;
	private ListenerDispatcher dispatcher = null;
	private Handler handler = null;

	private MapEngineManager() {
	}

	public static MapEngineManager getInstance() {
		if (instance == null) {
			instance = new MapEngineManager();
			// When native creation fails the singleton is cleared and null is returned, so a later
			// call retries.
			if (!instance.initEngine()) {
				instance = null;
				return null;
			}
		}
		return instance;
	}

	boolean initEngine() {
		if (engine == null) {
			engine = new DataEngineWrapper();
			if (engine.create() == 0) {
				engine = null;
				return false;
			} else {
				dispatcher = new ListenerDispatcher();
				// The no-argument Handler binds to the calling thread's Looper, so the first
				// getInstance must run on a thread that has one, and listeners are called on it.
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (dispatcher != null) {
							dispatcher.dispatchMessage(msg);
							super.handleMessage(msg);
						}
					}

				};
				// 65289: 数据引擎的消息类型
				MessageProxy.registerMessageHandler(65289, handler);
			}
		}
		return true;
	}

	public static void destroy() {
		if (instance != null) {
			if (instance.engine != null) {
				instance.engine.release();
				instance.engine = null;
				MessageProxy.unRegisterMessageHandler(65289, instance.handler);
				instance.handler = null;
				instance.dispatcher = null;
			}
			instance = null;
		}
	}

	public void addListener(EventListener listener) {
		dispatcher.addListener(listener);
	}

	public void removeListener(EventListener listener) {
		dispatcher.removeListener(listener);
	}

	public boolean initSdk() {
		Bundle bundle = new Bundle();
		return engine.getStreetCityInfo(bundle);
	}

	public boolean enableSwitch(String switchId) {
		return engine.streetSwitchToId(switchId);
	}

	public boolean setUidType(String uid, String type) {
		return engine.streetSwitchByUid(uid, type);
	}

	public String queryData(Bundle bundle) {
		return engine.getCurrentStreetInfo(bundle);
	}

	public String getEngineInfo() {
		return engine.getCurrentStreetId();
	}

	public boolean setPano(String panoId) {
		return engine.queryThumbImage(panoId);
	}

	public void resetEngine() {
		engine.cancelThumbImageRequest();
	}

	public void selectPoi(String strPoiUid) {
		engine.setStreetPoiUid(strPoiUid);
	}
}
