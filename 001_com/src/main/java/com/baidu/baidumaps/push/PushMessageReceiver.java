/*
 * Receives broadcasts from the push service and routes them. RECEIVE broadcasts go to
 * PushRegistrar. A MESSAGE broadcast must pass the local settings switch and the cloud switch;
 * then the ext.t value in its UTF-8 payload selects a handler in dispatchPush. If any step fails,
 * from a missing payload to unparsable JSON, handling ends silently.
 */
package com.baidu.baidumaps.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.baidumaps.push.PushRegistrar;
import com.baidu.baidumaps.push.PushSettings;
import com.baidu.mapframework.common.cloud.CloudConfigManager;
import com.baidu.platform.comapi.statistics.StatisticsManager;

/**
 * Push消息接收器
 * 
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String PUSH_KEY = "push";

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (!"com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())
						 && !"com.baidu.android.pushservice.action.RECEIVE".equals(intent.getAction())) {
			return;
		}
		if ("com.baidu.android.pushservice.action.MESSAGE".equals(intent.getAction())) {
			PushSettings settings = PushSettings.getInstance(context);
			// Both switches must allow pushes, and the local setting is checked first.
			if (!settings.isPushEnabled() || !isPushEnabled()) {
				return;
			}
			byte[] message = null;
			try {
				// getExtras may return null; the exception that follows is swallowed and leaves
				// message null.
				message = intent.getExtras().getByteArray("message");
			} catch (Exception e) {}
			if (message == null) {
				return;
			}
			String strJson = null;
			try {
				strJson = new String(message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			String pushType = parsePushType(strJson);
			if (pushType == null) {
				return;
			}
			dispatchPush(context, pushType, strJson);			
			return;
		}
		if ("com.baidu.android.pushservice.action.RECEIVE".equals(intent.getAction())) {
			PushRegistrar.getInstance(context).onPushMessage(intent);
		}
	}

	/**
	 * 从云控查询Push是否开启
	 * 
	 */
	private boolean isPushEnabled() {
		try {
			final String pushCfgContent = CloudConfigManager.getInstance().getCloudValue(PUSH_KEY);
			JSONObject result = new JSONObject(pushCfgContent);
			return isEnabled(result);
		} catch (Exception e) {
			// A missing, unreadable or malformed cloud value counts as enabled, so pushes still
			// flow without cloud config.
			return true;
		}
	}

	private boolean isEnabled(JSONObject result) throws JSONException {
		// Only 0 turns pushes off. getString coerces numbers, so both {"enable":0} and
		// {"enable":"0"} disable, while "1" or any other value enables.
		return !"0".equals(result.getString("enable"));
	}

	/**
	 * 将Push分发给相应的业务处理器
	 * 
	 */
	private void dispatchPush(Context context, String pushType, String strJson) {
		// Statistics are sent for every dispatched push before the type is matched, including
		// types that fall through to the URL handler.
		StatisticsManager.getInstance().putParam("first", String.valueOf(PushSettings.getInstance(context).isFirstPush()));
		StatisticsManager.getInstance().putParam("type", pushType);
		StatisticsManager.getInstance().sendStatAction("msgrecive");
		if ("discount".equals(pushType)) {
			DiscountPushHandler discountUtil = new DiscountPushHandler(context);
			discountUtil.onMessage(strJson);
		} else if ("bd2".equals(pushType)) {
			NearbySearchPushHandler nearbySearchUtil = new NearbySearchPushHandler(context);
			nearbySearchUtil.onMessage(strJson);
		} else if ("groupon".equals(pushType)) {
			GrouponPushHandler grouponUtil = new GrouponPushHandler(context);
			grouponUtil.onMessage(strJson);
		} else if ("lyr".equals(pushType)) {
			LayerPushHandler layerUtil = new LayerPushHandler(context);
			layerUtil.onMessage(strJson);
		} else if ("view".equals(pushType)) {
			AlertPushHandler util = new AlertPushHandler(context);
			util.onMessage(strJson);
		} else if ("download".equals(pushType)) {
			UndefinedPushHandler util = new UndefinedPushHandler(context);
			util.onMessage(strJson);
		} else {
			UrlPushHandler util = new UrlPushHandler(context);
			util.onMessage(strJson);
		}
	}

	/**
	 * 解析消息类型，如果出错或者t为空，则为获取不到
	 * 
	 */
	private String parsePushType(String strJson) {
		String pushType = null;
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			JSONObject jsonExt = jsonObj.getJSONObject("ext");
			// Throws when ext or t is absent; the catch then leaves pushType null and onReceive
			// drops the message.
			pushType = jsonExt.getString("t");
		} catch (Exception e) {}
		return pushType;
	}

}
