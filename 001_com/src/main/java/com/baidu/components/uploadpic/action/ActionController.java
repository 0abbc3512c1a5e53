/*
 * Signs a request and sends it down one of three paths: a cached response, the background task
 * dispatcher, or an immediate offline callback. execute first calls wrapAction, which changes the
 * given request in place and returns that same object. It then checks the file cache, keyed by the
 * clean URL, and a non-empty hit goes to every listener and ends the call. Otherwise, with a
 * network, the request is timestamped and submitted to the dispatcher; without one, each listener
 * gets onActionResult. cancel removes a request from that same dispatcher.
 */
package com.baidu.components.uploadpic.action;

import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.util.CommonUtils;
import com.baidu.components.uploadpic.util.DebugLog;
import com.baidu.components.uploadpic.util.FileCache;
import com.baidu.components.uploadpic.util.UploadConfig2;
import com.baidu.components.uploadpic.util.UrlParams;
import com.baidu.net.HttpListener;

import java.util.List;

public class ActionController {
	private static final String TAG = "ActionController";
	
	public static ApiRequest wrapAction(ApiRequest action) {
		ApiRequest retAction = action;
		DebugLog.error(TAG, "wrapperAction");
		
		// Both parameters are removed first, so a request wrapped a second time is not signed over
		// its own earlier signature.
		retAction.removeUrlParam("sysTerminalType");
		retAction.removeUrlParam("sysSign");
		
		retAction.putUrlParam("sysTerminalType", "mapandroid");
		// the signature is computed over all parameters set so far
		retAction.putUrlParam("sysSign", UrlParams.buildSignature(retAction.getAllParams()));
		
		return retAction;
	}
	
	public static void execute(ApiRequest action) {
		ApiRequest modifiedAction = wrapAction(action);
		final String cleanUrl = modifiedAction.getCleanUrl();
		String finalUrl = modifiedAction.buildUrl();
		DebugLog.error(TAG, "url=" + finalUrl);
		if (modifiedAction.isCacheEnabled()) {
			String cachedResponse = FileCache.getInstance().loadCacheWithinMinutes(cleanUrl, 
					modifiedAction.getCacheMinutes());
			if (!CommonUtils.isEmpty(cachedResponse)) {
				dispatchResult(modifiedAction, cachedResponse);
				return;
			}
		}
		if (CommonUtils.isNetworkAvailable()) {
			modifiedAction.recordTimestamp();
			UploadConfig2.TaskDispatcher.getInstance().submit(modifiedAction);
		} else {
			List<HttpListener> listeners = modifiedAction.getListeners();
			for (HttpListener listener : listeners) {
				// Every listener must be an ActionCallback, or this cast throws
				// ClassCastException.
				ActionCallback callback = (ActionCallback) listener;
				callback.onActionResult(modifiedAction);
			}
		}
	}

	private static void dispatchResult(ApiRequest action, String response) {
		List<HttpListener> listeners = action.getListeners();
		for (HttpListener listener : listeners) {
			// Each listener gets its own HttpResponse2 holding the same cached string.
			HttpResponse2 httpResponse = new HttpResponse2();
			httpResponse.setResult(response);
			ActionCallback callback = (ActionCallback) listener;
			callback.onResult(action, httpResponse);
		}
	}
	
	public static void cancel(ApiRequest action) {
		if (null != action) {
			DebugLog.error(TAG, "cancel action : " + action);
			UploadConfig2.TaskDispatcher.getInstance().remove(action);
		}
	}
}
