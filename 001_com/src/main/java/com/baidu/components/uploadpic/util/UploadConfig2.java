/*
 * Holds the shared static state of the upload component (context, network client, session value,
 * shop id and place type), which clear() resets and ChoosePhotoFragment refills. It also offers a
 * no-op callback and response code constants. The nested TaskDispatcher runs ApiRequests on a
 * two-thread pool through sdkClient and tracks each running request in a map. It then posts the
 * outcome to the main thread, where listeners learn of success or failure.
 */
package com.baidu.components.uploadpic.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.components.uploadpic.action.ActionCallback;
import com.baidu.components.uploadpic.action.ActionParams;
import com.baidu.components.uploadpic.action.HttpResponse2;
import com.baidu.components.uploadpic.action.ResponseParser;
import com.baidu.components.uploadpic.api.ApiRequest;
import com.baidu.components.uploadpic.model.BaseModel;
import com.baidu.net.HttpListener;
import com.baidu.net.HttpRequestTask;
import com.baidu.net.SdkClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UploadConfig2 {
	/**
	 * 上下文
	 */
	public static Context context;
	
	/**
	 * 百度账号
	 */
	public static String bduss = "";
	
	/**
	 * 餐饮类型
	 */
	public static final String PLACE_CATER = "cater";
	
	public static String sessionData;
	
	/**
	 * 商家id
	 */
	public static String shopId = "";
	
	/**
	 * shopId类型
	 */
	public static String placeType = "";
	
	/**
	 * 网络请求
	 */
	public static SdkClient sdkClient;
	
	/**
	 * 空回调
	 */
	public static ActionCallback emptyCallback = new ActionCallback<BaseModel>() {

		// Ignores every result; used where a request's reply is not needed, such as the click
		// statistics.
		@Override
		public void onActionResult(BaseModel model, ActionParams status,
				HttpRequestTask adapter) {
		}
	};
	
	
	/**
	 * 缺省id
	 */
	public static int defaultId = android.R.id.primary;
	
	/**
	 * 请求成功
	 */
	public static final String CODE_100 = "100";
	
	/**
	 * 请求重新登录
	 */
	public static final String CODE_150 = "150";
	
	/**
	 * 错误码153
	 */	
	public static final String CODE_153 = "153";
	
	/**
	 * 请求失败
	 */
	public static final String CODE_99999 = "99999";
	
	/**
	 * 版本
	 */
	public static final String VERSION_NAME = "1.0.0.0"; 
	
	/**
	 * 清理
	 */
	public static void clear(){
		UploadConfig2.context = null;
		UploadConfig2.sdkClient = null;
		
		UploadConfig2.shopId = "";
		UploadConfig2.placeType = "";
		UploadConfig2.bduss = "";
		// The string fields go back to empty strings, while context and sdkClient become null
		// until they are set again.
		UploadConfig2.sessionData = "";
	}

	/**
	 * Runs requests on worker threads with sdkClient and hands the reply (or the failure) to the
	 * request's listeners on the main thread. A removed request reports nothing.
	 */
	public static class TaskDispatcher {
		private static TaskDispatcher instance;
		/**
		 * At most two requests run at once; further submits wait in the pool's queue.
		 */
		private final ExecutorService executor = Executors.newFixedThreadPool(2);
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Map<ApiRequest, Future<?>> running = new ConcurrentHashMap<ApiRequest, Future<?>>();

		public static synchronized TaskDispatcher getInstance() {
			if (instance == null) {
				instance = new TaskDispatcher();
			}
			return instance;
		}

		public void submit(final ApiRequest action) {
			// When submit is called on the main thread, the posted delivery cannot run before put
			// returns, so the entry is present when it is checked.
			running.put(action, executor.submit(new Runnable() {
				@Override
				public void run() {
					String reply = null;
					try {
						// Any exception leaves reply null, which deliver reports to listeners as a
						// failure.
						reply = sdkClient.execute(action);
					} catch (Exception e) {
						DebugLog.error("TaskDispatcher", e);
					}
					final String response = reply;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Removing the entry here decides delivery: if remove() has already
							// taken it, nothing is reported, and a request is delivered at most
							// once per submit.
							if (running.remove(action) != null) {
								deliver(action, response);
							}
						}
					});
				}
			}));
		}

		private void deliver(ApiRequest action, String response) {
			if (response != null && action.isCacheEnabled()
					&& ResponseParser.parseResponse(response, action).isSuccess()) {
				FileCache.getInstance().saveCache(action.getCleanUrl(), response);
			}
			// Listeners are copied first, so a callback that adds or removes listeners does not
			// disturb the loop; each one is cast to ActionCallback.
			for (HttpListener listener : new ArrayList<HttpListener>(action.getListeners())) {
				ActionCallback callback = (ActionCallback) listener;
				if (response == null) {
					callback.onActionResult(action);
				} else {
					HttpResponse2 httpResponse = new HttpResponse2();
					httpResponse.setResult(response);
					callback.onResult(action, httpResponse);
				}
			}
		}

		public void remove(ApiRequest action) {
			Future<?> future = running.remove(action);
			if (future != null) {
				// cancel(true) interrupts a running worker; even if that worker still posts, the
				// missing map entry stops delivery.
				future.cancel(true);
			}
		}
	}
}
