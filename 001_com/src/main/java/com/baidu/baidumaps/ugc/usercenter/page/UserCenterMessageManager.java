/*
 * Singleton that turns config-engine task results of type 98 into a new-message count and, when
 * that count is positive, raises the main-map "mine" red point, sets the new-messages setting and
 * notifies every registered listener. Results only arrive after startListening has registered the
 * singleton with the engine, and stop once stopListening removes it. The listener set is
 * copy-on-write, so listeners may be added or removed while update is iterating over it.
 */
package com.baidu.baidumaps.ugc.usercenter.page;

import com.baidu.baidumaps.common.app.RedPointManager;
import com.baidu.baidumaps.ugc.usercenter.data.UserCenterSettings;
import com.baidu.platform.comapi.engine.ConfigEngine;
import com.baidu.platform.comapi.engine.TaskResult;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterMessageManager implements Observer {
	private static final String TAG = "UserCenterMessageMgr";

	private static UserCenterMessageManager instance;
	private CopyOnWriteArraySet<MessageListener> msgListeners;

	private ConfigEngine msgCenter;

	private UserCenterMessageManager() {
		msgListeners = new CopyOnWriteArraySet<MessageListener>();
	}

	public static UserCenterMessageManager getInstance() {
		if (instance == null) {
			instance = new UserCenterMessageManager();
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Anything other than a TaskResult, or a result of another task type, is ignored.
		if (data instanceof TaskResult) {
			TaskResult notifyObject = (TaskResult) data;
			if (notifyObject.taskType == 98) {
				// parse is called on a throwaway model and returns a separate new model, or null
				// when the JSON is absent, malformed, reports a negative errno or has no result
				// object.
				MessageModel newMsgModel = new MessageModel()
						.parse(notifyObject.result);
				if (newMsgModel != null && newMsgModel.hasNewMsg()) {
					RedPointManager.getInstance().setMainMapMineRed(true);
					UserCenterSettings.getInstance().setNewMessages(true);
					for (MessageListener msgListener : msgListeners) {
						if (msgListener != null) {
							msgListener.onMessageReceived(newMsgModel);
						}
					}
				}
			}
		}
	}

	public void startListening() {
		if (msgCenter == null) {
			msgCenter = ConfigEngine.getInstance();
		}
		// The manager observes the engine only when requestMcenter reports success; otherwise no
		// updates are delivered.
		if (msgCenter.requestMcenter()) {
			msgCenter.addObserver(instance);
			msgCenter.isEngineReady();
		}
	}

	public void stopListening() {
		if (msgCenter == null) {
			msgCenter = ConfigEngine.getInstance();
		}
		msgCenter.deleteObserver(instance);
	}

	public void addMsgListener(MessageListener msgListener) {
		if (msgListener != null) {
			msgListeners.add(msgListener);
		}
	}

	public void removeMsgListener(MessageListener msgListener) {
		if (msgListener != null) {
			msgListeners.remove(msgListener);
		}
	}

	public interface MessageListener {
		void onMessageReceived(MessageModel messageModel);
	}

	public class MessageModel {
		int newMsgCount;

		public boolean hasNewMsg() {
			return newMsgCount > 0;
		}

		/**
		 * Example: errno 0 and a result object with newnum 3 give a model whose count is 3. An
		 * errno below zero gives null. A missing errno reads as 0, so it is accepted.
		 */
		public MessageModel parse(String json) {
			if (json != null) {
				MessageModel model = new MessageModel();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// errno 小于 0 时，表示获取消息数失败
					int errno = jsonObject.optInt("errno");
					if (errno < 0) // 直接 return
						return null;

					JSONObject jsonResult = jsonObject.optJSONObject("result");
					if (jsonResult != null) {
						// A missing newnum reads as 0, so hasNewMsg is false and update notifies
						// no one.
						model.newMsgCount = jsonResult.optInt("newnum");
						return model;
					}
				} catch (JSONException e) {
					return null;
				}
			}
			return null;
		}
	}
}
