/*
 * Helpers for main-thread work. A lazily created Handler on the main looper runs posted Runnables
 * and turns messages into short or long Toasts; the show methods send the text as the message
 * object. runInBackground hands work to a private single-thread executor, and getJsonString reads
 * a string field without throwing.
 */
package com.baidu.components.platform.manager.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.components.platform.manager.ComponentConstants;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastHandler implements ComponentConstants{

	private static Handler uiHandler;
	private static final int SHORT_TOAST_WHAT = 1001;
	private static final int LONG_TOAST_WHAT = 1002;
	/**
	 * A single thread, so runInBackground tasks run one at a time in the order they were
	 * submitted.
	 */
	private static Executor executor = Executors.newSingleThreadExecutor();

	/**
	 * Post to main thread.
	 * @param run
	 */
	public static void postToMain(Runnable run) {
		getHandler().post(run);
	}

	/**
	 * Post to main thread with delay millisecond.
	 * @param run
	 */
	public static void postToMainDelayed(Runnable run, long delayMillis) {
		getHandler().postDelayed(run, delayMillis);
	}

	public static Handler getHandler() {
		// Created on first use. Binding it to Looper.getMainLooper means messages and posts are
		// handled on the main thread whatever thread calls.
		if (uiHandler == null) {
			uiHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHORT_TOAST_WHAT:
						Toast.makeText(appContext,
								msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
						break;
					case LONG_TOAST_WHAT:
						Toast.makeText(appContext,
								msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
						break;
					default:
						break;
					}
				}
			};
		}
		return uiHandler;
	}
	
	public static void showShortToast(String text) {
		// Null or empty text is dropped before any message is built.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Message msg = getHandler().obtainMessage(SHORT_TOAST_WHAT,
				text);
		msg.sendToTarget();
	}
	public static void showLongToast(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Message msg = getHandler().obtainMessage(LONG_TOAST_WHAT,
				text);
		msg.sendToTarget();
	}
	public static void showShortToast(int resId) {
		// Resource text that resolves to empty is dropped by the String overload.
		String msg = appContext.getString(resId);
		showShortToast(msg);
	}
	public static void showLongToast(int resId) {
		String msg = appContext.getString(resId);
		showLongToast(msg);
	}

	public static void runInBackground(Runnable run) {
		executor.execute(run);
	}
	public static String getJsonString(JSONObject json, String key) {
		String result = null;
		if (TextUtils.isEmpty(key) || json == null)
			return result;
		try {
			// getString throws JSONException for a missing key, so a missing key yields null, the
			// same as an empty key or a null json.
			result = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}



}
