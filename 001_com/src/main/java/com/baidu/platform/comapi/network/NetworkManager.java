/*
 * Singleton around a native network channel. getInstance creates and starts the channel and
 * registers a handler for message 540 that passes messages to a NetworkDispatcher, which notifies
 * the listeners added for each key. If channel creation fails, the instance keeps a null engine
 * and every call does nothing and returns false or null. destroy unregisters the handler, shuts
 * down and releases the channel, and the next getInstance starts again with no listeners.
 */
package com.baidu.platform.comapi.network;

import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comjni.base.networkchannel.NetworkChannel;
import com.baidu.platform.comjni.engine.MessageProxy;

public class NetworkManager {
	private static NetworkManager instance = null;
	private NetworkChannel engine = null;
	private NetworkDispatcher dispatcher = null;
	private Handler handler = null;

	private NetworkManager() {

	}

	/**
	 * 获取NetworkManager实例对象
	 * 
	 * @return NetworkManager实例
	 */
	public static NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
			instance.initEngine();
		}
		return instance;
	}

	private boolean initEngine() {
		boolean bRet = true;
		if (engine == null) {
			engine = new NetworkChannel();
			// A create result of 0 means failure, and startup runs only after a successful create.
			if (engine.create() == 0) {
				engine = null;
				bRet = false;
			} else {
				engine.startup();
				dispatcher = new NetworkDispatcher();
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (dispatcher != null) {
							dispatcher.dispatch(msg);
							super.handleMessage(msg);
						}
					}
				};
				MessageProxy.registerMessageHandler(540, handler);
				dispatcher.setManager(this);
			}
		}
		return bRet;
	}

	/**
	 * 销毁NetworkManager实例
	 */
	public static void destroy() {
		if (instance != null) {
			if (instance.engine != null) {
				// Unregistering before shutdown keeps message 540 away from a dispatcher whose
				// channel is gone.
				if (instance.handler != null) {
					MessageProxy.unRegisterMessageHandler(540,
							instance.handler);
					instance.handler = null;
				}
				instance.engine.shutdown();
				instance.engine.release();
				instance.engine = null;
				instance.dispatcher.clearManager();
				instance.dispatcher = null;
			}
			instance = null;
		}
	}

	/**
	 * Listeners live in the dispatcher, so with a failed engine or after destroy, adding one has
	 * no effect.
	 */
	public void addListener(NetworkListener msgListener, int key) {
		if (dispatcher != null) {
			dispatcher.addListener(msgListener,key);
		}
	}

	public void removeListener(NetworkListener msgListener, int key) {
		if (dispatcher != null) {
			dispatcher.removeListener(msgListener, key);
		}
	}

	public boolean sendRequest(String requestUrl, int requestType) {
		boolean bRet = false;
		if (engine != null) {
			bRet = engine.sendRequest(requestUrl, requestType);
		}
		return bRet;
	}

	/**
	 * The request in flight is dropped: no message is dispatched for it.
	 */
	public void cancelRequest() {
		if (engine != null) {
			engine.cancelRequest();
		}
	}

	public boolean isReady() {
		boolean bRet = false;
		if (engine != null) {
			bRet = engine.isReady();
		}
		return bRet;
	}

	/**
	 * NetworkDispatcher calls this on a data event to read the bytes it passes to listeners.
	 */
	public byte[] getResponseData() {
		byte[] bRet = null;
		if (engine != null) {
			bRet = engine.getResponseData();
		}
		return bRet;
	}
}
