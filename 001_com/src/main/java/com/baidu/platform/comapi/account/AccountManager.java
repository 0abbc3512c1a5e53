/*
 * Wraps a native message-center engine in a lazily created singleton. getInstance creates the
 * engine and, if that succeeds, registers a handler for message 525 that passes messages to an
 * AccountDispatcher, which reports status to the listener given to setListener. Settings go to and
 * from the engine as small JSON objects. If engine creation fails, every method leaves the engine
 * alone and returns false or null. destroy unregisters the handler before it releases the engine,
 * and the next getInstance starts over.
 */
package com.baidu.platform.comapi.account;

import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comjni.engine.MessageProxy;
import com.baidu.platform.comjni.map.msgcenter.MsgCenterWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {

	private static final String MODULE_NAME = "map";

	private static AccountManager instance = null;
	private MsgCenterWrapper engine = null;
	private AccountDispatcher dispatcher = null;
	private Handler handler = null;

	private AccountManager() {

	}

	/**
	 * 获取AccountManager实例对象
	 * 
	 * @return AccountManager实例
	 */
	public static AccountManager getInstance() {
		if (instance == null) {
			// initEngine runs before getInstance returns, so a failed create still leaves a
			// non-null instance whose engine is null.
			instance = new AccountManager();
			instance.initEngine();
		}
		return instance;
	}

	private boolean initEngine() {
		boolean bRet = true;
		if (engine == null) {
			engine = new MsgCenterWrapper();
			// A create result of 0 means failure, and the engine is dropped so that later calls
			// see null.
			if (engine.create() == 0) {
				engine = null;
				bRet = false;
			} else {
				dispatcher = new AccountDispatcher();
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Once destroy has cleared the dispatcher, incoming messages are neither
						// dispatched nor passed to the base handler.
						if (dispatcher != null) {
							dispatcher.dispatch(msg);
							super.handleMessage(msg);
						}
					}
				};

				MessageProxy.registerMessageHandler(525, handler);
				dispatcher.setManager(this);
			}
		}
		return bRet;
	}

	/**
	 * 销毁AccountManager引擎实例
	 */
	public static void destroy() {
		if (AccountManager.instance != null) {
			if (AccountManager.instance.engine != null) {
				if (instance.handler != null) {
					// Unregistering first keeps message 525 from reaching the dispatcher after the
					// engine is released.
					MessageProxy.unRegisterMessageHandler(525,
							instance.handler);
					instance.handler = null;
				}
				instance.engine.release();
				instance.engine = null;
				instance.dispatcher.clearManager();
				instance.dispatcher = null;
			}
			AccountManager.instance = null;
		}
	}

	public void setListener(AccountListener msgListener) {
		if (dispatcher != null) {
			dispatcher.setListener(msgListener);
		}
	}

	public void clearListener() {
		if (dispatcher != null) {
			dispatcher.clearListener();
		}
	}

	public boolean isReady() {
		boolean bRet = false;
		if (engine != null) {
			bRet = engine.startup();
		}
		return bRet;
	}

	public boolean setToken(String strToken) {
		boolean bRet = false;
		// A null or empty token is refused without calling the engine; otherwise the engine
		// receives {"token":"<value>"}.
		if (engine != null && strToken != null && !strToken.equals("")) {
			try {
				JSONObject params = new JSONObject();
				params.put("token", strToken);
				bRet = engine.setCenterParam(params.toString());
			} catch (JSONException e) {}
		}
		return bRet;
	}

	public boolean setEnable(boolean bEnable) {
		boolean bRet = false;
		if (engine != null) {
			try {
				JSONObject params = new JSONObject();
				// The flag is sent as 1 or 0, for example {"enable":1}.
				params.put("enable", bEnable ? 1 : 0);
				bRet = engine.setCenterParam(params.toString());
			} catch (JSONException e) {}
		}
		return bRet;
	}

	String getToken() {
		String strToken = null;
		if (engine != null) {
			try {
				JSONObject params = new JSONObject();
				// The request names the wanted key with an empty value, and the reply's "token" is
				// read; optString gives "" when the key is absent.
				params.put("token", "");
				String strResult = engine.getCenterParam(params.toString());
				if (strResult != null && !strResult.equals("")) {
					JSONObject retParams = new JSONObject(strResult);
					strToken = retParams.optString("token");
				}
			} catch (JSONException e) {}
		}
		return strToken;
	}

	public boolean isEnabled() {
		boolean bRet = false;
		if (engine != null) {
			try {
				JSONObject params = new JSONObject();
				params.put("enable", 0);
				String strResult = engine.getCenterParam(params.toString());
				if (strResult != null && !strResult.equals("")) {
					JSONObject retParams = new JSONObject(strResult);
					// Only a reply value of exactly 1 counts as enabled, and a missing key reads
					// as 0.
					bRet = retParams.optInt("enable") == 1 ? true : false;
				}
			} catch (JSONException e) {}
		}
		return bRet;
	}

	public boolean setUserInfo(String strUserId, int auth) {
		boolean bRet = false;
		if (engine != null && strUserId != null && !strUserId.equals("")) {
			try {
				JSONObject params = new JSONObject();
				params.put("userid", strUserId);
				params.put("st", auth);
				// The engine receives the userid, the st auth value and the fixed "ap" module name
				// "map".
				params.put("ap", MODULE_NAME);
				bRet = engine.regMsgCenter(params.toString());
			} catch (JSONException e) {}
		}
		return bRet;
	}

	public boolean isLoggedIn() {
		boolean bRet = false;
		if (engine != null) {
			bRet = engine.fetchAccessToken();
		}
		return bRet;
	}

	public boolean cancelRequest() {
		boolean bRet = false;
		if (engine != null) {
			bRet = engine.cancelRequest();
		}
		return bRet;
	}
}
